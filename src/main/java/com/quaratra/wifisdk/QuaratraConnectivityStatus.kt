/*
 * Defines the three results the WiFi check reports to the host app.
 */
package com.quaratra.wifisdk

/**
 * ONLINE: logged in on a Quaratra hotspot. ONLINE_PRIVATE: on a WiFi network that is not a Quaratra
 * hotspot. OFFLINE: no WiFi, or no answer from the Quaratra WiFi API.
 */
enum class QuaratraConnectivityStatus {
    ONLINE, OFFLINE, ONLINE_PRIVATE
}
