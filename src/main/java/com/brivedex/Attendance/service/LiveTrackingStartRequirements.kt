package com.brivedex.Attendance.service

/**
 * What live tracking needs from the device, read at one moment by LiveTrackingPermissionGate.
 * Approximate location is enough to track; precise location only improves the route.
 */
data class LiveTrackingStartRequirements(
    val locationServicesEnabled: Boolean,
    val preciseLocationGranted: Boolean,
    val approximateOnly: Boolean,
    val approximateLocationGranted: Boolean,
    val notificationGranted: Boolean,
    val backgroundLocationGranted: Boolean,
) {
    /** Background location counts only when the caller needs tracking to outlive the app's screen. */
    fun canStart(backgroundPermissionRequired: Boolean): Boolean =
        locationServicesEnabled && approximateLocationGranted && notificationGranted &&
            (!backgroundPermissionRequired || backgroundLocationGranted)
}
