/*
 * Holds selfie viewer state: visibility, loading flag, record, raw image bytes and error.
 */
package com.brivedex.Attendance.ui.attendance

import com.brivedex.Attendance.data.model.AttendanceRecordModel

/**
 * The generated equals compares imageBytes by reference, not by content.
 */
data class AttendanceSelfieState(
    val isVisible: Boolean = false,
    val isLoading: Boolean = false,
    val record: AttendanceRecordModel? = null,
    val imageBytes: ByteArray? = null,
    val error: String? = null
)
