/*
 * Holds one attendance record's AI review result as a serializable value; its defaults describe a
 * medium-risk record needing manual review, so decoded data that omits fields falls back to that
 * state.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

/**
 * attendanceId is the only field without a default, so decoding fails without it;
 * distanceFromUsualKm stays null when no distance is given.
 */
@Serializable
data class AttendanceAiSuggestion(
    val attendanceId: Long,
    val score: Int = 0,
    val recommendation: String = "Review",
    val canAutoApprove: Boolean = false,
    val canAutoDelete: Boolean = false,
    val needsManualReview: Boolean = true,
    val riskLevel: String = "Medium",
    val suggestedAction: String = "MANUAL_REVIEW",
    val adminReviewSummary: String = "",
    val suggestedNote: String = "",
    val timeIn: String = "",
    val entryType: String = "",
    val isPossibleDuplicate: Boolean = false,
    val isSuspiciousLocation: Boolean = false,
    val distanceFromUsualKm: Double? = null,
    val reasons: List<String> = emptyList()
)
