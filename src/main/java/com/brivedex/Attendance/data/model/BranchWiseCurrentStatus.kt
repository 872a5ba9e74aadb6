/*
 * Holds one branch's current attendance counts decoded from JSON, accepting camelCase or
 * PascalCase keys and, for company and total fields, alternate key names too.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Only branchId has a default, so JSON missing any other key fails to decode; encoding writes the
 * property names themselves.
 */
@Serializable
data class BranchWiseCurrentStatus(

    @JsonNames("branchIdF", "BranchIdF")
    val branchIdF: Int,

    @JsonNames("branchName", "BranchName")
    val branchName: String,

    @JsonNames("branchId", "BranchId")
    val branchId: Int = 0,

    @JsonNames("companyIdF", "CompanyIdF", "companyId", "CompanyId")
    val companyIdF: Int,

    @JsonNames("totalEmp", "TotalEmp", "totalEmployee", "TotalEmployee")
    val totalEmp: Int,

    @JsonNames("present", "Present")
    val present: Int,

    @JsonNames("lateEntry", "LateEntry")
    val lateEntry: Int,

    @JsonNames("absent", "Absent")
    val absent: Int
)
