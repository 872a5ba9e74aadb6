/*
 * Declares the app's HTTP API as a Retrofit interface. It covers salary slips and salary workflow,
 * account login and token calls, employee management, mobile and kiosk punches, late reasons, live
 * location tracking, office network checks, and admin maintenance of holidays, schedules, rosters,
 * manual attendance, class entries, branches, branch alarms, AI-assisted approvals and payroll
 * setup. Callers get an implementation from Retrofit and invoke the suspend functions from a
 * coroutine, then inspect the returned Response. The interface holds no state; only the two
 * attendancegrouped calls take an Authorization value as an argument.
 */
package com.brivedex.Attendance.data.remote

import com.brivedex.Attendance.data.model.AdminBranchListResponse
import com.brivedex.Attendance.data.model.AdminBranchSaveResponse
import com.brivedex.Attendance.data.model.AdminBranchUpsertRequest
import com.brivedex.Attendance.data.model.AdminClassEmployeeOption
import com.brivedex.Attendance.data.model.AdminClassEntryCreateRequest
import com.brivedex.Attendance.data.model.AdminClassEntryDecisionRequest
import com.brivedex.Attendance.data.model.AdminClassEntryDecisionResponse
import com.brivedex.Attendance.data.model.AdminClassEntryList
import com.brivedex.Attendance.data.model.AdminEmployeeRosterResponse
import com.brivedex.Attendance.data.model.AdminGenerateSalaryDto
import com.brivedex.Attendance.data.model.AdminHolidayListResponse
import com.brivedex.Attendance.data.model.AdminHolidaySaveResponse
import com.brivedex.Attendance.data.model.AdminHolidayUpsertRequest
import com.brivedex.Attendance.data.model.AdminManualAttendanceDayResponse
import com.brivedex.Attendance.data.model.AdminManualAttendanceDaySaveRequest
import com.brivedex.Attendance.data.model.AdminManualAttendancePunchRequest
import com.brivedex.Attendance.data.model.AdminManualAttendancePunchResponse
import com.brivedex.Attendance.data.model.AdminMarkSalaryPaidDto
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
import com.brivedex.Attendance.data.model.AttendanceApiResponse
import com.brivedex.Attendance.data.model.AttendanceRecordModel
import com.brivedex.Attendance.data.model.BranchAlarmListResponse
import com.brivedex.Attendance.data.model.BranchAlarmSaveResponse
import com.brivedex.Attendance.data.model.BranchAlarmUpsertRequest
import com.brivedex.Attendance.data.model.BranchEmployee
import com.brivedex.Attendance.data.model.BranchEmployeeStatus
import com.brivedex.Attendance.data.model.BranchOfficeNetworkSettings
import com.brivedex.Attendance.data.model.BranchOfficeRouterRequest
import com.brivedex.Attendance.data.model.BranchOption
import com.brivedex.Attendance.data.model.BranchWiseCurrentStatus
import com.brivedex.Attendance.data.model.BulkApproveRequest
import com.brivedex.Attendance.data.model.BulkAttendanceDecisionResponse
import com.brivedex.Attendance.data.model.ChangePasswordRequest
import com.brivedex.Attendance.data.model.ClassEntryMonth
import com.brivedex.Attendance.data.model.ClassEntrySaveResponse
import com.brivedex.Attendance.data.model.ClassEntrySubmitRequest
import com.brivedex.Attendance.data.model.CreateAccountRequest
import com.brivedex.Attendance.data.model.CreateEmployeeRequest
import com.brivedex.Attendance.data.model.DeleteEmployeeRequest
import com.brivedex.Attendance.data.model.EmployeeApiResponse
import com.brivedex.Attendance.data.model.EmployeeDetail
import com.brivedex.Attendance.data.model.EmployeeItem
import com.brivedex.Attendance.data.model.KioskEmployee
import com.brivedex.Attendance.data.model.LiveTrackingPolicyUpdateRequest
import com.brivedex.Attendance.data.model.LoginRequest
import com.brivedex.Attendance.data.model.MessageResponse
import com.brivedex.Attendance.data.model.MyApprovalRequest
import com.brivedex.Attendance.data.model.PayrollSetupFixRequest
import com.brivedex.Attendance.data.model.PayrollSetupFixResponse
import com.brivedex.Attendance.data.model.PayrollSetupIssueList
import com.brivedex.Attendance.data.model.PendingApprovalRequest
import com.brivedex.Attendance.data.model.RejectedSalaryEditModel
import com.brivedex.Attendance.data.model.ResetPasswordRequest
import com.brivedex.Attendance.data.model.SalaryAdminActionDto
import com.brivedex.Attendance.data.model.SalaryApprovalRequestDto
import com.brivedex.Attendance.data.model.SalaryCreateRequestDto
import com.brivedex.Attendance.data.model.SalaryEmpMarkPaidDto
import com.brivedex.Attendance.data.model.SalaryPageResponse
import com.brivedex.Attendance.data.model.SalaryPreview
import com.brivedex.Attendance.data.model.SalaryResubmitRejectedRequestDto
import com.brivedex.Attendance.data.model.SalarySlipModel
import com.brivedex.Attendance.data.model.SalarySubmitRequestDto
import com.brivedex.Attendance.data.model.ScheduleOption
import com.brivedex.Attendance.data.model.SetActiveRequest
import com.brivedex.Attendance.data.model.UpdateBranchOfficeNetworkRequest
import com.brivedex.Attendance.data.model.UpdateEmployeeRequest

import kotlinx.serialization.json.JsonObject

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every function here is suspend and returns a Retrofit Response wrapper. A non-2xx status
 * therefore arrives as a Response whose isSuccessful is false, not as an exception, while
 * transport failures such as IOException are thrown to the caller. All paths start with "api/" and
 * have no leading slash, so Retrofit resolves them against the base URL's own path.
 */
interface AttendanceApiService {
    /**
     * empId is a String placed into the path and URL-encoded by Retrofit. The whole list of slips
     * comes back in one response.
     */
    @GET("api/SalaryApi/GetMySalaries/{empId}")
    suspend fun getMySalaries(@Path("empId") empId: String): Response<List<SalarySlipModel>>

    /**
     * Admin variant of the salary preview: it needs an employeeId as well as the month.
     * getSalaryPreview further down takes only the month. The month string is sent exactly as
     * given; its format is not checked here.
     */
    @GET("api/SalaryApi/GetAdminSalaryPreview")
    suspend fun getAdminSalaryPreview(
        @Query("employeeId") employeeId: Long,
        @Query("month") month: String
    ): Response<SalaryPreview>

    /**
     * salaryId is a Long path segment; the rejected salary comes back as RejectedSalaryEditModel
     * rather than SalarySlipModel.
     */
    @GET("api/SalaryApi/GetRejectedSalaryForEdit/{salaryId}")
    suspend fun getRejectedSalaryForEdit(@Path("salaryId") salaryId: Long): Response<RejectedSalaryEditModel>

    @GET("api/SalaryApi/DownloadSlip/{salaryId}")
    suspend fun downloadSalarySlip(@Path("salaryId") salaryId: Long): Response<ResponseBody>
    /**
     * Same String empId path style as getMySalaries; returns the employee's own approval requests.
     */
    @GET("api/AccountApi/GetMyRequests/{empId}")
    suspend fun getMyRequests(@Path("empId") empId: String): Response<List<MyApprovalRequest>>

    /**
     * The caller passes its current version code as an Int query parameter, and the reply is
     * parsed into AndroidAppVersionResponse.
     */
    @GET("api/app/android-version")
    suspend fun getAndroidAppVersion(@Query("currentVersionCode") currentVersionCode: Int): Response<AndroidAppVersionResponse>

    // Get available branches and schedules
    @GET("api/EmployeeApi/GetBranches")
    suspend fun getBranches(): Response<List<BranchOption>>

    /**
     * branchId is an Int here, while employee ids elsewhere in this interface are Long.
     */
    @GET("api/AccountApi/GetBranchEmployees/{branchId}")
    suspend fun getBranchEmployees(@Path("branchId") branchId: Int): Response<List<BranchEmployee>>

    /**
     * Both branchId and date are required query parameters. The date string is passed through
     * unchanged, so the caller is responsible for its format.
     */
    @GET("api/AccountApi/GetAttenlistListCurrentDate")
    suspend fun getBranchEmployeeStatus(
        @Query("branchId") branchId: Int,
        @Query("date") date: String,
    ): Response<List<BranchEmployeeStatus>>

    /**
     * Both values go into the path in this order, so a requestType containing a slash or space is
     * percent-encoded by Retrofit rather than splitting the path.
     */
    @GET("api/AccountApi/GetNoteSuggestions/{empId}/{requestType}")
    suspend fun getNoteSuggestions(
        @Path("empId") empId: String,
        @Path("requestType") requestType: String,
    ): Response<List<String>>

    /**
     * Takes no parameters and returns every schedule option the endpoint offers.
     */
    @GET("api/EmployeeApi/GetSchedules")
    suspend fun getSchedules(): Response<List<ScheduleOption>>

    /**
     * companyId is a String path segment here, whereas getAllSalaries and getSalaryPage send
     * companyId as an Int query parameter.
     */
    @GET("api/AccountApi/GetPendingApprovals/{companyId}")
    suspend fun getPendingApprovals(@Path("companyId") companyId: String): Response<List<PendingApprovalRequest>>

    /**
     * Mixes a path segment (companyId) with a required date query parameter.
     */
    @GET("api/AccountApi/GetBranchListWithCurrenctStatusByCompanyId/{companyId}")
    suspend fun getBranchWiseStatus(
        @Path("companyId") companyId: String,
        @Query("date") date: String,
    ): Response<List<BranchWiseCurrentStatus>>

    // Employee Management
    @GET("api/EmployeeApi/GetEmployees")
    suspend fun getEmployees(): Response<List<EmployeeItem>>

    /**
     * id is a Long path segment and the reply is a single EmployeeDetail.
     */
    @GET("api/EmployeeApi/GetEmployeeDetail/{id}")
    suspend fun getEmployeeDetail(@Path("id") id: Long): Response<EmployeeDetail>

    /**
     * Lists kiosk employees for one branch, with branchId sent as a query parameter rather than in
     * the path.
     */
    @GET("api/v2/kiosk/employees")
    suspend fun getKioskEmployees(@Query("branchId") branchId: Int): Response<List<KioskEmployee>>

    /**
     * The selfie part is a ready-made MultipartBody.Part, so it carries its own form name and
     * filename. metadata is a RequestBody sent under the fixed part name "metadata". It returns
     * the same MobilePunchResponse as the mobile punch calls.
     */
    @Multipart
    @POST("api/v2/kiosk/punch")
    suspend fun kioskPunch(
        @Part selfie: okhttp3.MultipartBody.Part,
        @Part("metadata") metadata: okhttp3.RequestBody,
    ): Response<MobilePunchResponse>

    /**
     * This call and the next five employee calls send a JSON body and share EmployeeApiResponse,
     * so callers can handle their results the same way.
     */
    @POST("api/EmployeeApi/CreateEmployee")
    suspend fun createEmployee(@Body request: CreateEmployeeRequest): Response<EmployeeApiResponse>

    /**
     * Uses a separate request type and endpoint from createEmployee.
     */
    @POST("api/EmployeeApi/CreateAccount")
    suspend fun createEmployeeAccount(@Body request: CreateAccountRequest): Response<EmployeeApiResponse>

    /**
     * This is the only employee call that uses PUT; the others in this group use POST.
     */
    @PUT("api/EmployeeApi/UpdateEmployee")
    suspend fun updateEmployee(@Body request: UpdateEmployeeRequest): Response<EmployeeApiResponse>

    /**
     * The activation change travels in the SetActiveRequest body rather than in the URL.
     */
    @POST("api/EmployeeApi/SetEmployeeActive")
    suspend fun setEmployeeActive(@Body request: SetActiveRequest): Response<EmployeeApiResponse>

    /**
     * The delete is a POST with a DeleteEmployeeRequest body, not an HTTP DELETE.
     */
    @POST("api/EmployeeApi/PermanentDelete")
    suspend fun permanentDeleteEmployee(@Body request: DeleteEmployeeRequest): Response<EmployeeApiResponse>

    /**
     * Password reset for an employee also goes through a POST body and returns
     * EmployeeApiResponse.
     */
    @POST("api/EmployeeApi/ResetPassword")
    suspend fun resetEmployeePassword(@Body request: ResetPasswordRequest): Response<EmployeeApiResponse>

    @Multipart
    @POST("api/EmployeeApi/{id}/photo")
    suspend fun uploadEmployeePhoto(
        @Path("id") id: Long,
        @Part photo: MultipartBody.Part
    ): Response<EmployeeApiResponse>

    /**
     * Uses the same path as uploadEmployeePhoto; only the HTTP method tells the two calls apart.
     */
    @DELETE("api/EmployeeApi/{id}/photo")
    suspend fun deleteEmployeePhoto(@Path("id") id: Long): Response<EmployeeApiResponse>

    // 1. Login
    @POST("api/AccountApi/login")
    suspend fun login(@Body loginRequest: LoginRequest): Response<JsonObject>

    /**
     * The reply is an untyped JsonObject, so callers read its fields by key; a renamed server
     * field shows up there, not here.
     */
    @POST("api/AccountApi/refresh")
    suspend fun refresh(@Body request: RefreshTokenRequest): Response<JsonObject>

    /**
     * Takes the same RefreshTokenRequest type as refresh and also returns a JsonObject.
     */
    @POST("api/AccountApi/logout")
    suspend fun logout(@Body request: RefreshTokenRequest): Response<JsonObject>

    // 2. Change Password
    @POST("api/AccountApi/changepassword")
    suspend fun changePassword(
        @Body request: ChangePasswordRequest
    ): Response<MessageResponse>

    // 3. Get Attendance Grouped — with auth header for mobile
    @GET("api/AccountApi/attendancegrouped")
    suspend fun getAttendanceGrouped(
        @Header("Authorization") bearerToken: String,
        @Query("id") empId: String,
        @Query("curyear") year: Int,
        @Query("curMonth") month: Int,
        @Query("isApi") isApi: Boolean = true
    ): Response<AttendanceApiResponse>

    /**
     * Hits the same endpoint with the same query names and default as getAttendanceGrouped but
     * returns the unparsed body. A change to the path or query names has to be made in both
     * functions. The header value is sent exactly as given.
     */
    @GET("api/AccountApi/attendancegrouped")
    suspend fun getAttendanceGroupedRaw(
        @Header("Authorization") bearerToken: String,
        @Query("id") empId: String,
        @Query("curyear") year: Int,
        @Query("curMonth") month: Int,
        @Query("isApi") isApi: Boolean = true
    ): Response<ResponseBody>

    // 4. Approval Request
    @POST("api/accountapi/requestapproval")
    suspend fun requestApproval(@Body approvalRequest: ApprovalRequest): Response<okhttp3.ResponseBody>

    // 5. Get Attendance List
    @GET("api/AccountApi/mobileattenlistbyemp")
    suspend fun getAttendanceList(
        @Query("id") userId: String,
        @Query("curyear") year: Int,
        @Query("curMonth") month: Int
    ): Response<List<AttendanceRecordModel>>

    // 6. Mobile Punch v1
    @POST("api/accountapi/mobilepunchv1")
    suspend fun mobilePunch(@Body punchRequest: MobilePunchRequest): Response<MobilePunchResponse>

    // 7. Mobile Punch v2, multipart with selfie and metadata
    @Multipart
    @POST("api/v2/attendance/punch")
    suspend fun mobilePunchV2(
        @Part selfie: MultipartBody.Part,
        @Part("metadata") metadata: RequestBody,
    ): Response<MobilePunchResponse>

    // 8. Punch status by client punch id
    @GET("api/v2/attendance/punch-status/{clientPunchId}")
    suspend fun getPunchStatus(@Path("clientPunchId") clientPunchId: String): Response<MobilePunchResponse>

    /**
     * Takes no parameters; the reply is parsed into PendingLateReasonResponse.
     */
    @GET("api/v2/attendance/pending-late-reason")
    suspend fun getPendingLateReason(): Response<PendingLateReasonResponse>

    /**
     * The v2 path. submitLateReason below posts the same LateReasonRequest type to a different
     * path.
     */
    @POST("api/v2/attendance/late-reason")
    suspend fun submitLateReasonV2(@Body request: LateReasonRequest): Response<MessageResponse>

    /**
     * Older path for the same LateReasonRequest; both variants return MessageResponse.
     */
    @POST("api/accountapi/late-reason")
    suspend fun submitLateReason(@Body request: LateReasonRequest): Response<MessageResponse>

    /**
     * q is required. Kotlin callers that omit limit send limit=5.
     */
    @GET("api/AccountApi/late-reason-suggestions")
    suspend fun getLateReasonSuggestions(
        @Query("q") query: String,
        @Query("limit") limit: Int = 5,
    ): Response<List<String>>

    /**
     * date is a required query string, passed through unchanged.
     */
    @GET("api/AccountApi/mobile/reminder-context")
    suspend fun getAttendanceReminderContext(@Query("date") date: String): Response<AttendanceReminderContext>

    /**
     * Returns the selfie as a raw body that is fully buffered in memory. attendanceId is a Long
     * path segment.
     */
    @GET("api/accountapi/attendance/{attendanceId}/selfie")
    suspend fun getAttendanceSelfie(@Path("attendanceId") attendanceId: Long): Response<ResponseBody>

    /**
     * Takes no arguments; the reply is parsed into LiveTrackingPolicyResponse.
     */
    @GET("api/AccountApi/live-tracking/policy")
    suspend fun getLiveTrackingPolicy(): Response<LiveTrackingPolicyResponse>

    /**
     * Sends several location points in one request. updateLiveLocation below sends a single point,
     * and each has its own response type.
     */
    @POST("api/AccountApi/live-tracking/location-batch")
    suspend fun updateLiveLocationBatch(@Body request: LiveLocationBatchRequest): Response<LiveLocationBatchResponse>

    /**
     * Single-point counterpart of updateLiveLocationBatch.
     */
    @POST("api/AccountApi/live-tracking/location")
    suspend fun updateLiveLocation(@Body request: LiveLocationPointRequest): Response<LiveLocationUpdateResponse>

    /**
     * Heartbeat and presence both return LiveTrackingDirectiveResponse, so the caller can handle
     * either reply with the same code.
     */
    @POST("api/AccountApi/live-tracking/heartbeat")
    suspend fun updateLiveTrackingHeartbeat(@Body request: LiveTrackingHeartbeatRequest): Response<LiveTrackingDirectiveResponse>

    /**
     * Same response type as the heartbeat, but it posts a LiveTrackingPresenceRequest body.
     */
    @POST("api/AccountApi/live-tracking/presence")
    suspend fun updateLiveTrackingPresence(@Body request: LiveTrackingPresenceRequest): Response<LiveTrackingDirectiveResponse>

    /**
     * Admin call that writes the tracking policy for the employee in the path, with the new policy
     * in the body.
     */
    @POST("api/AccountApi/admin/employees/{employeeId}/live-tracking")
    suspend fun setEmployeeLiveTracking(
        @Path("employeeId") employeeId: Long,
        @Body request: LiveTrackingPolicyUpdateRequest,
    ): Response<EmployeeApiResponse>

    @GET("api/AccountApi/admin/live-tracking/employee/{employeeId}/history")
    suspend fun getEmployeeLiveTrackingHistory(
        @Path("employeeId") employeeId: Long,
        @Query("from") fromUtc: String? = null,
        @Query("to") toUtc: String? = null,
        @Query("afterId") afterId: Long? = null,
    ): Response<LiveLocationHistoryResponse>

    /**
     * GET with no parameters; the result is parsed into OfficeIpResponse.
     */
    @GET("api/AccountApi/office-network-settings")
    suspend fun getOfficeIp(): Response<OfficeIpResponse>

    /**
     * Posts an OfficeNetworkVerifyRequest and returns a typed verification result.
     */
    @POST("api/AccountApi/office-network/verify")
    suspend fun verifyOfficeNetwork(@Body request: OfficeNetworkVerifyRequest): Response<OfficeNetworkVerifyResponse>

    /**
     * Each filter is optional and is left out of the URL when null, so the filters can be combined
     * freely.
     */
    @GET("api/AccountApi/admin/holidays")
    suspend fun getAdminHolidays(
        @Query("search") search: String? = null,
        @Query("branchId") branchId: Int? = null,
        @Query("year") year: Int? = null,
    ): Response<AdminHolidayListResponse>

    /**
     * Create uses POST to the collection path. Update below uses PUT with the id in the path, and
     * both take the same upsert body.
     */
    @POST("api/AccountApi/admin/holidays")
    suspend fun createAdminHoliday(@Body request: AdminHolidayUpsertRequest): Response<AdminHolidaySaveResponse>

    /**
     * holidayId is a Long path segment; the body type is shared with createAdminHoliday.
     */
    @PUT("api/AccountApi/admin/holidays/{holidayId}")
    suspend fun updateAdminHoliday(
        @Path("holidayId") holidayId: Long,
        @Body request: AdminHolidayUpsertRequest,
    ): Response<AdminHolidaySaveResponse>

    /**
     * expectedVersion is sent only when non-null. The same pattern appears on deleteAdminBranch
     * and deleteAdminBranchAlarm.
     */
    @DELETE("api/AccountApi/admin/holidays/{holidayId}")
    suspend fun deleteAdminHoliday(
        @Path("holidayId") holidayId: Long,
        @Query("expectedVersion") expectedVersion: String? = null,
    ): Response<AdminHolidaySaveResponse>

    /**
     * search, type and usage are all optional and are each left out when null.
     */
    @GET("api/AccountApi/admin/schedules")
    suspend fun getAdminSchedules(
        @Query("search") search: String? = null,
        @Query("type") type: String? = null,
        @Query("usage") usage: String? = null,
    ): Response<AdminScheduleListResponse>

    /**
     * POST to the collection path with the shared AdminScheduleUpsertRequest body.
     */
    @POST("api/AccountApi/admin/schedules")
    suspend fun createAdminSchedule(@Body request: AdminScheduleUpsertRequest): Response<AdminScheduleSaveResponse>

    /**
     * PUT to the schedule's own path, reusing the create body type.
     */
    @PUT("api/AccountApi/admin/schedules/{scheduleId}")
    suspend fun updateAdminSchedule(
        @Path("scheduleId") scheduleId: Long,
        @Body request: AdminScheduleUpsertRequest,
    ): Response<AdminScheduleSaveResponse>

    /**
     * Unlike the holiday, branch and alarm deletes, this one takes no expectedVersion parameter.
     */
    @DELETE("api/AccountApi/admin/schedules/{scheduleId}")
    suspend fun deleteAdminSchedule(@Path("scheduleId") scheduleId: Long): Response<AdminScheduleSaveResponse>

    /**
     * effectiveDate is optional; when it is null the request carries only the employeeId path.
     */
    @GET("api/AccountApi/admin/employees/{employeeId}/schedule-roster")
    suspend fun getAdminEmployeeRoster(
        @Path("employeeId") employeeId: Long,
        @Query("effectiveDate") effectiveDate: String? = null,
    ): Response<AdminEmployeeRosterResponse>

    /**
     * Saves to the same path that getAdminEmployeeRoster reads, using POST with an
     * AdminRosterSaveRequest body.
     */
    @POST("api/AccountApi/admin/employees/{employeeId}/schedule-roster")
    suspend fun saveAdminEmployeeRoster(
        @Path("employeeId") employeeId: Long,
        @Body request: AdminRosterSaveRequest,
    ): Response<AdminRosterSaveResponse>

    /**
     * Both query parameters are required; the date string is passed through unchanged.
     */
    @GET("api/AccountApi/admin/manual-attendance-day")
    suspend fun getAdminManualAttendanceDay(
        @Query("employeeId") employeeId: Long,
        @Query("date") date: String,
    ): Response<AdminManualAttendanceDayResponse>

    /**
     * PUT to the same path as the GET above, with the ids carried in the body. It returns the same
     * AdminManualAttendanceDayResponse type.
     */
    @PUT("api/AccountApi/admin/manual-attendance-day")
    suspend fun saveAdminManualAttendanceDay(@Body request: AdminManualAttendanceDaySaveRequest): Response<AdminManualAttendanceDayResponse>

    /**
     * Adds one punch through the separate manual-attendance-punch path and returns its own
     * response type.
     */
    @POST("api/AccountApi/admin/manual-attendance-punch")
    suspend fun createAdminManualAttendancePunch(@Body request: AdminManualAttendancePunchRequest): Response<AdminManualAttendancePunchResponse>

    /**
     * month is required here, while the admin listing treats month as optional.
     */
    @GET("api/ClassEntryApi/my-classes")
    suspend fun getMyClassEntries(@Query("month") month: String): Response<ClassEntryMonth>

    /**
     * POSTs to the same my-classes path that getMyClassEntries reads.
     */
    @POST("api/ClassEntryApi/my-classes")
    suspend fun submitClassEntry(@Body request: ClassEntrySubmitRequest): Response<ClassEntrySaveResponse>

    /**
     * DELETE on my-classes with a Long id and a MessageResponse reply.
     */
    @DELETE("api/ClassEntryApi/my-classes/{id}")
    suspend fun deleteClassEntry(@Path("id") id: Long): Response<MessageResponse>

    /**
     * Every filter is optional and is left out when null.
     */
    @GET("api/ClassEntryApi/admin/class-entries")
    suspend fun getAdminClassEntries(
        @Query("status") status: String? = null,
        @Query("month") month: String? = null,
        @Query("employeeId") employeeId: Long? = null,
        @Query("search") search: String? = null,
    ): Response<AdminClassEntryList>

    /**
     * Decisions go in one request body and come back in a single AdminClassEntryDecisionResponse.
     */
    @POST("api/ClassEntryApi/admin/class-entries/decision")
    suspend fun decideClassEntries(@Body request: AdminClassEntryDecisionRequest): Response<AdminClassEntryDecisionResponse>

    /**
     * Takes no parameters and returns a plain list of employee options.
     */
    @GET("api/ClassEntryApi/admin/class-employees")
    suspend fun getAdminClassEmployees(): Response<List<AdminClassEmployeeOption>>

    /**
     * Admin creation returns ClassEntrySaveResponse, the same type as the employee's own
     * submitClassEntry.
     */
    @POST("api/ClassEntryApi/admin/class-entries")
    suspend fun createApprovedClassEntry(@Body request: AdminClassEntryCreateRequest): Response<ClassEntrySaveResponse>

    /**
     * search is left out of the URL when null.
     */
    @GET("api/AccountApi/admin/branches")
    suspend fun getAdminBranches(@Query("search") search: String? = null): Response<AdminBranchListResponse>

    /**
     * Create uses POST with AdminBranchUpsertRequest; updateAdminBranch reuses that body type.
     */
    @POST("api/AccountApi/admin/branches")
    suspend fun createAdminBranch(@Body request: AdminBranchUpsertRequest): Response<AdminBranchSaveResponse>

    /**
     * branchId is an Int path segment, matching the other branch calls.
     */
    @PUT("api/AccountApi/admin/branches/{branchId}")
    suspend fun updateAdminBranch(
        @Path("branchId") branchId: Int,
        @Body request: AdminBranchUpsertRequest,
    ): Response<AdminBranchSaveResponse>

    /**
     * Uses POST, not PUT, on the same path that getBranchOfficeNetwork reads.
     */
    @POST("api/AccountApi/branches/{branchId}/office-network")
    suspend fun updateBranchOfficeNetwork(@Path("branchId") branchId: Int, @Body request: UpdateBranchOfficeNetworkRequest): Response<MessageResponse>

    /**
     * Typed read of a branch's office network settings.
     */
    @GET("api/AccountApi/branches/{branchId}/office-network")
    suspend fun getBranchOfficeNetwork(@Path("branchId") branchId: Int): Response<BranchOfficeNetworkSettings>

    /**
     * POSTs a router to the branch's office-routers collection and returns a MessageResponse.
     */
    @POST("api/AccountApi/branches/{branchId}/office-routers")
    suspend fun saveBranchOfficeRouter(
        @Path("branchId") branchId: Int,
        @Body request: BranchOfficeRouterRequest,
    ): Response<MessageResponse>

    /**
     * Disabling is a POST to a "/disable" sub-path, not an HTTP DELETE. Both ids are Int path
     * segments.
     */
    @POST("api/AccountApi/branches/{branchId}/office-routers/{routerId}/disable")
    suspend fun disableBranchOfficeRouter(
        @Path("branchId") branchId: Int,
        @Path("routerId") routerId: Int,
    ): Response<MessageResponse>

    /**
     * Uses the same optional expectedVersion query as the holiday and alarm deletes.
     */
    @DELETE("api/AccountApi/admin/branches/{branchId}")
    suspend fun deleteAdminBranch(
        @Path("branchId") branchId: Int,
        @Query("expectedVersion") expectedVersion: String? = null,
    ): Response<AdminBranchSaveResponse>

    /**
     * branchId is required, so alarms are always listed one branch at a time.
     */
    @GET("api/AccountApi/admin/branch-alarms")
    suspend fun getAdminBranchAlarms(@Query("branchId") branchId: Int): Response<BranchAlarmListResponse>

    /**
     * Creates with BranchAlarmUpsertRequest; the update below reuses that body type.
     */
    @POST("api/AccountApi/admin/branch-alarms")
    suspend fun createAdminBranchAlarm(@Body request: BranchAlarmUpsertRequest): Response<BranchAlarmSaveResponse>

    /**
     * alarmId is a Long path segment, unlike the Int branchId.
     */
    @PUT("api/AccountApi/admin/branch-alarms/{alarmId}")
    suspend fun updateAdminBranchAlarm(
        @Path("alarmId") alarmId: Long,
        @Body request: BranchAlarmUpsertRequest,
    ): Response<BranchAlarmSaveResponse>

    /**
     * expectedVersion is sent only when non-null.
     */
    @DELETE("api/AccountApi/admin/branch-alarms/{alarmId}")
    suspend fun deleteAdminBranchAlarm(
        @Path("alarmId") alarmId: Long,
        @Query("expectedVersion") expectedVersion: String? = null,
    ): Response<BranchAlarmSaveResponse>

    /**
     * Posts a review request and returns a list of AttendanceAiSuggestion values.
     */
    @POST("api/AccountApi/admin/attendance-approvals/ai-review")
    suspend fun reviewAttendanceWithAi(@Body request: AttendanceAiReviewRequest): Response<List<AttendanceAiSuggestion>>

    /**
     * Bulk approval through the AI path, with its own request and response types.
     */
    @POST("api/AccountApi/admin/attendance-approvals/ai-approve")
    suspend fun approveAttendanceWithAi(@Body request: AttendanceAiBulkApproveRequest): Response<AttendanceAiBulkApproveResponse>

    /**
     * POST with no request body; the result is parsed into AttendanceAiTrainingResult.
     */
    @POST("api/AccountApi/admin/attendance-approvals/ai-train")
    suspend fun trainAttendanceAiModel(): Response<AttendanceAiTrainingResult>

    /**
     * Takes no parameters and returns a PayrollSetupIssueList.
     */
    @GET("api/PayrollSetupApi/issues")
    suspend fun getPayrollSetupIssues(): Response<PayrollSetupIssueList>

    /**
     * Posts a PayrollSetupFixRequest and returns a typed PayrollSetupFixResponse.
     */
    @POST("api/PayrollSetupApi/fix")
    suspend fun fixPayrollSetup(@Body request: PayrollSetupFixRequest): Response<PayrollSetupFixResponse>

    /**
     * Response<Unit> discards any body, so callers can only judge the result by status code.
     * bulkApproveAttendance below returns a typed result instead.
     */
    @POST("api/AccountApi/ApproveAttendance")
    suspend fun approveAttendance(@Body request: ApproveAttendanceRequest): Response<Unit>

    /**
     * Sends many decisions in one body and returns a BulkAttendanceDecisionResponse.
     */
    @POST("api/AccountApi/BulkApproveAttendance")
    suspend fun bulkApproveAttendance(@Body dto: BulkApproveRequest): Response<BulkAttendanceDecisionResponse>

    /**
     * This call and the salary POSTs after it return Response<Unit>, so the only outcome the
     * caller sees is the HTTP status and headers.
     */
    @POST("api/SalaryApi/CreateRequest")
    suspend fun createSalaryRequest(@Body dto: SalaryCreateRequestDto): Response<Unit>

    /**
     * Employee-side preview keyed only by month; compare with getAdminSalaryPreview.
     */
    @GET("api/SalaryApi/GetSalaryPreview")
    suspend fun getSalaryPreview(@Query("month") month: String): Response<SalaryPreview>

    /**
     * Status-only result, like the other salary POSTs.
     */
    @POST("api/SalaryApi/SubmitSalaryRequest")
    suspend fun submitSalaryRequest(@Body dto: SalarySubmitRequestDto): Response<Unit>

    /**
     * Takes its own SalaryResubmitRejectedRequestDto type rather than reusing
     * SalarySubmitRequestDto.
     */
    @POST("api/SalaryApi/ResubmitRejectedSalary")
    suspend fun resubmitRejectedSalary(@Body dto: SalaryResubmitRejectedRequestDto): Response<Unit>

    /**
     * Body is a SalaryApprovalRequestDto; the result is status only.
     */
    @POST("api/SalaryApi/RequestApproval")
    suspend fun requestSalaryApproval(@Body dto: SalaryApprovalRequestDto): Response<Unit>

    /**
     * Employee-side mark-paid; adminMarkSalaryPaid below uses a different DTO and path.
     */
    @POST("api/SalaryApi/EmpMarkAsPaid")
    suspend fun empMarkSalaryAsPaid(@Body dto: SalaryEmpMarkPaidDto): Response<Unit>

    /**
     * Admin-side mark-paid; the result is status only.
     */
    @POST("api/SalaryApi/AdminMarkPaid")
    suspend fun adminMarkSalaryPaid(@Body dto: AdminMarkSalaryPaidDto): Response<Unit>

    /**
     * Posts an AdminGenerateSalaryDto and gets back status only.
     */
    @POST("api/SalaryApi/AdminGenerateSalary")
    suspend fun adminGenerateSalary(@Body dto: AdminGenerateSalaryDto): Response<Unit>

    /**
     * companyId is an Int query parameter, and the full list comes back unpaged.
     */
    @GET("api/SalaryApi/GetAllSalaries")
    suspend fun getAllSalaries(@Query("companyId") companyId: Int): Response<List<SalarySlipModel>>

    /**
     * companyId and page are required. Each remaining filter is left out when null, so a plain
     * call such as getSalaryPage(1, 0) sends only those two parameters.
     */
    @GET("api/SalaryApi/GetSalaryPage")
    suspend fun getSalaryPage(
        @Query("companyId") companyId: Int,
        @Query("page") page: Int,
        @Query("search") search: String? = null,
        @Query("status") status: String? = null,
        @Query("month") month: String? = null,
        @Query("branchId") branchId: Int? = null,
        @Query("employeeId") employeeId: Long? = null
    ): Response<SalaryPageResponse>

    /**
     * Posts a SalaryAdminActionDto; as with the other salary POSTs, only the status shows the
     * outcome.
     */
    @POST("api/SalaryApi/AdminAction")
    suspend fun adminSalaryAction(@Body dto: SalaryAdminActionDto): Response<Unit>

}
