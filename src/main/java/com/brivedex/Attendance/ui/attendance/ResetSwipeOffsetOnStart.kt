/*
 * Puts the swipe offset back to the given start position.
 */
package com.brivedex.Attendance.ui.attendance

import androidx.compose.runtime.MutableState

internal suspend fun resetSwipeOffsetOnStart(offsetPx: MutableState<Float>, startOffset: Float) {
    offsetPx.value = startOffset
}
