/*
 * Holds email and password strings together as one serializable login request body.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val Email: String,
    val Password: String
)
