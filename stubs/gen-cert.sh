#!/bin/sh
# Makes the replacement servers' TLS key store (server.p12, every host name in stubs/hosts as a SAN)
# and the trust store the app's JVM reads (trust.jks), with the JDK's keytool. Usage: gen-cert.sh OUTPUT_DIR
set -e
out=${1:-target/stubs}
hosts=$(dirname "$0")/hosts
[ -f "$out/server.p12" ] && [ -f "$out/trust.jks" ] && [ "$out/server.p12" -nt "$hosts" ] && exit 0
mkdir -p "$out"
rm -f "$out/server.p12" "$out/trust.jks" "$out/server.cer"
san=$(awk '!/^#/ { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$hosts")
keytool -genkeypair -alias stubserver -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubserver -ext "san=$san,ip:127.0.0.1" \
  -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias stubserver -keystore "$out/server.p12" -storepass changeit -file "$out/server.cer"
keytool -importcert -noprompt -alias stubserver -file "$out/server.cer" -keystore "$out/trust.jks" -storetype JKS -storepass changeit
