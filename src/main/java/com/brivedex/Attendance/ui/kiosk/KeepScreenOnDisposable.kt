/*
 * Clears the keep-screen-on window flag when a Compose disposable effect ends.
 */
package com.brivedex.Attendance.ui.kiosk

import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

class KeepScreenOnDisposable(
    private val window: Window?,
) : DisposableEffectResult {
    override fun dispose() {
        // With a null window, disposal does nothing.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
