/*
 * Carries one mobile attendance punch (user, location, network, selfie check and duplicate
 * confirmation) as a kotlinx.serialization payload whose JSON keys match the PascalCase property
 * names.
 */
package com.brivedex.Attendance.data.remote

import kotlinx.serialization.Serializable

/**
 * Only UserId, CompanyId and IP are required; every other field defaults to null or false, so
 * callers set only the details they captured.
 */
@Serializable
data class MobilePunchRequest(
    val UserId: String,
    val CompanyId: String,
    val Latitude: Double? = null,
    val Longitude: Double? = null,
    val IP: String,
    val Address: String? = null,
    val WifiSsid: String? = null,
    val WifiBssid: String? = null,
    val OfficeValidationMode: String? = null,
    val ClientPunchId: String? = null,
    val CapturedAtUtc: String? = null,
    val IsOutsideOfficePunch: Boolean = false,
    val SelfieBase64: String? = null,
    val SelfieContentType: String? = null,
    val OutsideOfficeReason: String? = null,
    val GpsAccuracyMeters: Double? = null,
    val DeviceInfo: String? = null,
    val SelfieChallengeType: String? = null,
    val SelfieChallengePassed: Boolean = false,
    val SelfieChallengePassedAtUtc: String? = null,
    val SelfieFaceConfidence: Double? = null,
    val ConfirmDuplicatePunch: Boolean = false,
)
