package com.brivedex.Attendance.ui.classes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.brivedex.Attendance.data.model.ClassEntry

/* compiled from: MyClassesScreen.kt */
class ClassEntryItem(items: List<Any?>, isDark: Boolean, viewModel: ClassEntryViewModel, editing: androidx.compose.runtime.MutableState<ClassEntry?>, sheetOpen: androidx.compose.runtime.MutableState<Boolean>) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    private final val editing: androidx.compose.runtime.MutableState<ClassEntry?>
    private final val isDark: Boolean
    private final val items: List<Any?>
    private final val sheetOpen: androidx.compose.runtime.MutableState<Boolean>
    private final val viewModel: ClassEntryViewModel

    init {
        this.items = items
        this.isDark = isDark
        this.viewModel = viewModel
        this.editing = editing
        this.sheetOpen = sheetOpen
    }

    public override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        // Bits 1–2 of changed hold the scope's state; 0 means unknown, so ask the composer: 4
        // means changed, 2 means unchanged.
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        // Bits 4–5 do the same for index: 32 means changed, 16 unchanged.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skip when neither the scope nor the index changed
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        }
        // Every item must be a ClassEntry, or this cast throws.
        val entry: ClassEntry = this.items.get(index) as ClassEntry
        composer.startReplaceGroup(-1745611800)
        val isDark = this.isDark
        // Remembered edit action, recreated when the entry changes
        val entryChanged = composer.changed(entry)
        // The two rememberedValue reads use slots in call order, so these blocks must keep their
        // order.
        var onEdit = composer.rememberedValue()
        // Composer.Empty means nothing is stored yet, so first composition always builds the
        // action.
        if (entryChanged || onEdit === Composer.Empty) {
            onEdit = EditClassAction(entry, this.editing, this.sheetOpen)
            composer.updateRememberedValue(onEdit)
        }
        // Remembered withdraw action, recreated when the view model or the entry changes
        val withdrawChanged = composer.changedInstance(this.viewModel) or composer.changed(entry)
        var onWithdraw = composer.rememberedValue()
        if (withdrawChanged || onWithdraw === Composer.Empty) {
            onWithdraw = WithdrawClassAction(this.viewModel, entry)
            composer.updateRememberedValue(onWithdraw)
        }
        @Suppress("UNCHECKED_CAST")
        ClassEntryCard(entry, isDark, onEdit as Function0<Unit>, onWithdraw as Function0<Unit>, composer, 0)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
