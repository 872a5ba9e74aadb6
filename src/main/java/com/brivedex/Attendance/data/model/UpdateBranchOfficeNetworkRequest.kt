package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

/**
 * A branch's primary office network, under the names BranchOfficeNetworkSettings reads back.
 */
@Serializable
data class UpdateBranchOfficeNetworkRequest(
    val officeIp: String,
    val officeValidationMode: String,
    val officeWifiSsid: String,
    val officeWifiBssid: String
)
