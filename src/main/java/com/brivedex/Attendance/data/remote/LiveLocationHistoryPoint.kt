/*
 * Holds one recorded location point decoded from JSON, with every field defaulted so that absent
 * keys still decode.
 */
package com.brivedex.Attendance.data.remote

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * JsonNames lets decoding accept either camelCase or PascalCase keys, and it is experimental,
 * hence the opt-in. A missing id decodes as 0, while the other missing fields decode as null.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class LiveLocationHistoryPoint(
    @JsonNames("id", "Id") val id: Long = 0,
    @JsonNames("latitude", "Latitude") val latitude: Double? = null,
    @JsonNames("longitude", "Longitude") val longitude: Double? = null,
    @JsonNames("accuracyMeters", "AccuracyMeters") val accuracyMeters: Double? = null,
    @JsonNames("address", "Address") val address: String? = null,
    @JsonNames("capturedAtUtc", "CapturedAtUtc") val capturedAtUtc: String? = null,
    @JsonNames("receivedAtUtc", "ReceivedAtUtc") val receivedAtUtc: String? = null
)
