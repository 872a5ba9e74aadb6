/*
 * Holds the data for one attendance punch and, when invoked, either reports an offline failure or
 * builds a punch request and hands it to the view model to submit. Offline, it sets a failed punch
 * result, clears the punching flag and resets the submission stage to idle, without any network
 * call. Online, it copies its fields one to one into a MobilePunchRequest, converting the capture
 * time and a blank address. It then calls submitPunch with that request and several raw values
 * again.
 */
package com.brivedex.Attendance.ui.attendance

import com.brivedex.Attendance.data.remote.MobilePunchRequest
import java.time.Instant
import kotlinx.coroutines.CoroutineScope

/**
 * Every value is fixed at construction, so one instance describes one punch.
 */
internal class PunchAttendanceBlock(
    private val isOnline: Boolean,
    private val viewModel: AttendanceViewModel,
    private val userId: String,
    private val companyId: String,
    private val latitude: Double?,
    private val longitude: Double?,
    private val ip: String,
    private val address: String,
    private val wifiSsid: String?,
    private val wifiBssid: String?,
    private val officeValidationMode: String?,
    private val clientPunchId: String,
    private val capturedAt: Long,
    private val isOutsideOfficePunch: Boolean,
    private val selfieBase64: String?,
    private val selfieContentType: String?,
    private val outsideOfficeReason: String?,
    private val gpsAccuracyMeters: Double?,
    private val deviceInfo: String?,
    private val selfieChallengeType: String?,
    private val selfieChallengePassed: Boolean,
    private val selfieChallengePassedAtUtc: String?,
    private val selfieFaceConfidence: Double?
) {
    suspend operator fun invoke(viewModelScope: CoroutineScope) {
        // The result, the punching flag and the stage are all set here because this branch returns
        // before submitPunch is reached.
        if (!isOnline) {
            viewModel._punchResult.value = PunchResultState(
                false,
                message = "Internet connection is required to punch attendance. Please connect and try again."
            )
            viewModel._isPunching.value = false
            viewModel._punchSubmissionStage.value = PunchSubmissionStage.IDLE
            return
        }
        // A blank address becomes null, and capturedAt, in epoch milliseconds, becomes an ISO-8601
        // UTC string through Instant.toString.
        val request = MobilePunchRequest(
            UserId = userId,
            CompanyId = companyId,
            Latitude = latitude,
            Longitude = longitude,
            IP = ip,
            Address = address.ifBlank { null },
            WifiSsid = wifiSsid,
            WifiBssid = wifiBssid,
            OfficeValidationMode = officeValidationMode,
            ClientPunchId = clientPunchId,
            CapturedAtUtc = Instant.ofEpochMilli(capturedAt).toString(),
            IsOutsideOfficePunch = isOutsideOfficePunch,
            SelfieBase64 = selfieBase64,
            SelfieContentType = selfieContentType,
            OutsideOfficeReason = outsideOfficeReason,
            GpsAccuracyMeters = gpsAccuracyMeters,
            DeviceInfo = deviceInfo,
            SelfieChallengeType = selfieChallengeType,
            SelfieChallengePassed = selfieChallengePassed,
            SelfieChallengePassedAtUtc = selfieChallengePassedAtUtc,
            SelfieFaceConfidence = selfieFaceConfidence
        )
        // clientPunchId goes inside the request and again as its own argument, so both carry the
        // same identifier.
        viewModel.submitPunch(
            request = request,
            address = address,
            ip = ip,
            latitude = latitude,
            longitude = longitude,
            clientPunchId = clientPunchId,
            capturedAt = capturedAt,
            userId = userId
        )
    }
}
