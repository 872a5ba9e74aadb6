/*
 * Serializable request body that holds a refresh token and an optional device id.
 */
package com.brivedex.Attendance.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class RefreshTokenRequest(
    val RefreshToken: String,
    val DeviceId: String? = null
)
