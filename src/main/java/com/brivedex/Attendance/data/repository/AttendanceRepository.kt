package com.brivedex.Attendance.data.repository

import android.database.SQLException
import android.util.Base64
import android.util.Log
import com.brivedex.Attendance.data.local.room.AttendanceCacheEntity
import com.brivedex.Attendance.data.local.room.AttendanceDao
import com.brivedex.Attendance.data.local.room.PendingLateReasonDao
import com.brivedex.Attendance.data.local.room.PendingLateReasonEntity
import com.brivedex.Attendance.data.local.room.PendingPunchDao
import com.brivedex.Attendance.data.local.room.PendingPunchEntity
import com.brivedex.Attendance.data.local.room.STATUS_FAILED
import com.brivedex.Attendance.data.local.room.STATUS_PENDING
import com.brivedex.Attendance.data.model.AdminGenerateSalaryDto
import com.brivedex.Attendance.data.model.AdminMarkSalaryPaidDto
import com.brivedex.Attendance.data.model.AttendanceGroupModel
import com.brivedex.Attendance.data.model.SalaryAdminActionDto
import com.brivedex.Attendance.data.model.SalaryApprovalRequestDto
import com.brivedex.Attendance.data.model.SalaryCreateRequestDto
import com.brivedex.Attendance.data.model.SalaryEmpMarkPaidDto
import com.brivedex.Attendance.data.model.SalaryResubmitRejectedRequestDto
import com.brivedex.Attendance.data.model.SalarySubmitRequestDto
import com.brivedex.Attendance.data.model.normalizeAttendanceHistoryLateSummary
import com.brivedex.Attendance.data.remote.ApprovalRequest
import com.brivedex.Attendance.data.remote.ApprovalRequestResponse
import com.brivedex.Attendance.data.remote.AttendanceApiService
import com.brivedex.Attendance.data.remote.LateReasonRequest
import com.brivedex.Attendance.data.remote.LiveLocationBatchRequest
import com.brivedex.Attendance.data.remote.LiveLocationPointRequest
import com.brivedex.Attendance.data.remote.MobilePunchRequest
import com.brivedex.Attendance.data.remote.MobilePunchResponse
import com.brivedex.Attendance.data.remote.MobilePunchV2Metadata
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.remote.OfficeNetworkVerifyRequest
import com.brivedex.Attendance.data.remote.RetrofitClient
import com.brivedex.Attendance.data.remote.safeApiCall
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.builtins.ListSerializer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Attendance, punches, requests, live tracking and salary over AttendanceApiService. Months are
 * cached in Room as JSON; a punch the server could not be reached for waits in pending_punches,
 * and onSync is called so a sync can send it later.
 */
class AttendanceRepository(
    private val api: AttendanceApiService,
    private val attendanceDao: AttendanceDao,
    private val pendingPunchDao: PendingPunchDao,
    private val pendingLateReasonDao: PendingLateReasonDao,
    private val onSync: () -> Unit,
) {
    private val jsonParser = RetrofitClient.json

    // ── Attendance month: Room cache and network refresh ──

    /**
     * Cold flow: each collect subscribes to the month's cache row anew and decodes every entity it
     * emits. A missing or undecodable cache entry is emitted as null, so downstream sees an empty
     * or cleared cache as well as a filled one.
     */
    fun getAttendanceFlow(userId: String, year: Int, month: Int): Flow<List<AttendanceGroupModel>?> =
        attendanceDao.getAttendanceCache(cacheId(userId, year, month)).map { value ->
            value?.let {
                try {
                    jsonParser.decodeFromString(ListSerializer(AttendanceGroupModel.serializer()), it.recordsJson)
                } catch (e: Exception) {
                    // A corrupt entry is logged and swallowed here, so one bad cache row does not
                    // end the collecting flow.
                    Log.e("AttendanceRepository", "Failed to decode cache", e)
                    null
                }
            }
        }

    /**
     * Fetches one month of grouped attendance and stores it as the month's cache row, which the
     * flow above then emits. The month is asked for by baseUserId; employeeId is taken as callers
     * pass it and not sent. The token goes in the Authorization header (the client's interceptor
     * puts the stored token there too).
     */
    suspend fun fetchAttendanceFromNetwork(
        baseUserId: String,
        year: Int,
        month: Int,
        employeeId: String? = null,
        token: String = "",
    ): Result<List<AttendanceGroupModel>> =
        when (val result = safeApiCall { api.getAttendanceGrouped("Bearer $token", baseUserId, year, month) }) {
            is NetworkResult.Success -> {
                val groups = normalizeAttendanceHistoryLateSummary(result.data.data)
                attendanceDao.insertCache(
                    AttendanceCacheEntity(
                        id = cacheId(baseUserId, year, month),
                        empId = baseUserId,
                        year = year,
                        month = month,
                        recordsJson = jsonParser.encodeToString(ListSerializer(AttendanceGroupModel.serializer()), groups),
                        lastUpdated = System.currentTimeMillis(),
                    )
                )
                Result.success(groups)
            }
            is NetworkResult.Error -> Result.failure(Exception(result.message))
            NetworkResult.Loading -> Result.failure(IllegalStateException("Still loading"))
        }

    /** Another employee's month, as a team view asks for it. */
    suspend fun fetchAttendanceFromNetwork(empId: String, year: Int, month: Int): Result<List<AttendanceGroupModel>> =
        fetchAttendanceFromNetwork(baseUserId = empId, year = year, month = month)

    /** Removes the user's cached months and late reasons. */
    suspend fun clearOfflineAttendanceData(userId: String) {
        attendanceDao.clearCache(userId)
        pendingLateReasonDao.clearForUser(userId)
    }

    private fun cacheId(userId: String, year: Int, month: Int) = "${userId}_${year}_$month"

    // ── Punch v2 and the offline queue ──

    /**
     * Sends the punch as multipart. When no response came back (the server could not be reached),
     * the punch is also queued in pending_punches under the same clientPunchId and onSync is called;
     * the error is still returned.
     */
    suspend fun mobilePunchV2(request: MobilePunchRequest): NetworkResult<MobilePunchResponse> {
        val clientPunchId = request.ClientPunchId ?: UUID.randomUUID().toString()
        val result = sendPunch(request, clientPunchId)
        if (result is NetworkResult.Error && result.code == null) {
            try {
                pendingPunchDao.insert(request.toPendingPunch(clientPunchId))
            } catch (_: SQLException) {
                // A punch with this clientPunchId already waits in the queue.
            }
            onSync()
        }
        return result
    }

    suspend fun getPunchStatus(clientPunchId: String): NetworkResult<MobilePunchResponse> =
        safeApiCall { api.getPunchStatus(clientPunchId) }

    /**
     * Sends the user's queued punches, oldest first, and returns how many the server took. A punch
     * the server answers is removed; one it rejects is kept as FAILED; when the server cannot be
     * reached the punch goes back to PENDING and the sync stops.
     */
    suspend fun syncPendingPunches(userId: String): Int {
        pendingPunchDao.resetInterrupted(userId, System.currentTimeMillis() - SYNCING_STALE_MS)
        var sent = 0
        while (true) {
            val punch = pendingPunchDao.claimNext(userId, System.currentTimeMillis()) ?: return sent
            val stableClientId = punch.clientPunchId ?: UUID.randomUUID().toString()
            when (val result = sendPunch(punch.toRequest(stableClientId), stableClientId)) {
                is NetworkResult.Success -> {
                    pendingPunchDao.deleteById(punch.id)
                    sent++
                }
                is NetworkResult.Error -> {
                    val retryable = result.code == null || result.code == 408 || result.code == 429 || result.code >= 500
                    recordPunchFailure(retryable, result, punch, punch.retryCount + 1, stableClientId)
                    if (retryable) return sent
                }
                NetworkResult.Loading -> return sent
            }
        }
    }

    suspend fun clearPendingPunchQueueForUser(userId: String) = pendingPunchDao.clearForUser(userId)

    private suspend fun sendPunch(request: MobilePunchRequest, clientPunchId: String): NetworkResult<MobilePunchResponse> {
        val selfie = selfiePart(request.SelfieBase64, request.SelfieContentType)
        val metadata = metadataBody(
            MobilePunchV2Metadata(
                clientPunchId = clientPunchId,
                capturedAtUtc = request.CapturedAtUtc,
                userId = request.UserId,
                companyId = request.CompanyId,
                latitude = request.Latitude,
                longitude = request.Longitude,
                address = request.Address,
                wifiSsid = request.WifiSsid,
                wifiBssid = request.WifiBssid,
                officeValidationMode = request.OfficeValidationMode,
                isOutsideOfficePunch = request.IsOutsideOfficePunch,
                outsideOfficeReason = request.OutsideOfficeReason,
                gpsAccuracyMeters = request.GpsAccuracyMeters,
                deviceInfo = request.DeviceInfo,
                selfieChallengeType = request.SelfieChallengeType,
                selfieChallengePassed = request.SelfieChallengePassed,
                confirmDuplicatePunch = request.ConfirmDuplicatePunch,
                selfieChallengePassedAtUtc = request.SelfieChallengePassedAtUtc,
                selfieFaceConfidence = request.SelfieFaceConfidence,
            )
        )
        return safeApiCall { api.mobilePunchV2(selfie, metadata) }
    }

    /**
     * Both branches store the retry count and client id, so the saved row matches the latest
     * attempt.
     */
    private suspend fun recordPunchFailure(
        retryable: Boolean,
        result: NetworkResult.Error,
        punch: PendingPunchEntity,
        retries: Int,
        stableClientId: String,
    ) {
        if (retryable) {
            // Requeue the punch and clear its processing timestamp
            pendingPunchDao.update(
                punch.copy(
                    retryCount = retries,
                    clientPunchId = stableClientId,
                    syncStatus = STATUS_PENDING,
                    lastError = result.message,
                    lastAttemptAt = null,
                ),
            )
        } else {
            // Unlike the retry branch, lastAttemptAt is kept as it was.
            pendingPunchDao.update(
                punch.copy(
                    retryCount = retries,
                    clientPunchId = stableClientId,
                    syncStatus = STATUS_FAILED,
                    lastError = result.message,
                ),
            )
        }
    }

    private fun MobilePunchRequest.toPendingPunch(clientPunchId: String) = PendingPunchEntity(
        userId = UserId,
        companyId = CompanyId,
        latitude = Latitude ?: 0.0,
        longitude = Longitude ?: 0.0,
        ip = IP,
        address = Address.orEmpty(),
        timestamp = CapturedAtUtc?.let { Instant.parse(it).toEpochMilli() } ?: System.currentTimeMillis(),
        clientPunchId = clientPunchId,
        isOutsideOfficePunch = IsOutsideOfficePunch,
        selfieBase64 = SelfieBase64,
        selfieContentType = SelfieContentType,
        outsideOfficeReason = OutsideOfficeReason,
        gpsAccuracyMeters = GpsAccuracyMeters,
        deviceInfo = DeviceInfo,
        wifiSsid = WifiSsid,
        wifiBssid = WifiBssid,
        officeValidationMode = OfficeValidationMode,
        selfieChallengeType = SelfieChallengeType,
        selfieChallengePassed = SelfieChallengePassed,
        selfieChallengePassedAtUtc = SelfieChallengePassedAtUtc,
        selfieFaceConfidence = SelfieFaceConfidence,
    )

    // The table keeps no null coordinates: 0,0 stands for a punch without a location.
    private fun PendingPunchEntity.toRequest(clientPunchId: String) = MobilePunchRequest(
        UserId = userId,
        CompanyId = companyId,
        Latitude = latitude.takeIf { latitude != 0.0 || longitude != 0.0 },
        Longitude = longitude.takeIf { latitude != 0.0 || longitude != 0.0 },
        IP = ip,
        Address = address,
        WifiSsid = wifiSsid,
        WifiBssid = wifiBssid,
        OfficeValidationMode = officeValidationMode,
        ClientPunchId = clientPunchId,
        CapturedAtUtc = Instant.ofEpochMilli(timestamp).toString(),
        IsOutsideOfficePunch = isOutsideOfficePunch,
        SelfieBase64 = selfieBase64,
        SelfieContentType = selfieContentType,
        OutsideOfficeReason = outsideOfficeReason,
        GpsAccuracyMeters = gpsAccuracyMeters,
        DeviceInfo = deviceInfo,
        SelfieChallengeType = selfieChallengeType,
        SelfieChallengePassed = selfieChallengePassed,
        SelfieChallengePassedAtUtc = selfieChallengePassedAtUtc,
        SelfieFaceConfidence = selfieFaceConfidence,
    )

    // ── Selfie of a punch ──

    /** The punch's selfie as Base64 text. */
    suspend fun downloadAttendanceSelfie(recordId: Long): NetworkResult<String> =
        when (val result = safeApiCall { api.getAttendanceSelfie(recordId) }) {
            is NetworkResult.Success -> NetworkResult.Success(Base64.encodeToString(readSelfieBytes(result), Base64.NO_WRAP))
            is NetworkResult.Error -> result
            NetworkResult.Loading -> NetworkResult.Loading
        }

    /**
     * Reads the body of a successful selfie download into a byte array.
     */
    private fun readSelfieBytes(result: NetworkResult.Success<ResponseBody>) =
        result.data.bytes()

    // ── Late reasons ──

    suspend fun getPendingLateReason() = safeApiCall { api.getPendingLateReason() }

    suspend fun getLateReasonSuggestions(query: String) = safeApiCall { api.getLateReasonSuggestions(query) }

    /** Sends the reason for the pending late punch; once accepted, any stored copy is removed. */
    suspend fun submitLateReason(pending: PendingLateReasonEntity, reasonText: String) =
        safeApiCall { api.submitLateReasonV2(LateReasonRequest(pending.clientPunchId, pending.reasonType ?: "OTHER", reasonText)) }
            .also { if (it is NetworkResult.Success) pendingLateReasonDao.delete(pending.clientPunchId) }

    // ── Approvals and requests ──

    suspend fun getMyRequests(userId: String) = safeApiCall { api.getMyRequests(userId) }

    /** The reply comes back unparsed; a reply that does not decode becomes an error. */
    suspend fun requestApproval(request: ApprovalRequest): NetworkResult<ApprovalRequestResponse> =
        when (val result = safeApiCall { api.requestApproval(request) }) {
            is NetworkResult.Success -> safeApiCall {
                Response.success(jsonParser.decodeFromString(ApprovalRequestResponse.serializer(), result.data.string()))
            }
            is NetworkResult.Error -> result
            NetworkResult.Loading -> NetworkResult.Loading
        }

    // ── Office network ──

    suspend fun getOfficeIp() = safeApiCall { api.getOfficeIp() }

    suspend fun verifyOfficeNetwork(wifiSsid: String?, wifiBssid: String?) =
        safeApiCall { api.verifyOfficeNetwork(OfficeNetworkVerifyRequest(wifiSsid, wifiBssid)) }

    // ── Live tracking and team ──

    suspend fun getLiveTrackingPolicy() = safeApiCall { api.getLiveTrackingPolicy() }

    suspend fun updateLiveLocationBatch(points: List<LiveLocationPointRequest>) =
        safeApiCall { api.updateLiveLocationBatch(LiveLocationBatchRequest(points)) }

    suspend fun getBranchEmployees(branchId: Int) = safeApiCall { api.getBranchEmployees(branchId) }

    suspend fun getEmployeeLiveTrackingHistory(employeeId: Long, fromUtc: String?, toUtc: String?, cursor: Long?) =
        safeApiCall { api.getEmployeeLiveTrackingHistory(employeeId, fromUtc, toUtc, cursor) }

    // ── Employee salary ──

    suspend fun getMySalaries(empId: String) = safeApiCall { api.getMySalaries(empId) }

    suspend fun requestSalaryApproval(salaryId: Long, note: String?) =
        safeApiCall { api.requestSalaryApproval(SalaryApprovalRequestDto(salaryId, note)) }

    suspend fun getRejectedSalaryForEdit(salaryId: Long) = safeApiCall { api.getRejectedSalaryForEdit(salaryId) }

    suspend fun resubmitRejectedSalary(dto: SalaryResubmitRejectedRequestDto) = safeApiCall { api.resubmitRejectedSalary(dto) }

    suspend fun getSalaryPreview(month: String) = safeApiCall { api.getSalaryPreview(month) }

    suspend fun submitSalaryRequest(dto: SalarySubmitRequestDto) = safeApiCall { api.submitSalaryRequest(dto) }

    suspend fun createSalaryRequest(month: String, basicSalary: Double, note: String?) =
        safeApiCall { api.createSalaryRequest(SalaryCreateRequestDto(month, basicSalary, note)) }

    suspend fun empMarkSalaryAsPaid(salaryId: Long, paymentNote: String?) =
        safeApiCall { api.empMarkSalaryAsPaid(SalaryEmpMarkPaidDto(salaryId, paymentNote)) }

    suspend fun downloadSalarySlip(salaryId: Long) = safeApiCall { api.downloadSalarySlip(salaryId) }

    // ── Admin salary ──

    suspend fun getSalaryPage(
        companyId: Int,
        page: Int,
        status: String? = null,
        search: String? = null,
        monthKey: String? = null,
        branchId: Int? = null,
        employeeId: Long? = null,
    ) = safeApiCall { api.getSalaryPage(companyId, page, search, status, monthKey, branchId, employeeId) }

    suspend fun adminSalaryAction(dto: SalaryAdminActionDto) = safeApiCall { api.adminSalaryAction(dto) }

    suspend fun getSalaryEmployees() = safeApiCall { api.getEmployees() }

    suspend fun getAdminSalaryPreview(employeeId: Long, month: String) = safeApiCall { api.getAdminSalaryPreview(employeeId, month) }

    suspend fun adminGenerateSalary(dto: AdminGenerateSalaryDto) = safeApiCall { api.adminGenerateSalary(dto) }

    suspend fun adminMarkSalaryPaid(dto: AdminMarkSalaryPaidDto) = safeApiCall { api.adminMarkSalaryPaid(dto) }

    private companion object {
        // A punch left SYNCING longer than this (an interrupted sync) is sent again.
        const val SYNCING_STALE_MS = 5 * 60_000L
    }
}

/**
 * The punch routes need a selfie part even without a selfie: an office punch sends an empty one.
 */
internal fun selfiePart(selfieBase64: String?, contentType: String?): MultipartBody.Part =
    if (selfieBase64.isNullOrBlank()) {
        MultipartBody.Part.createFormData("selfie", null, ByteArray(0).toRequestBody())
    } else {
        val type = contentType ?: "image/jpeg"
        MultipartBody.Part.createFormData(
            "selfie",
            "selfie.jpg",
            Base64.decode(selfieBase64, Base64.DEFAULT).toRequestBody(type.toMediaTypeOrNull()),
        )
    }

/** The punch's metadata as JSON text. */
internal fun metadataBody(metadata: MobilePunchV2Metadata): RequestBody =
    RetrofitClient.json.encodeToString(MobilePunchV2Metadata.serializer(), metadata)
        .toRequestBody("application/json".toMediaType())
