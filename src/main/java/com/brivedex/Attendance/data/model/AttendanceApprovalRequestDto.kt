package com.brivedex.Attendance.data.model

/** The approval requests a day's card shows are the employee's own requests. */
typealias AttendanceApprovalRequestDto = MyApprovalRequest
