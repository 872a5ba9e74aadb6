package com.brivedex.Attendance.data.remote

import kotlinx.serialization.Serializable

/** Serializable metadata for a v2 mobile punch. */
@Serializable
data class MobilePunchV2Metadata(
    val clientPunchId: String,
    val capturedAtUtc: String? = null,
    val userId: String? = null,
    val companyId: String? = null,
    // GPS
    val latitude: Double? = null,
    val longitude: Double? = null,
    val address: String? = null,
    // WiFi / BSSID
    val wifiSsid: String? = null,
    val wifiBssid: String? = null,
    val officeValidationMode: String? = null,
    val isOutsideOfficePunch: Boolean = false,
    val outsideOfficeReason: String? = null,
    val gpsAccuracyMeters: Double? = null,
    val deviceInfo: String? = null,
    // Selfie challenge
    val selfieChallengeType: String? = null,
    val selfieChallengePassed: Boolean = false,
    val confirmDuplicatePunch: Boolean = false,
    val selfieChallengePassedAtUtc: String? = null,
    val selfieFaceConfidence: Double? = null,
    val kioskEmployeeId: Long? = null,
)
