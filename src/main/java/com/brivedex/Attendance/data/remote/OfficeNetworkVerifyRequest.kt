/*
 * Serializable body carrying an optional Wi-Fi SSID and BSSID, both null by default.
 */
package com.brivedex.Attendance.data.remote

import kotlinx.serialization.Serializable

/**
 * JSON keys match the capitalized property names exactly.
 */
@Serializable
data class OfficeNetworkVerifyRequest(
    val WifiSsid: String? = null,
    val WifiBssid: String? = null,
)
