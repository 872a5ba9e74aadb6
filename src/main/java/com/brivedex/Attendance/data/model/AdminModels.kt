/*
 * Declares a top-level compile-time confidence threshold, held as the integer 85.
 */
package com.brivedex.Attendance.data.model

const val AI_MINIMUM_CONFIDENCE = 85
