/*
 * Suspending callable that sets the held visible state to true whenever invoked.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.runtime.MutableState

internal class VisibleSetter(private val visible: MutableState<Boolean>) {
    suspend operator fun invoke() {
        visible.value = true
    }
}
