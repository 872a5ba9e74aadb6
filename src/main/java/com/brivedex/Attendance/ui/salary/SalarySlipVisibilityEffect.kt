/*
 * A coroutine body that only sets the shared visible state to true when it runs, and ignores its
 * scope.
 */
package com.brivedex.Attendance.ui.salary

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class SalarySlipVisibilityEffect(private val visible: MutableState<Boolean>) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        visible.value = true
    }
}
