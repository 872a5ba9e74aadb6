/*
 * Waits 2.5 seconds, then clears the shared save message by setting it to null.
 */
package com.brivedex.Attendance.ui.profile

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun clearSaveMessageAfterDelay(saveMessage: MutableState<String?>) {
    delay(2500L)
    saveMessage.value = null
}
