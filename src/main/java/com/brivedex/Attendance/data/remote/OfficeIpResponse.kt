/*
 * Decodes office network details from JSON, with a default for every field so that missing keys
 * still decode.
 */
package com.brivedex.Attendance.data.remote

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * JsonNames accepts alternate key spellings for two fields, and an absent mode becomes IP_ONLY.
 */
@Serializable
data class OfficeIpResponse(
    val officeIp: String = "",
    val mode: String = "IP_ONLY",
    val wifiSsid: String = "",
    val wifiBssid: String = "",
    @JsonNames("currentPublicIp", "CurrentPublicIp", "publicIp")
    val currentPublicIp: String = "",
    @JsonNames("officeNetworks", "OfficeNetworks")
    val officeNetworks: List<OfficeNetworkDto> = emptyList()
)
