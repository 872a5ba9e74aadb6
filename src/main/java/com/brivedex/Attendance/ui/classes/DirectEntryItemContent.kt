package com.brivedex.Attendance.ui.classes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.brivedex.Attendance.data.model.AdminClassEmployeeOption

/**
 * Draws one employee choice row per lazy index.
 */
class DirectEntryItemContent(
    private val items: List<AdminClassEmployeeOption>,
    private val selected: MutableState<AdminClassEmployeeOption?>,
    private val search: MutableState<String>,
    private val error: MutableState<String?>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        val option = items[i]
        // Selecting clears the search and replaces any error with the option's block reason.
        EmployeeChoiceRow(
            option = option,
            onSelect = {
                selected.value = option
                search.value = ""
                error.value = option.blockReason
            }
        )
    }
}
