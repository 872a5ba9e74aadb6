package com.brivedex.Attendance.ui.attendance

import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

/** Waits 120 ms, then scrolls the late-reason field into view. */
internal suspend fun revealLateReason(bringIntoViewRequester: BringIntoViewRequester) {
    delay(120)
    // Cancelling the caller during the delay skips this scroll.
    bringIntoViewRequester.bringIntoView()
}
