/*
 * Groups four mutable strings, nas_id, vpn_ip, ip_address and mac_address, each of which may be
 * null.
 */
package com.quaratra.wifisdk.model

data class NetworkInfo(

    var nas_id: String?,
    var vpn_ip: String?,
    var ip_address: String?,
    var mac_address: String?,
)
