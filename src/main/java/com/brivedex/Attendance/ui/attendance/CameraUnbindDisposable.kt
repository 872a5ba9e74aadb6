/*
 * Compose disposal result that ends camera use when its effect leaves composition: it unbinds
 * every use case from the camera provider, then clears the shared capture reference and resets the
 * in-flight frame flag.
 */
package com.brivedex.Attendance.ui.attendance

import androidx.camera.core.ImageCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class CameraUnbindDisposable(
    private val scope: DisposableEffectScope,
    private val imageCaptureRef: AtomicReference<ImageCapture?>,
    private val frameInFlight: AtomicBoolean,
    private val cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
) : DisposableEffectResult {
    override fun dispose() {
        // Unbinds only if the provider future is already done, so dispose never waits on it; any
        // error here is ignored.
        runCatching { if (cameraProviderFuture.isDone) cameraProviderFuture.get().unbindAll() }
        imageCaptureRef.set(null)
        frameInFlight.set(false)
    }
}
