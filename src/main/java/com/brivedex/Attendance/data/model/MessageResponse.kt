/*
 * Wraps a single text message as a serializable response type.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MessageResponse(
    val message: String
)
