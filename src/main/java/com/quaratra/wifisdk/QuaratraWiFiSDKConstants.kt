/*
 * Groups the WiFi SDK's shared constants; the nested Keys object is the one place the stored value
 * names are spelled, so writer and reader always match.
 */
package com.quaratra.wifisdk

object QuaratraWiFiSDKConstants {
    /** Names of the encrypted preferences file and of the values QuaratraWiFiSDKUtils keeps in it. */
    object Keys {
        const val WIFI_SDK_PREFERENCES = "quaratra_wifi_sdk"
        const val credentialsUsername = "credentialsUsername"
        const val credentialsPassword = "credentialsPassword"
        const val lastLoggedUsername = "lastLoggedUsername"
        const val pendingUniqueCode = "pendingUniqueCode"
        const val pendingAdditionalInfo = "pendingAdditionalInfo"
    }
}
