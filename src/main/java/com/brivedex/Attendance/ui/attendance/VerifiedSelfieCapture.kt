/*
 * Builds outside-punch proof from a captured selfie file and passes it to onProofReady, or sends a
 * failure message to onError.
 */
package com.brivedex.Attendance.ui.attendance

import android.content.Context
import android.net.Uri
import java.io.File

internal suspend fun saveVerifiedSelfie(
    context: Context,
    file: File,
    reason: String,
    challenge: SelfieChallengeType,
    result: SelfieChallengeResult,
    onProofReady: (OutsidePunchProof) -> Unit,
    onError: (String) -> Unit,
    onProcessingChanged: (Boolean) -> Unit
) {
    try {
        val proof = createOutsidePunchProof(context, Uri.fromFile(file), reason, challenge, result)
        onProofReady(proof)
    } catch (exc: Exception) {
        onError(exc.message ?: "Verified selfie could not be prepared. Please retry.")
    } finally {
        runCatching { file.delete() }
        onProcessingChanged(false)
    }
}
