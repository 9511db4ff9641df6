/*
 * Binds the whole process to the network that the system reports as available, and clears that
 * binding when the network is lost or never arrives, so the app's new connections follow it
 * instead of the default route. After an available or lost event it asks QuaratraWiFiSDK to
 * refresh its connectivity status.
 */
package com.quaratra.wifisdk

import android.net.ConnectivityManager
import android.net.Network
import android.os.Build

class WiFiNetworkCallback(private val connectivityManager: ConnectivityManager) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        try {
            // Binding sends all of this process's new sockets through this network instead of the
            // system default.
            connectivityManager.bindProcessToNetwork(network)
            QuaratraWiFiSDK.printLog("WiFi over Mobile requested because of system Android API#: ${Build.VERSION.SDK_INT}", QuaratraLogType.DEBUG)
        } catch (e: Exception) {
            QuaratraWiFiSDK.printLog("Cannot bind process to WiFi network. Error: ${e.localizedMessage}}", QuaratraLogType.ERROR)
        }
        // Sits outside the try, so the status is refreshed even when binding threw.
        QuaratraWiFiSDK.refreshConnectivityStatus()
    }

    override fun onLost(network: Network) {
        try {
            // Passing null clears the binding, so traffic goes back to the default network.
            connectivityManager.bindProcessToNetwork(null)
            // Reached only if unbinding succeeded; if it throws, the flag keeps its old value.
            QuaratraWiFiSDK.hasSetWiFiPriority = false
            QuaratraWiFiSDK.printLog("Resetting binding because wifi is not available", QuaratraLogType.DEBUG)
        } catch (e: Exception) {
            QuaratraWiFiSDK.printLog("Cannot bind process to WiFi network. Error: ${e.localizedMessage}", QuaratraLogType.ERROR)
        }
        QuaratraWiFiSDK.refreshConnectivityStatus()
    }

    override fun onUnavailable() {
        try {
            // Unlike onLost, this path neither resets hasSetWiFiPriority nor refreshes the
            // connectivity status.
            connectivityManager.bindProcessToNetwork(null)
            QuaratraWiFiSDK.printLog("Resetting binding because wifi is not available", QuaratraLogType.DEBUG)
        } catch (e: Exception) {
            QuaratraWiFiSDK.printLog("Cannot bind process to WiFi network. Error: ${e.localizedMessage}", QuaratraLogType.ERROR)
        }
    }

}
