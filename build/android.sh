#!/usr/bin/env bash
# Puts the classes of the AARs that Maven resolved on the class paths and builds the
# resources with aapt 1; called by the pom in generate-sources with framework-res.apk.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK=$1
T=target
mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r

# unzip each AAR of one scope once; the jars inside go into that scope's class folder
extract() { # scope, class folder
  local scope=$1 out=$2 list=$T/aar-x/$1.list stamp=$T/aar-x/$1.stamp
  local now; now=$(ls -l $T/aars/$scope 2>/dev/null | md5sum)
  [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$now" ] && return 0
  if [ -f "$list" ]; then (cd $out && xargs -r rm -f < "../aar-x/$scope.list"); fi
  : > "$list"
  for aar in $T/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    [ "$scope" = test ] && [ -e "$T/aars/main/$(basename "$aar")" ] && continue
    local dir=$T/aar-x/$(basename "$aar" .aar)
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -Z1 "$jar" | grep -v '/$' | grep -v '^META-INF/' >> "$list" || true
      unzip -qq -o "$jar" -x 'META-INF/*' -d $out
    done
  done
  echo "$now" > "$stamp"
}
extract main $T/classes
extract test $T/test-classes

# resources: the app's first (first wins), then every AAR's but the old support library's
RES=(-S src/main/res)
PKGS=()
for dir in $T/aar-x/*/; do
  name=$(basename "$dir")
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  PKGS+=("$pkg")
  case $name in com.android.support.*) continue ;; esac
  [ -d "$dir/res" ] && RES+=(-S "$dir/res")
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" "${RES[@]}" "${ASSETS[@]}" -J $T/generated-sources/r \
  --custom-package it.wiz.camst --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -F $T/resources.ap_ > $T/aapt.log
# the committed it.wiz.camst.R is the one that compiles
rm -f $T/generated-sources/r/it/wiz/camst/R.java

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_merged_resources=$PWD/src/main/res
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=it.wiz.camst
PROPS
