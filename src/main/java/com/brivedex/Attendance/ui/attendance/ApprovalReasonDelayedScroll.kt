package com.brivedex.Attendance.ui.attendance

import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

/** Waits 120 ms, then scrolls the approval reason field into view. */
internal suspend fun revealApprovalReason(bringIntoViewRequester: BringIntoViewRequester) {
    delay(120)
    // Reached only if the coroutine survives the 120 ms delay uncancelled.
    bringIntoViewRequester.bringIntoView()
}
