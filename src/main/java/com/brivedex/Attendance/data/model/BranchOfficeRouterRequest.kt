/*
 * Holds one branch office router's network and Wi-Fi details as a kotlinx-serializable data class.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

/**
 * When decoding, a missing id becomes 0 and a missing isActive becomes true.
 */
@Serializable
data class BranchOfficeRouterRequest(
    val id: Int = 0,
    val routerName: String,
    val networkIp: String,
    val validationMode: String,
    val wifiSsid: String,
    val wifiBssid: String,
    val isActive: Boolean = true
)
