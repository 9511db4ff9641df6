/*
 * Wraps one mutable, non-null token string, so a token value must be supplied on construction.
 */
package com.quaratra.wifisdk.model

data class TokenResponse(
    var token:String
)
