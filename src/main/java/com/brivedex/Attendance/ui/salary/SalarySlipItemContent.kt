/*
 * Shows one salary slip, picked from the held list by index, and animates it in on first
 * composition. Visibility lives in remembered state that starts false and is handed to a launched
 * effect; once it reads true, the details composable receives the slip, the downloading flag, the
 * view model and the context.
 */
package com.brivedex.Attendance.ui.salary

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import com.brivedex.Attendance.data.model.SalarySlipModel

/**
 * One salary slip row of the list, faded and slid in when it first appears.
 */
class SalarySlipItemContent(
    private val items: List<SalarySlipModel>,
    private val isDownloading: Boolean,
    private val vm: SalaryViewModel,
    private val context: Context
) {
    @Composable
    fun LazyItemScope.SalarySlipItem(index: Int) {
        // index must lie within items, or this lookup throws.
        val item = items[index]
        val isVisible = remember { mutableStateOf(false) }

        // Keyed on Unit, the effect runs once while this row stays in composition.
        LaunchedEffect(Unit, block = SalarySlipVisibilityEffect(isVisible))

        // slideInVertically with it / 2 starts the row half its height lower, so an 80px row rises
        // from 40px below.
        AnimatedVisibility(
            visible = isVisible.value,
            enter = fadeIn() + slideInVertically(initialOffsetY = { it / 2 })
        ) {
            SalarySlipDetails(item, isDownloading, vm, context)
        }
    }
}
