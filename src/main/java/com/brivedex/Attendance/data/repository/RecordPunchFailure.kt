package com.brivedex.Attendance.data.repository

import com.brivedex.Attendance.data.local.room.PendingPunchEntity
import com.brivedex.Attendance.data.remote.MobilePunchResponse
import com.brivedex.Attendance.data.remote.NetworkResult

/**
 * The result must be a NetworkResult.Error; any other variant makes the cast throw.
 */
internal suspend fun recordPunchFailure(
    retryable: Boolean,
    repository: AttendanceRepository,
    result: NetworkResult<MobilePunchResponse>,
    punch: PendingPunchEntity,
    retries: Int,
    stableClientId: String,
) {
    // Both branches store the retry count and client id, so the saved row matches the latest
    // attempt.
    if (retryable) {
        // Requeue the punch and clear its processing timestamp
        repository.pendingPunchDao.update(
            punch.copy(
                retryCount = retries,
                clientId = stableClientId,
                status = "PENDING",
                errorMessage = (result as NetworkResult.Error).message,
                processingStartedAt = 0L,
            ),
        )
    } else {
        // Unlike the retry branch, processingStartedAt is kept as it was.
        repository.pendingPunchDao.update(
            punch.copy(
                retryCount = retries,
                clientId = stableClientId,
                status = "FAILED",
                errorMessage = (result as NetworkResult.Error).message,
            ),
        )
    }
}
