/*
 * Builds the per-index content for a lazy list of employee options, showing each one as an
 * EmployeeChoiceRow.
 */
package com.brivedex.Attendance.ui.classes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.brivedex.Attendance.data.model.AdminClassEmployeeOption

/**
 * A click selects the option, empties the search text and copies its blockReason into error,
 * replacing any earlier message.
 */
internal fun directEntryItemContent(
    items: List<AdminClassEmployeeOption>,
    selected: MutableState<AdminClassEmployeeOption?>,
    search: MutableState<String>,
    error: MutableState<String?>
): @Composable LazyItemScope.(Int) -> Unit = { i ->
    val option = items[i]
    EmployeeChoiceRow(
        option = option,
        onClick = {
            selected.value = option
            search.value = ""
            error.value = option.blockReason
        }
    )
}
