/*
 * Suspends until the given requester has asked for its element to be scrolled into view.
 */
package com.brivedex.Attendance.ui.attendance

import androidx.compose.foundation.relocation.BringIntoViewRequester

internal suspend fun bringReasonFieldIntoView(requester: BringIntoViewRequester) {
    requester.bringIntoView()
}
