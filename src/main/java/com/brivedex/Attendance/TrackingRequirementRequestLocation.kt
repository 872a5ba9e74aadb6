/*
 * Adapts the activity's location-services enable request into a () -> Unit callback.
 */
package com.brivedex.Attendance

internal class TrackingRequirementRequestLocation(
    private val receiver: MainActivity,
) : () -> Unit {
    override fun invoke() = receiver.requestLocationServicesEnabled()
}
