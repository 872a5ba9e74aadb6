/*
 * Serializable presence body whose Wi-Fi SSID, BSSID and diagnostic text are each optional, null
 * unless supplied.
 */
package com.brivedex.Attendance.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class LiveTrackingPresenceRequest(
    val wifiSsid: String? = null,
    val wifiBssid: String? = null,
    val diagnostic: String? = null
)
