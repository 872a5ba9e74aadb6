/*
 * Opens editing for one class entry: invoking it stores the entry in the shared editing state and
 * then sets the sheet-open flag to true.
 */
package com.brivedex.Attendance.ui.classes

import com.brivedex.Attendance.data.model.ClassEntry

internal class EditClassAction(entry: ClassEntry, editing: androidx.compose.runtime.MutableState<ClassEntry?>, sheetOpen: androidx.compose.runtime.MutableState<Boolean>) : Function0<Unit> {
    private val entry: ClassEntry
    private val editing: androidx.compose.runtime.MutableState<ClassEntry?>
    private val sheetOpen: androidx.compose.runtime.MutableState<Boolean>

    override fun invoke() {
        // Both states are overwritten on each call, so a later invoke replaces whatever entry was
        // stored before.
        editing.value = entry
        sheetOpen.value = true
    }

    init {
        this.entry = entry
        this.editing = editing
        this.sheetOpen = sheetOpen
    }
}
