package com.brivedex.Attendance.ui.classes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.brivedex.Attendance.data.model.ClassEntry

/**
 * Draws one review card per lazy index and wires its actions to the shared state.
 */
class ApprovalItemContent(
    private val items: List<ClassEntry>,
    private val isDark: Boolean,
    private val viewModel: ClassEntryViewModel,
    private val selected: State<Set<String>>,
    private val isSaving: State<Boolean>,
    private val decision: MutableState<PendingDecision?>,
    private val correcting: MutableState<ClassEntry?>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        val entry = items[i]
        ReviewCard(
            entry = entry,
            selected = entry.id in selected.value,
            isSaving = isSaving.value,
            isDark = isDark,
            onToggleSelection = { viewModel.toggleSelection(entry.id) },
            onApprove = { decision.value = PendingDecision(listOf(entry), true) },
            onReject = { decision.value = PendingDecision(listOf(entry), false) },
            onCorrect = { correcting.value = entry }
        )
    }
}
