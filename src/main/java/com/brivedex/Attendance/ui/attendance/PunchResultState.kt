/*
 * Describes a punch outcome; all other fields default to empty, null, false or zero, so isSuccess
 * alone suffices.
 */
package com.brivedex.Attendance.ui.attendance

data class PunchResultState(
    val isSuccess: Boolean,
    val punchType: String = "",
    val time: String = "",
    val date: String = "",
    val location: String = "",
    val ip: String = "",
    val message: String = "",
    val clientPunchId: String? = null,
    val isLate: Boolean = false,
    val lateByMinutes: Int = 0
)
