/*
 * Disposal result with nothing to release, for effects needing no cleanup.
 */
package com.brivedex.Attendance.ui.attendance

import androidx.compose.runtime.DisposableEffectResult

class EmptyDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
