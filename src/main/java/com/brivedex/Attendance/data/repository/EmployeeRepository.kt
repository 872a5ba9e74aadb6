/*
 * Wraps each employee-management call on AttendanceApiService in safeApiCall, so callers get that
 * wrapper's result instead of the raw service response. Most methods pass their arguments straight
 * through, while a few first build a request object or a multipart upload part.
 */
package com.brivedex.Attendance.data.repository

import com.brivedex.Attendance.data.model.CreateAccountRequest
import com.brivedex.Attendance.data.model.CreateEmployeeRequest
import com.brivedex.Attendance.data.model.DeleteEmployeeRequest
import com.brivedex.Attendance.data.model.EmployeeApiResponse
import com.brivedex.Attendance.data.model.LiveTrackingPolicyUpdateRequest
import com.brivedex.Attendance.data.model.ResetPasswordRequest
import com.brivedex.Attendance.data.model.SetActiveRequest
import com.brivedex.Attendance.data.model.UpdateEmployeeRequest
import com.brivedex.Attendance.data.remote.AttendanceApiService
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.remote.safeApiCall
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Holds no state besides the injected service, so it can be shared across callers.
 */
class EmployeeRepository(private val apiService: AttendanceApiService) {

    suspend fun getBranches() = safeApiCall { apiService.getBranches() }

    suspend fun getSchedules() = safeApiCall { apiService.getSchedules() }

    suspend fun getEmployees() = safeApiCall { apiService.getEmployees() }

    suspend fun getEmployeeDetail(id: Long) = safeApiCall { apiService.getEmployeeDetail(id) }

    suspend fun createEmployee(request: CreateEmployeeRequest) = safeApiCall { apiService.createEmployee(request) }

    suspend fun updateEmployee(request: UpdateEmployeeRequest) = safeApiCall { apiService.updateEmployee(request) }

    /**
     * The id and flag travel together in one SetActiveRequest body.
     */
    suspend fun setEmployeeActive(employeeId: Long, isActive: Boolean) = safeApiCall {
        apiService.setEmployeeActive(SetActiveRequest(employeeId, isActive))
    }

    /**
     * The id is passed to the service separately, and the request object carries only the flag.
     */
    suspend fun setEmployeeLiveTracking(employeeId: Long, isEnabled: Boolean) = safeApiCall {
        apiService.setEmployeeLiveTracking(
            employeeId,
            LiveTrackingPolicyUpdateRequest(isEnabled)
        )
    }

    suspend fun createAccount(request: CreateAccountRequest) = safeApiCall { apiService.createEmployeeAccount(request) }

    /**
     * The request contains nothing but the employee id, so the new password is not chosen here.
     */
    suspend fun resetPassword(employeeId: Long) = safeApiCall {
        apiService.resetEmployeePassword(ResetPasswordRequest(employeeId))
    }

    suspend fun permanentDeleteEmployee(employeeId: Long) = safeApiCall {
        apiService.permanentDeleteEmployee(DeleteEmployeeRequest(employeeId))
    }

    /**
     * The bytes are sent as given, labelled image/jpeg, with no check on their format or size.
     */
    suspend fun uploadPhoto(employeeId: Long, jpegBytes: ByteArray): NetworkResult<EmployeeApiResponse> {
        // Builds the form field "photo" with a filename from the id; for employee 42 the filename
        // is "employee-42.jpg".
        val photoPart = MultipartBody.Part.createFormData(
            "photo",
            "employee-$employeeId.jpg",
            jpegBytes.toRequestBody("image/jpeg".toMediaType())
        )
        // The part is built before and outside safeApiCall, so only the service call itself runs
        // inside the wrapper.
        return safeApiCall { apiService.uploadEmployeePhoto(employeeId, photoPart) }
    }

    suspend fun deletePhoto(employeeId: Long) = safeApiCall { apiService.deleteEmployeePhoto(employeeId) }
}
