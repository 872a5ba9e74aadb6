/*
 * Maps projected coordinates onto a canvas of the given size, with the center point drawn at the
 * canvas middle.
 */
package com.brivedex.Attendance.ui.team

import androidx.compose.ui.geometry.Offset

internal data class CanvasRouteTransform(
    val centerX: Double,
    val centerY: Double,
    val spanX: Double,
    val spanY: Double,
    val width: Float,
    val height: Float
) {
    /**
     * spanX and spanY must be non-zero; with width 200, x = centerX + spanX / 2 gives 100 + 100 =
     * 200, the right edge.
     */
    fun toOffset(x: Double, y: Double): Offset {
        return Offset(
            x = (width / 2f + (((x - centerX) / spanX) * width).toFloat()),
            y = (height / 2f + (((y - centerY) / spanY) * height).toFloat())
        )
    }
}
