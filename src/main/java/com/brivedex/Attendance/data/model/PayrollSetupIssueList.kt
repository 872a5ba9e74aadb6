/*
 * Decoded payroll setup issue summary; both fields fall back to defaults when their keys are
 * missing from the JSON.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class PayrollSetupIssueList(
    @JsonNames("issueCount", "IssueCount")
    val issueCount: Int = 0,
    @JsonNames("issues", "Issues")
    val issues: List<PayrollSetupIssue> = emptyList()
)
