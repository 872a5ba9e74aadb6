/*
 * Reports whether a live location state is precise for an outside punch, judged at the current
 * time.
 */
package com.brivedex.Attendance

import com.brivedex.Attendance.util.LiveLocationState
import com.brivedex.Attendance.util.OutsidePunchLocation

internal suspend fun MainActivity.preciseOutsidePunchLocation(
    state: LiveLocationState,
): Boolean {
    return OutsidePunchLocation.isPrecise(state, System.currentTimeMillis())
}
