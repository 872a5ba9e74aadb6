/*
 * Holds a route point together with its projected x and y.
 */
package com.brivedex.Attendance.ui.team

internal data class CanvasProjectedPoint(
    val routePoint: CanvasRoutePoint,
    val x: Double,
    val y: Double
)
