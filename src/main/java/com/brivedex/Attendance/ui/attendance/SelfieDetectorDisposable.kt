/*
 * Releases selfie-check resources when its effect is disposed: closes the face detector while
 * ignoring errors, stops the camera executor from accepting new work, then shuts down the voice
 * guide.
 */
package com.brivedex.Attendance.ui.attendance

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import com.google.mlkit.vision.face.FaceDetector
import java.util.concurrent.ExecutorService

class SelfieDetectorDisposable(
    private val scope: DisposableEffectScope,
    private val cameraExecutor: ExecutorService,
    private val voiceGuide: SelfieVoiceGuide,
    private val detector: FaceDetector
) : DisposableEffectResult {
    override fun dispose() {
        runCatching { detector.close() }
        cameraExecutor.shutdown()
        voiceGuide.shutdown()
    }
}
