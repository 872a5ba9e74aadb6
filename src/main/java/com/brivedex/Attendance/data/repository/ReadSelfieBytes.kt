package com.brivedex.Attendance.data.repository

import com.brivedex.Attendance.data.remote.NetworkResult
import okhttp3.ResponseBody

/**
 * Reads the body of a successful selfie download into a byte array.
 */
internal suspend fun readSelfieBytes(result: NetworkResult<ResponseBody>) =
    (result as NetworkResult.Success<ResponseBody>).data.bytes()
