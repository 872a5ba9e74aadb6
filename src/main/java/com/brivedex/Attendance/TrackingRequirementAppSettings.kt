/*
 * Adapts the activity's app-settings action into a plain () -> Unit callback.
 */
package com.brivedex.Attendance

internal class TrackingRequirementAppSettings(
    private val receiver: MainActivity,
) : () -> Unit {
    override fun invoke() = receiver.openAppSettings()
}
