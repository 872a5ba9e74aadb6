/*
 * Pairs a message to show with whether it reports an error.
 */
package com.brivedex.Attendance.ui.classes

data class ClassEntryFeedback(
    val message: String,
    val isError: Boolean
)
