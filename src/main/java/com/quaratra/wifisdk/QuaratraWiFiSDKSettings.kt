/*
 * Holds SDK options; logging is on by default, and instances are Serializable.
 */
package com.quaratra.wifisdk

import java.io.Serializable

data class QuaratraWiFiSDKSettings (
        var isLoggingEnabled:Boolean? = true

): Serializable
