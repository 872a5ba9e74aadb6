/*
 * Describes one branch's office network configuration decoded from JSON; each field accepts
 * several key spellings through JsonNames, so payloads using different casing or naming still map
 * to the same property, and every field has a default so absent keys decode without error.
 */
package com.brivedex.Attendance.data.model

import com.brivedex.Attendance.data.remote.OfficeNetworkDto
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * If no mode key is present, validation falls back to "IP_ONLY", and a missing networks key yields
 * an empty list rather than null.
 */
@Serializable
data class BranchOfficeNetworkSettings(
    @JsonNames("branchId", "BranchId")
    val branchId: Int = 0,
    @JsonNames("branchName", "BranchName")
    val branchName: String = "",
    @JsonNames("officeIp", "OfficeIp", "network_IP", "Network_IP")
    val officeIp: String = "",
    @JsonNames("officeValidationMode", "OfficeValidationMode", "mode")
    val officeValidationMode: String = "IP_ONLY",
    @JsonNames("officeWifiSsid", "OfficeWifiSsid", "wifiSsid")
    val officeWifiSsid: String = "",
    @JsonNames("officeWifiBssid", "OfficeWifiBssid", "wifiBssid")
    val officeWifiBssid: String = "",
    @JsonNames("currentPublicIp", "CurrentPublicIp")
    val currentPublicIp: String = "",
    @JsonNames("officeNetworks", "OfficeNetworks")
    val officeNetworks: List<OfficeNetworkDto> = emptyList()
)
