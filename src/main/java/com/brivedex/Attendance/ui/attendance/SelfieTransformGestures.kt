/*
 * Applies pinch and drag gestures to the given scale and offset states; each zoom factor
 * multiplies the scale, while rotation and centroid are ignored.
 */
package com.brivedex.Attendance.ui.attendance

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Pinch zooms within 1x..6x; panning only applies while zoomed in. */
internal class SelfieTransformGestures(
    private val scaleState: MutableState<Float>,
    private val offsetState: MutableState<Offset>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTransformGestures { _: Offset, pan: Offset, zoom: Float, _: Float ->
            val next = (scaleState.value * zoom).coerceIn(1f, 6f)
            scaleState.value = next
            // E.g. 1.2 × 0.8 = 0.96 clamps to 1 and clears the pan, so the unzoomed image
            // recenters.
            if (next <= 1.01f) {
                offsetState.value = Offset.Zero
            } else {
                offsetState.value = offsetState.value + pan
            }
        }
    }
}
