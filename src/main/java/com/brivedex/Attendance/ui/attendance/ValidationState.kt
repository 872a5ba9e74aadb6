/*
 * Holds a validation message and whether it concerns GPS being off.
 */
package com.brivedex.Attendance.ui.attendance

data class ValidationState(
    val message: String,
    val isGpsOff: Boolean = false
)
