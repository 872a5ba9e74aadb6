/*
 * Passes selfie bytes to decodeSelfieBytes and returns its nullable Bitmap.
 */
package com.brivedex.Attendance.ui.attendance

import android.graphics.Bitmap

internal suspend fun decodeSelfieBitmap(bytes: ByteArray): Bitmap? =
    decodeSelfieBytes(bytes)
