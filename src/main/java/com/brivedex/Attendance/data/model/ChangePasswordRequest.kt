/*
 * Carries the current and new password for a password change request.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

/**
 * Serialized keys keep the capitalized property names, such as CurrentPassword.
 */
@Serializable
data class ChangePasswordRequest(
    val CurrentPassword: String,
    val NewPassword: String
)
