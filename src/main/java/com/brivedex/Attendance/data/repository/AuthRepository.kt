/*
 * Exposes login, password change and session refresh as suspend calls that forward to the
 * attendance API service, each wrapped in safeApiCall so callers get a NetworkResult back.
 */
package com.brivedex.Attendance.data.repository

import com.brivedex.Attendance.data.model.ChangePasswordRequest
import com.brivedex.Attendance.data.model.LoginRequest
import com.brivedex.Attendance.data.model.MessageResponse
import com.brivedex.Attendance.data.remote.AttendanceApiService
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.remote.RefreshTokenRequest
import com.brivedex.Attendance.data.remote.safeApiCall

import kotlinx.serialization.json.JsonObject

class AuthRepository(private val apiService: AttendanceApiService) {
    /**
     * Passes the request through unchanged, and the body stays an untyped JsonObject that callers
     * must read fields from.
     */
    suspend fun login(request: LoginRequest): NetworkResult<JsonObject> =
        safeApiCall { apiService.login(request) }

    /**
     * The argument order matters: the current password goes first and the new one second in the
     * request.
     */
    suspend fun changePassword(currentPassword: String, newPassword: String): NetworkResult<MessageResponse> =
        safeApiCall { apiService.changePassword(ChangePasswordRequest(currentPassword, newPassword)) }

    /**
     * The device id travels together with the refresh token in a single RefreshTokenRequest.
     */
    suspend fun refreshSession(refreshToken: String, deviceId: String): NetworkResult<JsonObject> =
        safeApiCall { apiService.refresh(RefreshTokenRequest(refreshToken, deviceId)) }
}
