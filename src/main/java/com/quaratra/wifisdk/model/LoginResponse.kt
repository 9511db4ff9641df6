/*
 * Holds one mutable, non-null username; as a data class it gets value equality, copy and toString.
 */
package com.quaratra.wifisdk.model

data class LoginResponse(
    var username:String,
)
