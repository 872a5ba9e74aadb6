/*
 * Serializable request carrying a branch's name, bill headings, mobile number and office network
 * checks; every field except name has a default.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization leaves properties at their defaults, such as id 0 or officeValidationMode
 * "IP_ONLY", out of encoded output unless encodeDefaults is enabled.
 */
@Serializable
data class AdminBranchUpsertRequest(
    val id: Int = 0,
    val name: String,
    val billHeading1: String? = null,
    val billHeading2: String? = null,
    val mobileNo: String? = null,
    val networkIp: String? = null,
    val officeValidationMode: String = "IP_ONLY",
    val officeWifiSsid: String? = null,
    val officeWifiBssid: String? = null,
    val expectedVersion: String? = null
)
