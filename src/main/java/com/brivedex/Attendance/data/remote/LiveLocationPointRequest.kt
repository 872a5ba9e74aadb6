/*
 * Serializable location point: latitude and longitude are required, while accuracy, address and
 * capture time default to null.
 */
package com.brivedex.Attendance.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class LiveLocationPointRequest(
    val latitude: Double,
    val longitude: Double,
    val accuracyMeters: Double? = null,
    val address: String? = null,
    val capturedAtUtc: String? = null
)
