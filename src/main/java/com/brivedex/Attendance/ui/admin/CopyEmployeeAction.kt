/*
 * Wraps an employee into a no-argument callback that passes it to onCopy.
 */
package com.brivedex.Attendance.ui.admin

import com.brivedex.Attendance.data.model.EmployeeItem

internal fun copyEmployeeAction(
    onCopy: (EmployeeItem) -> Unit,
    employee: EmployeeItem
): () -> Unit = { onCopy(employee) }
