package com.brivedex.Attendance.ui.classes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.brivedex.Attendance.data.model.ClassEntry

/** Item content that renders one class entry card per list index of MyClassesScreen. */
internal fun classEntryItem(items: List<Any?>, isDark: Boolean, viewModel: ClassEntryViewModel, editing: androidx.compose.runtime.MutableState<ClassEntry?>, sheetOpen: androidx.compose.runtime.MutableState<Boolean>): @Composable LazyItemScope.(Int) -> Unit = { index ->
    // Every item must be a ClassEntry, or this cast throws.
    val entry: ClassEntry = items.get(index) as ClassEntry
    // Remembered edit action, recreated when the entry changes
    val onEdit = remember(entry) { EditClassAction(entry, editing, sheetOpen) }
    // Remembered withdraw action, recreated when the view model or the entry changes
    val onWithdraw = remember(viewModel, entry) { WithdrawClassAction(viewModel, entry) }
    ClassEntryCard(entry, isDark, onEdit, onWithdraw)
}
