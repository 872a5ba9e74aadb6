/*
 * Builds the per-index content for a lazy list of class entries under review, showing each one as
 * a ReviewCard. Approve and reject do not act right away: they store a PendingDecision for that
 * one entry, with true for approve and false for reject.
 */
package com.brivedex.Attendance.ui.classes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.brivedex.Attendance.data.model.ClassEntry

/**
 * State values are read inside the lambda, so any change to them recomposes the cards. The index i
 * must fall within items, or items[i] throws.
 */
internal fun approvalItemContent(
    items: List<ClassEntry>,
    isDark: Boolean,
    viewModel: ClassEntryViewModel,
    selected: State<Set<Long>>,
    isSaving: State<Boolean>,
    decision: MutableState<PendingDecision?>,
    correcting: MutableState<ClassEntry?>
): @Composable LazyItemScope.(Int) -> Unit = { i ->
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
