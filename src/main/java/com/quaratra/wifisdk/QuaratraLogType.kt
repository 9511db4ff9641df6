/*
 * Picks which Android log level printLog writes a message at.
 */
package com.quaratra.wifisdk

enum class QuaratraLogType {
    DEBUG, ERROR
}
