package com.brivedex.Attendance.data.remote

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Office network entry as exchanged with the backend. @JsonNames lets each field be read from
 * alternate key spellings.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class OfficeNetworkDto(
    @JsonNames("id", "Id") val id: Int = 0,
    @JsonNames("routerName", "RouterName") val routerName: String = "",
    @JsonNames("networkIp", "NetworkIp", "officeIp", "OfficeIp") val networkIp: String = "",
    @JsonNames("wifiSsid", "WifiSsid", "officeWifiSsid", "OfficeWifiSsid") val wifiSsid: String = "",
    @JsonNames("wifiBssid", "WifiBssid", "officeWifiBssid", "OfficeWifiBssid") val wifiBssid: String = "",
    @JsonNames("validationMode", "ValidationMode", "mode") val validationMode: String = "IP_ONLY",
    @JsonNames("isActive", "IsActive") val isActive: Boolean = true,
)
