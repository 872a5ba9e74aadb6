/*
 * Adapts the activity's live tracking permission request into a () -> Unit callback.
 */
package com.brivedex.Attendance

internal class TrackingRequirementPermissions(
    private val receiver: MainActivity,
) : () -> Unit {
    override fun invoke() = receiver.ensureLiveTrackingPermissions()
}
