/*
 * Pairs a status string with a separate label string.
 */
package com.brivedex.Attendance.ui.classes

internal data class ReviewTab(val status: String, val label: String)
