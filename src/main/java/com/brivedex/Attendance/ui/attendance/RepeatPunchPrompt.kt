/*
 * Holds an existing punch and the proposed next one; only existingNetwork is nullable.
 */
package com.brivedex.Attendance.ui.attendance

data class RepeatPunchPrompt(
    val existingType: String,
    val existingTime: String,
    val existingNetwork: String?,
    val minutesAgo: Int,
    val nextType: String,
    val nextTime: String
)
