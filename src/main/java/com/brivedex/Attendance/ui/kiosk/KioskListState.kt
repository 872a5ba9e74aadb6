/*
 * Holds the kiosk list screen's data: branches and employees, plus loading and error flags.
 */
package com.brivedex.Attendance.ui.kiosk

import com.brivedex.Attendance.data.model.BranchOption
import com.brivedex.Attendance.data.model.KioskEmployee

/**
 * Defaults give empty lists, no loading and no error message.
 */
data class KioskListState(
    val branches: List<BranchOption> = emptyList(),
    val employees: List<KioskEmployee> = emptyList(),
    val isLoading: Boolean = false,
    val loadError: String? = null,
)
