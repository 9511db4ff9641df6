/*
 * Runs the hotspot check on one background thread. start() records the user and any pending login
 * data, registers a standing WiFi network request once, and queues a check. Each check takes a
 * fresh API token with the stored credentials, sends the current WiFi details, and logs the user
 * in when the hotspot does not already name them. The non-null context field acts as the running
 * flag, tested both by refreshConnectivityStatus and by its queued work; stop() clears it before
 * queuing an OFFLINE update. Results reach listeners only through updateStatus, which broadcasts
 * only when the status changes.
 */
package com.quaratra.wifisdk

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.text.format.Formatter
import android.util.Log
import com.google.gson.Gson
import com.quaratra.wifisdk.model.LoginResponse
import com.quaratra.wifisdk.model.NetworkInfo
import com.quaratra.wifisdk.model.NetworkTypeResponse
import com.quaratra.wifisdk.model.TokenResponse
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException
import java.util.concurrent.Executors

/**
 * The SDK's entry point. start() keeps the process on WiFi (WiFiNetworkCallback), asks the Quaratra
 * WiFi API what the current WiFi network is, logs the user in on a Quaratra hotspot, and broadcasts
 * sdkStatusNotification + package name whenever currentConnectivityStatus changes.
 */
object QuaratraWiFiSDK {
    const val TAG = "QuaratraWiFiSDK"
    private const val BASE_URL = "https://api.quaratra.example/api/"
    /**
     * Every POST body goes out as UTF-8 JSON under this media type.
     */
    private val JSON = MediaType.get("application/json; charset=utf-8")

    /**
     * Only a prefix: updateStatus appends the host package name, so a receiver must register for
     * this string plus its own package name.
     */
    val sdkStatusNotification = "com.quaratra.wifisdk.sdkStatusNotification."
    val settings = QuaratraWiFiSDKSettings()
    /**
     * True while the WiFi request is registered, so a second start() does not register another;
     * stop() resets it.
     */
    var hasSetWiFiPriority = false
    @Volatile
    var currentConnectivityStatus = QuaratraConnectivityStatus.OFFLINE
        private set

    @Volatile
    private var context: Context? = null
    private var wifiCallback: WiFiNetworkCallback? = null
    /**
     * A single thread runs checks and status updates one at a time, in the order they were queued,
     * so stop()'s OFFLINE update always follows any check queued before it.
     */
    private val worker = Executors.newSingleThreadExecutor()
    private val client = OkHttpClient()
    private val gson = Gson()

    /**
     * Without stored credentials every check ends as OFFLINE before any API call.
     */
    fun setCredentials(context: Context, username: String, password: String) {
        QuaratraWiFiSDKUtils.storeCredentials(context, username, password)
    }

    fun start(context: Context, username: String, additionalInfo: MutableMap<String, String>?) {
        val appContext = context.applicationContext
        // Must be set before refreshConnectivityStatus below, which returns early while context is
        // null.
        this.context = appContext
        QuaratraWiFiSDKUtils.storeCurrentUsername(appContext, username)
        QuaratraWiFiSDKUtils.storeCurrentPendingAdditionalInfo(appContext, additionalInfo)
        if (!hasSetWiFiPriority) {
            val connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            wifiCallback?.let { connectivityManager.unregisterNetworkCallback(it) }
            wifiCallback = WiFiNetworkCallback(connectivityManager)
            // ConnectivityManager keeps this request active until the callback is unregistered,
            // which stop() does.
            connectivityManager.requestNetwork(NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), wifiCallback!!)
            hasSetWiFiPriority = true
        }
        refreshConnectivityStatus()
    }

    fun stop(context: Context) {
        // Cleared first, so that a check still running sees null and discards its result.
        this.context = null
        val appContext = context.applicationContext
        val connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        wifiCallback?.let { connectivityManager.unregisterNetworkCallback(it) }
        wifiCallback = null
        hasSetWiFiPriority = false
        // Passing null undoes any process binding, returning traffic to the system's default
        // network.
        connectivityManager.bindProcessToNetwork(null)
        // Queued rather than run here, so it lands after pending checks; it broadcasts only if the
        // status was not already OFFLINE.
        worker.execute { updateStatus(appContext, QuaratraConnectivityStatus.OFFLINE) }
    }

    /** Asks the API again, off the calling thread; does nothing once stopped. */
    fun refreshConnectivityStatus() {
        // Kept in a local variable so the queued work uses this context even if stop() clears the
        // field meanwhile.
        val context = context ?: return
        worker.execute {
            val status = try {
                connectivityStatus(context)
            } catch (e: Exception) {
                printLog("Quaratra WiFi API call failed. Error: ${e.localizedMessage}", QuaratraLogType.ERROR)
                QuaratraConnectivityStatus.OFFLINE
            }
            // A check that finishes after stop() is discarded, so it cannot broadcast a status for
            // a stopped SDK.
            if (this.context != null) updateStatus(context, status)
        }
    }

    fun printLog(message: String, type: QuaratraLogType) {
        // Only an explicit true enables logging; false or null both skip it.
        if (settings.isLoggingEnabled != true) return
        when (type) {
            QuaratraLogType.DEBUG -> Log.d(TAG, message)
            QuaratraLogType.ERROR -> Log.e(TAG, message)
        }
    }

    /**
     * No WiFi, user or credentials: OFFLINE. A network the API knows no location for: ONLINE_PRIVATE.
     * A Quaratra hotspot: ONLINE once the API names our user on it, logging the user in if needed.
     */
    private fun connectivityStatus(context: Context): QuaratraConnectivityStatus {
        val wifiInfo = (context.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo
        val username = QuaratraWiFiSDKUtils.loadCurrentUsername(context)
        val credentials = QuaratraWiFiSDKUtils.loadCredentials(context)
        // A null bssid means no WiFi connection, so the API is not called at all.
        if (wifiInfo?.bssid == null || username == null || credentials == null) return QuaratraConnectivityStatus.OFFLINE
        // A new token is requested on every check; credentials.first is sent as username and
        // second as password.
        val token = post("token", mapOf("username" to credentials.first, "password" to credentials.second), null, TokenResponse::class.java).token
        val network = NetworkInfo(wifiInfo.bssid, null, Formatter.formatIpAddress(wifiInfo.ipAddress), wifiInfo.macAddress)
        val networkType = post("networkType", network, token, NetworkTypeResponse::class.java)
        printLog("Network type: $networkType", QuaratraLogType.DEBUG)
        // An API reply with no location marks a WiFi network that is not a hotspot.
        if (networkType.location == null) return QuaratraConnectivityStatus.ONLINE_PRIVATE
        // The hotspot already names this user, so no login call is made.
        if (networkType.username == username) return QuaratraConnectivityStatus.ONLINE
        val additionalInfo = QuaratraWiFiSDKUtils.loadCurrentPendingAdditionalInfo(context)
        val login = post("login", mapOf("username" to username, "network" to network, "additional_info" to additionalInfo), token, LoginResponse::class.java)
        // If the login reply names another user the result is OFFLINE, and the pending data stays
        // stored for the next check.
        if (login.username != username) return QuaratraConnectivityStatus.OFFLINE
        // Removed only after a successful login, so the additional info is sent once per
        // successful login.
        QuaratraWiFiSDKUtils.removeCurrentPendingAdditionalInfo(context)
        return QuaratraConnectivityStatus.ONLINE
    }

    /**
     * Builds a JSON POST to BASE_URL + path, adds a Bearer header when a token is given, and
     * parses the reply body with Gson into type. use() closes the response on every path.
     */
    private fun <T> post(path: String, body: Any, token: String?, type: Class<T>): T {
        val request = Request.Builder().url(BASE_URL + path).post(RequestBody.create(JSON, gson.toJson(body)))
        if (token != null) request.header("Authorization", "Bearer $token")
        client.newCall(request.build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("$path answered HTTP ${response.code()}")
            return gson.fromJson(response.body()!!.string(), type)
        }
    }

    private fun updateStatus(context: Context, status: QuaratraConnectivityStatus) {
        // Repeated results are ignored: ONLINE followed by ONLINE sends one broadcast, not two.
        if (status == currentConnectivityStatus) return
        currentConnectivityStatus = status
        printLog("Connectivity status: $status", QuaratraLogType.DEBUG)
        // The intent carries no extras; receivers read currentConnectivityStatus to learn the new
        // value.
        context.sendBroadcast(Intent(sdkStatusNotification + context.packageName))
    }
}
