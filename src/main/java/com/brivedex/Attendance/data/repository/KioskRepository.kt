package com.brivedex.Attendance.data.repository

import com.brivedex.Attendance.data.remote.AttendanceApiService
import com.brivedex.Attendance.data.remote.MobilePunchV2Metadata
import com.brivedex.Attendance.data.remote.safeApiCall

/**
 * The kiosk's calls, made with the signed-in admin's token: a branch's employees and a punch for
 * one of them.
 */
class KioskRepository(private val api: AttendanceApiService) {

    suspend fun getEmployees(branchId: Int) = safeApiCall { api.getKioskEmployees(branchId) }

    /**
     * The selfie and the kiosk device's context go as multipart; kioskEmployeeId names whose punch
     * it is. A challenge counts as passed when it has a pass time.
     */
    suspend fun punch(
        employeeId: Long,
        selfieBase64: String,
        selfieChallengeType: String?,
        selfieChallengePassedAtUtc: String?,
        selfieFaceConfidence: Double?,
        context: KioskPunchContext,
    ) = safeApiCall {
        api.kioskPunch(
            selfiePart(selfieBase64, "image/jpeg"),
            metadataBody(
                MobilePunchV2Metadata(
                    clientPunchId = context.clientPunchId,
                    capturedAtUtc = context.capturedAtUtc,
                    latitude = context.latitude,
                    longitude = context.longitude,
                    wifiSsid = context.wifiSsid,
                    wifiBssid = context.wifiBssid,
                    gpsAccuracyMeters = context.gpsAccuracyMeters,
                    deviceInfo = context.deviceInfo,
                    selfieChallengeType = selfieChallengeType,
                    selfieChallengePassed = selfieChallengePassedAtUtc != null,
                    confirmDuplicatePunch = context.confirmDuplicatePunch,
                    selfieChallengePassedAtUtc = selfieChallengePassedAtUtc,
                    selfieFaceConfidence = selfieFaceConfidence,
                    kioskEmployeeId = employeeId,
                )
            ),
        )
    }
}
