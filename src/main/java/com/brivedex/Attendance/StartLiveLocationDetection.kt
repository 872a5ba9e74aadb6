/*
 * Starts location detection through the activity's live location manager.
 */
package com.brivedex.Attendance

internal suspend fun MainActivity.startLiveLocationDetection() {
    liveLocationManager.startDetection()
}
