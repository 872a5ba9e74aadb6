/*
 * Reports whether a live location state is usable for an outside punch, judged at the current
 * time.
 */
package com.brivedex.Attendance

import com.brivedex.Attendance.util.LiveLocationState
import com.brivedex.Attendance.util.OutsidePunchLocation

internal suspend fun MainActivity.usableOutsidePunchLocation(
    state: LiveLocationState,
): Boolean {
    return OutsidePunchLocation.isUsable(state, System.currentTimeMillis())
}
