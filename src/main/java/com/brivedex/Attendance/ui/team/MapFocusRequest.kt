/*
 * A coordinate to focus on; the nonce keeps repeated requests for one point unequal.
 */
package com.brivedex.Attendance.ui.team

data class MapFocusRequest(
    val latitude: Double,
    val longitude: Double,
    val nonce: Int
)
