package com.brivedex.Attendance

private suspend fun MainActivity.startLiveLocationDetection() {
    // Delegates straight to the activity's live location manager without extra checks.
    liveLocationManager.startDetection()
}
