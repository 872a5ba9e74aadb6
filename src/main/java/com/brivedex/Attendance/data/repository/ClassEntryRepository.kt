/*
 * Wraps each class-entry endpoint of AttendanceApiService in safeApiCall, so callers get a
 * NetworkResult instead of making the raw call. Employee-side methods fetch a month's entries,
 * submit new ones and delete them by id. Admin-side methods list entries for review, list
 * employees, create entries directly as approved and send decisions. No state is kept beyond the
 * injected service, so calls can be made in any order.
 */
package com.brivedex.Attendance.data.repository

import com.brivedex.Attendance.data.model.AdminClassEmployeeOption
import com.brivedex.Attendance.data.model.AdminClassEntryCreateRequest
import com.brivedex.Attendance.data.model.AdminClassEntryDecisionRequest
import com.brivedex.Attendance.data.model.AdminClassEntryDecisionResponse
import com.brivedex.Attendance.data.model.AdminClassEntryList
import com.brivedex.Attendance.data.model.ClassEntryMonth
import com.brivedex.Attendance.data.model.ClassEntrySaveResponse
import com.brivedex.Attendance.data.model.ClassEntrySubmitRequest
import com.brivedex.Attendance.data.model.MessageResponse
import com.brivedex.Attendance.data.remote.AttendanceApiService
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.remote.safeApiCall

class ClassEntryRepository(private val apiService: AttendanceApiService) {

    /**
     * The month string is passed to the service unchanged.
     */
    suspend fun getMyClasses(month: String): NetworkResult<ClassEntryMonth> =
        safeApiCall { apiService.getMyClassEntries(month) }

    suspend fun submitClass(request: ClassEntrySubmitRequest): NetworkResult<ClassEntrySaveResponse> =
        safeApiCall { apiService.submitClassEntry(request) }

    suspend fun deleteClass(entryId: Long): NetworkResult<MessageResponse> =
        safeApiCall { apiService.deleteClassEntry(entryId) }

    /**
     * Status defaults to "PENDING", so a call with no arguments asks for pending entries only;
     * null month, employee or search values go to the service as given.
     */
    suspend fun getEntriesForReview(
        status: String = "PENDING",
        month: String? = null,
        employeeId: Long? = null,
        search: String? = null
    ): NetworkResult<AdminClassEntryList> =
        safeApiCall { apiService.getAdminClassEntries(status, month, employeeId, search) }

    suspend fun getAdminClassEmployees(): NetworkResult<List<AdminClassEmployeeOption>> =
        safeApiCall { apiService.getAdminClassEmployees() }

    suspend fun createApprovedClassEntry(request: AdminClassEntryCreateRequest): NetworkResult<ClassEntrySaveResponse> =
        safeApiCall { apiService.createApprovedClassEntry(request) }

    /**
     * One decision applies to every id in entryIds, and entryVersions maps an entry id to a
     * version string, empty by default. All arguments are packed into a single
     * AdminClassEntryDecisionRequest in constructor order.
     */
    suspend fun decide(
        entryIds: List<Long>,
        decision: String,
        adminNote: String? = null,
        overrideClassCount: Int? = null,
        entryVersions: Map<Long, String> = emptyMap()
    ): NetworkResult<AdminClassEntryDecisionResponse> =
        safeApiCall {
            apiService.decideClassEntries(
                AdminClassEntryDecisionRequest(entryIds, decision, adminNote, overrideClassCount, entryVersions)
            )
        }
}
