/*
 * Gives admin screens one suspend entry point per remote operation: branch alarms, live branch
 * status, attendance approvals, manual punches, schedules, branches, holidays, payroll setup,
 * rosters, AI attendance review and branch office networks. Each method passes its arguments
 * unchanged to the matching AttendanceApiService call inside safeApiCall and returns the
 * NetworkResult it yields, so callers handle the outcome through that one type. The class keeps no
 * state apart from the injected service and caches nothing. Every call therefore reaches the
 * service, and calls may come in any order the server accepts.
 */
package com.brivedex.Attendance.data.repository

import com.brivedex.Attendance.data.model.AdminBranchListResponse
import com.brivedex.Attendance.data.model.AdminBranchSaveResponse
import com.brivedex.Attendance.data.model.AdminBranchUpsertRequest
import com.brivedex.Attendance.data.model.AdminEmployeeRosterResponse
import com.brivedex.Attendance.data.model.AdminHolidayListResponse
import com.brivedex.Attendance.data.model.AdminHolidaySaveResponse
import com.brivedex.Attendance.data.model.AdminHolidayUpsertRequest
import com.brivedex.Attendance.data.model.AdminManualAttendanceDayResponse
import com.brivedex.Attendance.data.model.AdminManualAttendanceDaySaveRequest
import com.brivedex.Attendance.data.model.AdminManualAttendancePunchRequest
import com.brivedex.Attendance.data.model.AdminManualAttendancePunchResponse
import com.brivedex.Attendance.data.model.AdminRosterSaveRequest
import com.brivedex.Attendance.data.model.AdminRosterSaveResponse
import com.brivedex.Attendance.data.model.AdminScheduleListResponse
import com.brivedex.Attendance.data.model.AdminScheduleSaveResponse
import com.brivedex.Attendance.data.model.AdminScheduleUpsertRequest
import com.brivedex.Attendance.data.model.ApproveAttendanceRequest
import com.brivedex.Attendance.data.model.AttendanceAiBulkApproveRequest
import com.brivedex.Attendance.data.model.AttendanceAiBulkApproveResponse
import com.brivedex.Attendance.data.model.AttendanceAiReviewRequest
import com.brivedex.Attendance.data.model.AttendanceAiSuggestion
import com.brivedex.Attendance.data.model.AttendanceAiTrainingResult
import com.brivedex.Attendance.data.model.BranchAlarmListResponse
import com.brivedex.Attendance.data.model.BranchAlarmSaveResponse
import com.brivedex.Attendance.data.model.BranchAlarmUpsertRequest
import com.brivedex.Attendance.data.model.BranchEmployeeStatus
import com.brivedex.Attendance.data.model.BranchOfficeNetworkSettings
import com.brivedex.Attendance.data.model.BranchOfficeRouterRequest
import com.brivedex.Attendance.data.model.BranchWiseCurrentStatus
import com.brivedex.Attendance.data.model.BulkApproveRequest
import com.brivedex.Attendance.data.model.BulkAttendanceDecisionResponse
import com.brivedex.Attendance.data.model.MessageResponse
import com.brivedex.Attendance.data.model.PayrollSetupFixRequest
import com.brivedex.Attendance.data.model.PayrollSetupFixResponse
import com.brivedex.Attendance.data.model.PayrollSetupIssueList
import com.brivedex.Attendance.data.model.PendingApprovalRequest
import com.brivedex.Attendance.data.model.UpdateBranchOfficeNetworkRequest
import com.brivedex.Attendance.data.remote.AttendanceApiService
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.remote.safeApiCall

/**
 * The only field is the service given at construction. All methods are suspend functions, so they
 * must be called from a coroutine.
 */
class AdminRepository(
    private val apiService: AttendanceApiService
) {
    /**
     * Branch ids are Int here, while alarm ids are Long. The result wraps a
     * BranchAlarmListResponse object rather than a bare list.
     */
    suspend fun getBranchAlarms(branchId: Int): NetworkResult<BranchAlarmListResponse> = 
        safeApiCall { apiService.getAdminBranchAlarms(branchId) }

    suspend fun createBranchAlarm(request: BranchAlarmUpsertRequest): NetworkResult<BranchAlarmSaveResponse> = 
        safeApiCall { apiService.createAdminBranchAlarm(request) }

    /**
     * Update identifies the alarm by its Long id and sends the same upsert request type that
     * create uses.
     */
    suspend fun updateBranchAlarm(
        alarmId: Long,
        request: BranchAlarmUpsertRequest
    ): NetworkResult<BranchAlarmSaveResponse> =
        safeApiCall { apiService.updateAdminBranchAlarm(alarmId, request) }

    /**
     * expectedVersion is required here, unlike branch and holiday deletes, where it defaults to
     * null. This class passes it through unchecked.
     */
    suspend fun deleteBranchAlarm(
        alarmId: Long,
        expectedVersion: String
    ): NetworkResult<BranchAlarmSaveResponse> =
        safeApiCall { apiService.deleteAdminBranchAlarm(alarmId, expectedVersion) }

    /**
     * companyId is a String, while branch lookups take Int ids. date is forwarded as text without
     * parsing, so its format must be whatever the service expects.
     */
    suspend fun getBranchWiseStatus(companyId: String, date: String): NetworkResult<List<BranchWiseCurrentStatus>> = 
        safeApiCall { apiService.getBranchWiseStatus(companyId, date) }

    suspend fun getBranchEmployeeStatus(branchId: Int, date: String): NetworkResult<List<BranchEmployeeStatus>> = 
        safeApiCall { apiService.getBranchEmployeeStatus(branchId, date) }

    /**
     * The pending list is fetched fresh on each call; the entries returned feed approveAttendance
     * and bulkApproveAttendance below.
     */
    suspend fun getPendingApprovals(companyId: String): NetworkResult<List<PendingApprovalRequest>> = 
        safeApiCall { apiService.getPendingApprovals(companyId) }

    /**
     * Success carries no body (NetworkResult<Unit>). To see the updated pending list, call
     * getPendingApprovals again.
     */
    suspend fun approveAttendance(request: ApproveAttendanceRequest): NetworkResult<Unit> = 
        safeApiCall { apiService.approveAttendance(request) }

    /**
     * Unlike the single approval, the bulk call returns a decision response body describing the
     * outcome.
     */
    suspend fun bulkApproveAttendance(dto: BulkApproveRequest): NetworkResult<BulkAttendanceDecisionResponse> = 
        safeApiCall { apiService.bulkApproveAttendance(dto) }

    /**
     * Creates one punch, while getManualAttendanceDay and saveManualAttendanceDay below work on a
     * whole employee day.
     */
    suspend fun createManualAttendancePunch(
        request: AdminManualAttendancePunchRequest
    ): NetworkResult<AdminManualAttendancePunchResponse> =
        safeApiCall { apiService.createAdminManualAttendancePunch(request) }

    suspend fun getManualAttendanceDay(
        employeeId: Long,
        date: String
    ): NetworkResult<AdminManualAttendanceDayResponse> =
        safeApiCall { apiService.getAdminManualAttendanceDay(employeeId, date) }

    /**
     * Save returns the same day response type as the get, so the caller can show the saved day
     * straight from the result.
     */
    suspend fun saveManualAttendanceDay(
        request: AdminManualAttendanceDaySaveRequest
    ): NetworkResult<AdminManualAttendanceDayResponse> =
        safeApiCall { apiService.saveAdminManualAttendanceDay(request) }

    /**
     * Each filter defaults to null and is forwarded as null, so getSchedules() with no arguments
     * sends no filter values.
     */
    suspend fun getSchedules(
        search: String? = null,
        type: String? = null,
        usage: String? = null
    ): NetworkResult<AdminScheduleListResponse> =
        safeApiCall { apiService.getAdminSchedules(search, type, usage) }

    suspend fun createSchedule(
        request: AdminScheduleUpsertRequest
    ): NetworkResult<AdminScheduleSaveResponse> =
        safeApiCall { apiService.createAdminSchedule(request) }

    /**
     * The schedule id goes as a separate argument next to the full upsert body, which create also
     * uses.
     */
    suspend fun updateSchedule(
        scheduleId: Long,
        request: AdminScheduleUpsertRequest
    ): NetworkResult<AdminScheduleSaveResponse> =
        safeApiCall { apiService.updateAdminSchedule(scheduleId, request) }

    /**
     * Schedule delete takes no version argument, unlike the alarm, branch and holiday deletes.
     */
    suspend fun deleteSchedule(scheduleId: Long): NetworkResult<AdminScheduleSaveResponse> =
        safeApiCall { apiService.deleteAdminSchedule(scheduleId) }

    /**
     * search defaults to null, so a plain call lists branches with no search text.
     */
    suspend fun getBranches(search: String? = null): NetworkResult<AdminBranchListResponse> =
        safeApiCall { apiService.getAdminBranches(search) }

    suspend fun createBranch(request: AdminBranchUpsertRequest): NetworkResult<AdminBranchSaveResponse> =
        safeApiCall { apiService.createAdminBranch(request) }

    /**
     * Branch ids are Int, matching the alarm, status and office network methods.
     */
    suspend fun updateBranch(
        branchId: Int,
        request: AdminBranchUpsertRequest
    ): NetworkResult<AdminBranchSaveResponse> =
        safeApiCall { apiService.updateAdminBranch(branchId, request) }

    /**
     * expectedVersion defaults to null, so a caller that omits it sends null to the service.
     */
    suspend fun deleteBranch(
        branchId: Int,
        expectedVersion: String? = null
    ): NetworkResult<AdminBranchSaveResponse> =
        safeApiCall { apiService.deleteAdminBranch(branchId, expectedVersion) }

    /**
     * The three filters are independent and optional. For example, getHolidays(branchId = 3)
     * forwards null, 3, null.
     */
    suspend fun getHolidays(
        search: String? = null,
        branchId: Int? = null,
        year: Int? = null
    ): NetworkResult<AdminHolidayListResponse> =
        safeApiCall { apiService.getAdminHolidays(search, branchId, year) }

    suspend fun createHoliday(request: AdminHolidayUpsertRequest): NetworkResult<AdminHolidaySaveResponse> =
        safeApiCall { apiService.createAdminHoliday(request) }

    /**
     * Holiday ids are Long, unlike branch ids.
     */
    suspend fun updateHoliday(
        holidayId: Long,
        request: AdminHolidayUpsertRequest
    ): NetworkResult<AdminHolidaySaveResponse> =
        safeApiCall { apiService.updateAdminHoliday(holidayId, request) }

    /**
     * Same optional version rule as deleteBranch: it is null unless the caller supplies one.
     */
    suspend fun deleteHoliday(
        holidayId: Long,
        expectedVersion: String? = null
    ): NetworkResult<AdminHolidaySaveResponse> =
        safeApiCall { apiService.deleteAdminHoliday(holidayId, expectedVersion) }

    /**
     * Takes no arguments and returns the issue list that fixPayrollSetup is meant to act on.
     */
    suspend fun getPayrollSetupIssues(): NetworkResult<PayrollSetupIssueList> =
        safeApiCall { apiService.getPayrollSetupIssues() }

    /**
     * The request object is built here from the id list. With the default,
     * PayrollSetupFixRequest(emptyList()) is sent, and the server decides what an empty list
     * means.
     */
    suspend fun fixPayrollSetup(employeeIds: List<Long> = emptyList()): NetworkResult<PayrollSetupFixResponse> =
        safeApiCall { apiService.fixPayrollSetup(PayrollSetupFixRequest(employeeIds)) }

    /**
     * effectiveDate defaults to null and is forwarded as given, so omitting it sends no date.
     */
    suspend fun getEmployeeRoster(
        employeeId: Long,
        effectiveDate: String? = null
    ): NetworkResult<AdminEmployeeRosterResponse> =
        safeApiCall { apiService.getAdminEmployeeRoster(employeeId, effectiveDate) }

    /**
     * The employee id is passed separately from the request body, mirroring getEmployeeRoster.
     */
    suspend fun saveEmployeeRoster(
        employeeId: Long,
        request: AdminRosterSaveRequest
    ): NetworkResult<AdminRosterSaveResponse> =
        safeApiCall { apiService.saveAdminEmployeeRoster(employeeId, request) }

    /**
     * Returns a list of suggestions only. Approving them is a separate call to
     * approveAttendanceWithAi.
     */
    suspend fun reviewAttendanceWithAi(
        request: AttendanceAiReviewRequest
    ): NetworkResult<List<AttendanceAiSuggestion>> =
        safeApiCall { apiService.reviewAttendanceWithAi(request) }

    /**
     * Takes its own bulk request type, distinct from BulkApproveRequest used by
     * bulkApproveAttendance.
     */
    suspend fun approveAttendanceWithAi(
        request: AttendanceAiBulkApproveRequest
    ): NetworkResult<AttendanceAiBulkApproveResponse> =
        safeApiCall { apiService.approveAttendanceWithAi(request) }

    /**
     * Takes no arguments. The training result comes back wrapped like every other call.
     */
    suspend fun trainAttendanceAiModel(): NetworkResult<AttendanceAiTrainingResult> =
        safeApiCall { apiService.trainAttendanceAiModel() }

    // ── Branch Office Network ──────────────────────────────────────────────

    suspend fun getBranchOfficeNetwork(branchId: Int): NetworkResult<BranchOfficeNetworkSettings> =
        safeApiCall { apiService.getBranchOfficeNetwork(branchId) }

    /**
     * Update, save-router and disable-router all return a MessageResponse rather than the
     * settings, so re-read the settings with getBranchOfficeNetwork to refresh them.
     */
    suspend fun updateBranchOfficeNetwork(
        branchId: Int,
        request: UpdateBranchOfficeNetworkRequest
    ): NetworkResult<MessageResponse> =
        safeApiCall { apiService.updateBranchOfficeNetwork(branchId, request) }

    /**
     * The router is saved under the given branch id from the path, with its details in the request
     * body.
     */
    suspend fun saveBranchOfficeRouter(
        branchId: Int,
        request: BranchOfficeRouterRequest
    ): NetworkResult<MessageResponse> =
        safeApiCall { apiService.saveBranchOfficeRouter(branchId, request) }

    /**
     * Both ids are Int. The router is identified within its branch by routerId.
     */
    suspend fun disableBranchOfficeRouter(
        branchId: Int,
        routerId: Int
    ): NetworkResult<MessageResponse> =
        safeApiCall { apiService.disableBranchOfficeRouter(branchId, routerId) }
}
