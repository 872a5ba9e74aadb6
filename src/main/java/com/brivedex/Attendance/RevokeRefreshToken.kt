/*
 * Sends a logout request carrying the refresh token and device id so the server can revoke that
 * token.
 */
package com.brivedex.Attendance

import com.brivedex.Attendance.data.remote.AttendanceApiService
import com.brivedex.Attendance.data.remote.RefreshTokenRequest

internal suspend fun revokeRefreshToken(
    apiService: AttendanceApiService,
    refreshTokenToRevoke: String,
    deviceId: String,
) {
    // Revocation failures are ignored.
    runCatching {
        apiService.logout(
            RefreshTokenRequest(
                refreshTokenToRevoke,
                deviceId,
            ),
        )
    }
}
