/*
 * A photo edit can keep the photo, remove it, or replace it with new JPEG bytes.
 */
package com.brivedex.Attendance.ui.employee

sealed class EmployeePhotoChange {
    object Unchanged : EmployeePhotoChange()
    object Remove : EmployeePhotoChange()
    class Replace(val jpegBytes: ByteArray) : EmployeePhotoChange()
}
