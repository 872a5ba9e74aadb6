/*
 * Toggles selfie zoom on each tap by writing the scale and offset states it was given.
 */
package com.brivedex.Attendance.ui.attendance

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** A tap toggles between the zoomed-in view and the reset zoom. */
internal class SelfieTapGestures(
    private val scaleState: MutableState<Float>,
    private val offsetState: MutableState<Offset>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = { _: Offset ->
                if (scaleState.value > 1.05f) {
                    // Above 1.05x, the tap resets zoom; a scale like 1.03 counts as unzoomed.
                    resetSelfieZoom(scaleState, offsetState)
                } else {
                    scaleState.value = 2.4f
                    // Clearing offset centers the 2.4x view, dropping any pan left at a near-1x
                    // scale.
                    offsetState.value = Offset.Zero
                }
            },
        )
    }
}
