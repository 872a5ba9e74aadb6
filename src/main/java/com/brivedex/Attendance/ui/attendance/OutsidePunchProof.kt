/*
 * Carries a Base64 selfie, defaulting to JPEG, with an optional reason, byte size and
 * selfie-challenge results including confidence.
 */
package com.brivedex.Attendance.ui.attendance

data class OutsidePunchProof(
    val selfieBase64: String,
    val selfieContentType: String = "image/jpeg",
    val reason: String? = null,
    val sizeBytes: Int = 0,
    val selfieChallengeType: String? = null,
    val selfieChallengePassed: Boolean = false,
    val selfieChallengePassedAtUtc: String? = null,
    val selfieFaceConfidence: Double? = null
)
