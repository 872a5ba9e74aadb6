/*
 * Maps a login reply's JSON onto one data class whose properties each accept several key
 * spellings, so payloads with different casing or naming fill the same field. Any key that is
 * absent leaves its field null, and roles becomes an empty list.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * JsonNames is experimental API, hence the opt-in. For example, "EmpId" and "employeeid" both
 * decode into empId while the Json instance keeps useAlternativeNames enabled.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class LoginResponse(
    @JsonNames("token", "Token")
    val token: String? = null,

    @JsonNames("userId", "UserId", "userid")
    val userId: String? = null,

    @JsonNames("email", "Email")
    val email: String? = null,

    @JsonNames("companyId", "CompanyId", "companyid")
    val companyId: String? = null,

    @JsonNames("companyName", "CompanyName", "companyname")
    val companyName: String? = null,

    @JsonNames("branchId", "BranchId", "branchid")
    val branchId: Int? = null,

    @JsonNames("branchName", "BranchName", "branchname")
    val branchName: String? = null,

    @JsonNames("userName", "UserName", "username")
    val userName: String? = null,

    @JsonNames("officeIp", "OfficeIp", "officeip")
    val officeIp: String? = null,

    @JsonNames("empid", "empId", "EmpId", "Empid", "employeeId", "EmployeeId", "employeeid")
    val empId: String? = null,

    @JsonNames("roles", "Roles")
    val roles: List<String> = emptyList()
)
