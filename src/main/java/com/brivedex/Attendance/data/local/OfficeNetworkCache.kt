package com.brivedex.Attendance.data.local

import com.brivedex.Attendance.data.remote.OfficeNetworkDto
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Stores the office network list as JSON and checks the current public IP /
 * Wi-Fi against it without any network access.
 */
object OfficeNetworkCache {
    private val json = Json { ignoreUnknownKeys = true }
    private val serializer = ListSerializer(OfficeNetworkDto.serializer())

    fun encode(networks: List<OfficeNetworkDto>): String =
        json.encodeToString(serializer, networks)

    fun decode(raw: String?): List<OfficeNetworkDto> {
        if (raw.isNullOrBlank()) return emptyList()
        return try {
            json.decodeFromString(serializer, raw)
        } catch (_: Exception) {
            emptyList()
        }
    }

    /** Returns the first active network whose validation mode is satisfied, or null. */
    fun matches(
        networks: List<OfficeNetworkDto>,
        publicIp: String?,
        wifiSsid: String?,
        wifiBssid: String?
    ): OfficeNetworkDto? {
        val ip = publicIp.orEmpty().trim()
        val ssid = wifiSsid.orEmpty().trim().trim(*charArrayOf())
        val bssid = wifiBssid.orEmpty().trim().uppercase()

        return networks.firstOrNull { net ->
            if (!net.isActive) return@firstOrNull false
            val mode = net.validationMode.ifBlank { "IP_ONLY" }.uppercase()
            val networkIp = net.networkIp.trim()
            val storedSsid = net.wifiSsid.trim().trim(*charArrayOf())
            val storedBssid = net.wifiBssid.trim().uppercase()

            // A stored prefix matches whole parts only: 10.0.0.1 is not 10.0.0.12.
            val ipOk = networkIp.isNotBlank() && ip.startsWith(networkIp, ignoreCase = true) &&
                (ip.length == networkIp.length || networkIp.endsWith(".") || ip[networkIp.length] == '.')
            val wifiOk = storedSsid.isNotBlank() && storedBssid.isNotBlank() &&
                ssid.equals(storedSsid, ignoreCase = true) &&
                bssid.equals(storedBssid, ignoreCase = true)

            when (mode) {
                "WIFI_ONLY" -> wifiOk
                "IP_AND_WIFI" -> ipOk && wifiOk
                "IP_OR_WIFI" -> ipOk || wifiOk
                else -> ipOk // IP_ONLY (and unknown modes)
            }
        }
    }
}
