/*
 * Carries four mutable, nullable strings, ip, mac, location and username, each of which may be
 * missing.
 */
package com.quaratra.wifisdk.model

data class NetworkTypeResponse(
    var ip: String?,
    var mac: String?,
    var location: String?,
    var username: String?,
)
