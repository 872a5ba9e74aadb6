/*
 * When a swipe is released, this requests a punch with a long-press haptic if the track is mostly
 * covered, then snaps the thumb back to its start offset.
 */
package com.brivedex.Attendance.ui.attendance

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

internal suspend fun handleSwipeRelease(
    maxOffsetPx: Float,
    isSwipeIn: Boolean,
    isSwipeOut: Boolean,
    haptics: HapticFeedback,
    onPunchRequested: () -> Unit,
    startOffset: Float,
    offsetPx: MutableState<Float>
) {
    // The covered fraction runs upward for swipe-in (offset 80 of 100 gives 0.8) and downward for
    // swipe-out (offset 20 of 100 gives 0.8), and is 0 on a zero-length track.
    val progress = when {
        maxOffsetPx <= 0f -> 0f
        isSwipeIn -> (offsetPx.value / maxOffsetPx).coerceIn(0f, 1f)
        isSwipeOut -> ((maxOffsetPx - offsetPx.value) / maxOffsetPx).coerceIn(0f, 1f)
        else -> 0f
    }
    // A punch is triggered once the thumb has covered at least 74% of the track.
    if (progress >= 0.74f) {
        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
        onPunchRequested()
    }
    // This runs whether or not a punch fired.
    offsetPx.value = startOffset
}
