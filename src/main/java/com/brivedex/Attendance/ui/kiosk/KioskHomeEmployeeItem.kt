package com.brivedex.Attendance.ui.kiosk

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.brivedex.Attendance.data.model.KioskEmployee

// Grid cell of the kiosk home screen; tapping a card selects that employee for confirmation.
@Composable
internal fun LazyGridItemScope.KioskHomeEmployeeItem(
    items: List<KioskEmployee>,
    confirmEmployee: MutableState<KioskEmployee?>,
    index: Int,
) {
    // Throws IndexOutOfBoundsException if index is outside items.
    val employee = items[index]
    // Keyed on employee, so the same lambda is reused until a different employee sits at this
    // index.
    val onClick = remember(employee) { { confirmEmployee.value = employee } }
    KioskEmployeeCard(employee, onClick)
}
