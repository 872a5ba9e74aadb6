/*
 * Serializable review request for given attendance IDs; by default the confidence floor is
 * AI_MINIMUM_CONFIDENCE and manual-review items are included.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AttendanceAiReviewRequest(
    val attendanceIds: List<Long>,
    val minimumConfidence: Int = AI_MINIMUM_CONFIDENCE,
    val includeManualReview: Boolean = true
)
