package com.brivedex.Attendance.ui.attendance

import androidx.compose.foundation.relocation.BringIntoViewRequester

/** Scrolls the late-reason field into the visible area. */
internal suspend fun bringLateReasonIntoView(bringIntoViewRequester: BringIntoViewRequester) {
    // Scrolls at once, unlike revealLateReason, which waits 120 ms first.
    bringIntoViewRequester.bringIntoView()
}
