/*
 * Keeps SDK values in one encrypted SharedPreferences store built with Armadillo: a username and
 * password pair, the last logged username, a pending unique code and a pending string map. It also
 * parses a unique code into a map of location fields. Each store, load and remove method builds
 * the store again from the given context, so callers need no setup and no call order. Every
 * preference method catches any Exception and logs it, and the loaders then return null.
 */
package com.quaratra.wifisdk

import android.content.Context
import android.util.Log
import at.favre.lib.armadillo.Armadillo
import com.quaratra.wifisdk.QuaratraWiFiSDKConstants.Keys
import com.google.gson.Gson

object QuaratraWiFiSDKUtils {
    private var TAG="QuaratraWiFiSDK Utils"
    init{
        // The init block runs after the initializer, so TAG always ends as QuaratraWiFiSDK.TAG +
        // "Utils".
        TAG = QuaratraWiFiSDK.TAG + "Utils"
    }
    /**
     * Blank values can be stored, but loadCredentials will then report no credentials.
     */
    fun storeCredentials(context: Context, username:String, password:String){
        try{
            // Every method uses this same name and builder chain. A method built with a different
            // fingerprint or name would not read the values the others wrote.
            val prefs = Armadillo.create(context, Keys.WIFI_SDK_PREFERENCES)
                    .encryptionFingerprint(context)
                    .enableKitKatSupport(true)
                    .build()
            // Each key gets its own editor and apply, so the two writes are committed separately
            // rather than as one edit.
            prefs.edit().putString(Keys.credentialsUsername,username).apply()
            prefs.edit().putString(Keys.credentialsPassword,password).apply()
        }catch (e:Exception){
            // Concatenating with an empty string turns a null message into the text "null", so
            // Log.d never receives null.
            Log.d(TAG, ""+e.localizedMessage)
        }
    }

    fun loadCredentials(context: Context): Pair<String,String>?{
        try{
            val prefs = Armadillo.create(context, Keys.WIFI_SDK_PREFERENCES)
                    .encryptionFingerprint(context)
                    .enableKitKatSupport(true)
                    .build()
            var username = prefs.getString(Keys.credentialsUsername,"")
            var password = prefs.getString(Keys.credentialsPassword,"")
            // Both values must be present and non-blank. A stored username without a password
            // yields null, just as an empty store does.
            return if (username.isNullOrBlank() || password.isNullOrBlank()){
                null
            }else{
                Pair(username,password)
            }
        }catch (e:Exception){
            Log.d(TAG, ""+e.localizedMessage)
        }
        return null
    }

    /**
     * Removes both keys, so a later loadCredentials returns null.
     */
    fun removeCredentials(context: Context){
        try{
            val prefs = Armadillo.create(context, Keys.WIFI_SDK_PREFERENCES)
                    .encryptionFingerprint(context)
                    .enableKitKatSupport(true)
                    .build()
            prefs.edit().remove(Keys.credentialsUsername).apply()
            prefs.edit().remove(Keys.credentialsPassword).apply()
        }catch (e:Exception){
            Log.d(TAG, ""+e.localizedMessage)
        }
    }

    fun storeCurrentUsername(context: Context, username:String){
        try{
            val prefs = Armadillo.create(context, Keys.WIFI_SDK_PREFERENCES)
                    .encryptionFingerprint(context)
                    .enableKitKatSupport(true)
                    .build()
            prefs.edit().putString(Keys.lastLoggedUsername,username).apply()
        }catch (e:Exception){
            Log.d(TAG, ""+e.localizedMessage)
        }
    }

    fun loadCurrentUsername(context: Context): String?{
        try{
            val prefs = Armadillo.create(context, Keys.WIFI_SDK_PREFERENCES)
                    .encryptionFingerprint(context)
                    .enableKitKatSupport(true)
                    .build()
            var username = prefs.getString(Keys.lastLoggedUsername,"")
            // A missing key reads as the empty default and a blank name is treated the same way,
            // so both return null.
            return if (username.isNullOrBlank())
                null
            else
                username
        }catch (e:Exception){
            Log.d(TAG, ""+e.localizedMessage)
        }

        return null
    }

    fun removeCurrentUsername(context: Context){
        try{
            val prefs = Armadillo.create(context, Keys.WIFI_SDK_PREFERENCES)
                    .encryptionFingerprint(context)
                    .enableKitKatSupport(true)
                    .build()
            prefs.edit().remove(Keys.lastLoggedUsername).apply()
        }catch (e:Exception){
            Log.d(TAG, ""+e.localizedMessage)
        }
    }

    fun storeCurrentPendingUniquecode(context: Context, uniqueCode:String){
        try{
            val prefs = Armadillo.create(context, Keys.WIFI_SDK_PREFERENCES)
                    .encryptionFingerprint(context)
                    .enableKitKatSupport(true)
                    .build()
            prefs.edit().putString(Keys.pendingUniqueCode,uniqueCode).apply()
        }catch (e:Exception){
            Log.d(TAG, ""+e.localizedMessage)
        }
    }
    fun loadCurrentPendingUniqueCode(context: Context): String?{
        try{
            val prefs = Armadillo.create(context, Keys.WIFI_SDK_PREFERENCES)
                    .encryptionFingerprint(context)
                    .enableKitKatSupport(true)
                    .build()
            // A blank stored code is reported as absent, just like a missing one.
            var uniqueCode = prefs.getString(Keys.pendingUniqueCode,"")
            return if (uniqueCode.isNullOrBlank())
                null
            else
                uniqueCode
        }catch (e:Exception){
            Log.d(TAG, ""+e.localizedMessage)
        }

        return null
    }
    fun removeCurrentPendingUniqueCode(context: Context){
        try{
            val prefs = Armadillo.create(context, Keys.WIFI_SDK_PREFERENCES)
                    .encryptionFingerprint(context)
                    .enableKitKatSupport(true)
                    .build()
            prefs.edit().remove(Keys.pendingUniqueCode).apply()
        }catch (e:Exception){
            Log.d(TAG, ""+e.localizedMessage)
        }

    }
    fun storeCurrentPendingAdditionalInfo(context: Context, info: MutableMap<String,String>?){
        try{
            val prefs = Armadillo.create(context, Keys.WIFI_SDK_PREFERENCES)
                    .encryptionFingerprint(context)
                    .enableKitKatSupport(true)
                    .build()
            // Passing null clears the key instead of storing the text "null", so a later load
            // returns null.
            if (info!=null){
                prefs.edit().putString(Keys.pendingAdditionalInfo,Gson().toJson(info)).apply()
            }else{
                prefs.edit().remove(Keys.pendingAdditionalInfo).apply()
            }
        }catch (e:Exception) {
            Log.d(TAG, "" + e.localizedMessage)
        }
    }
    fun loadCurrentPendingAdditionalInfo(context: Context): MutableMap<String,String>?{
        try{
            val prefs = Armadillo.create(context, Keys.WIFI_SDK_PREFERENCES)
                    .encryptionFingerprint(context)
                    .enableKitKatSupport(true)
                    .build()
            var additionalInfo = prefs.getString(Keys.pendingAdditionalInfo,"")
            // Gson parses an empty string to null, so a missing key returns null. Malformed JSON
            // throws and is caught below. The map comes back through an unchecked cast to String
            // values.
            return Gson().fromJson(additionalInfo,MutableMap::class.java) as MutableMap<String,String>?
        }catch (e:Exception){
            Log.d(TAG, ""+e.localizedMessage)
        }

        return null
    }
    fun removeCurrentPendingAdditionalInfo(context: Context){
        try{
            val prefs = Armadillo.create(context, Keys.WIFI_SDK_PREFERENCES)
                    .encryptionFingerprint(context)
                    .enableKitKatSupport(true)
                    .build()
            prefs.edit().remove(Keys.pendingAdditionalInfo).apply()
        }catch (e:Exception){
            Log.d(TAG, ""+e.localizedMessage)
        }

    }
    /**
     * Splits a query-like string into key/value pairs, drops some keys and renames others. For
     * example, "a=1&UI=x&RLF=2&b" gives {a=1, nasid=x}: "b" has no "=" and is skipped, and RLF is
     * removed. Values are not URL-decoded.
     */
    fun retrieveLocationInfoFromUniqueCode(code:String):MutableMap<String,String>?{
        if (code.length>0){
            // Dropping trailing empty pieces means a string ending in "&" adds no extra entry.
            val parsedText = code.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            var retMap = HashMap<String,String>()
            parsedText.forEach {
                if (it.contains("=")){
                    // Only exact pairs are kept. "k=v=w" splits into three pieces, and "k="
                    // shrinks to one piece once its empty tail is dropped, so both are skipped.
                    var mapElement = it.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (mapElement.size==2){
                        // A key that appears again overwrites the earlier value.
                        retMap.put(mapElement[0],mapElement[1])
                    }
                }
            }
            // These four keys never reach the result.
            retMap.remove("RLF")
            retMap.remove("mp")
            retMap.remove("OS")
            retMap.remove("lang")
            // Each rename copies the value under the new key and deletes the old one. If both UI
            // and nasid were present, the UI value wins.
            if (retMap.containsKey("UI")){retMap["nasid"] = retMap["UI"]!!; retMap.remove("UI")}
            if (retMap.containsKey("UIP")){retMap["nasip"] = retMap["UIP"]!!; retMap.remove("UIP")}
            if (retMap.containsKey("RN")){retMap["clientip"] = retMap["RN"]!!; retMap.remove("RN")}
            if (retMap.containsKey("MA")){retMap["mac"] = retMap["MA"]!!; retMap.remove("MA")}
            if (retMap.containsKey("ltm")){retMap["lt"] = retMap["ltm"]!!; retMap.remove("ltm")}

            // Input that yields no kept pairs, such as "foo&bar", returns null rather than an
            // empty map.
            return if (retMap.isNotEmpty())
                retMap
            else
                null
        }
        return null
    }

}
