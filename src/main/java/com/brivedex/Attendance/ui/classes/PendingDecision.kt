/*
 * Pairs a batch of class entries with whether to approve them.
 */
package com.brivedex.Attendance.ui.classes

import com.brivedex.Attendance.data.model.ClassEntry

internal data class PendingDecision(val entries: List<ClassEntry>, val approve: Boolean)
