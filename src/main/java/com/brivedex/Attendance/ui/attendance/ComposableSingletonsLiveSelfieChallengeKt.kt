/*
 * Holds one composable lambda, created once and reused, that draws a white close icon with no
 * accessibility description.
 */
package com.brivedex.Attendance.ui.attendance

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object ComposableSingletonsLiveSelfieChallengeKt {
    // White close icon used by the selfie challenge dialog
    internal val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, contentDescription = null, tint = Color.White)
    }
}
