/*
 * Holds one branch record decoded from JSON with kotlinx.serialization: its identity, bill
 * headings, mobile number, office network and Wi-Fi settings, attendance-network readiness and
 * message, related counts, and whether it can be deleted.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class AdminBranchItem(
    @JsonNames("id", "Id") val id: Int = 0,
    @JsonNames("name", "Name") val name: String = "",
    @JsonNames("billHeading1", "BillHeading1") val billHeading1: String = "",
    @JsonNames("billHeading2", "BillHeading2") val billHeading2: String = "",
    @JsonNames("mobileNo", "MobileNo") val mobileNo: String = "",
    @JsonNames("networkIp", "NetworkIp") val networkIp: String = "",
    @JsonNames("officeValidationMode", "OfficeValidationMode") val officeValidationMode: String = "IP_ONLY",
    @JsonNames("officeWifiSsid", "OfficeWifiSsid") val officeWifiSsid: String = "",
    @JsonNames("officeWifiBssid", "OfficeWifiBssid") val officeWifiBssid: String = "",
    @JsonNames("isAttendanceNetworkReady", "IsAttendanceNetworkReady") val isAttendanceNetworkReady: Boolean = false,
    @JsonNames("attendanceNetworkMessage", "AttendanceNetworkMessage") val attendanceNetworkMessage: String = "",
    @JsonNames("employeeCount", "EmployeeCount") val employeeCount: Int = 0,
    @JsonNames("holidayCount", "HolidayCount") val holidayCount: Int = 0,
    @JsonNames("salaryCount", "SalaryCount") val salaryCount: Int = 0,
    @JsonNames("officeNetworkCount", "OfficeNetworkCount") val officeNetworkCount: Int = 0,
    @JsonNames("canDelete", "CanDelete") val canDelete: Boolean = false,
    @JsonNames("deleteBlockReason", "DeleteBlockReason") val deleteBlockReason: String? = null,
    @JsonNames("version", "Version") val version: String = ""
)
