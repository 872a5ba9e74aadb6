/*
 * Holds shared label content for the tracking-health sheet's buttons; the RowScope receiver
 * matches Material button content slots.
 */
package com.brivedex.Attendance.ui.tracking

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Button labels of the tracking-health sheet.
 */
internal object ComposableSingletonsTrackingHealthSheet {
    val closeLabel: @Composable RowScope.() -> Unit = {
        Text("Close")
    }

    /**
     * Color, size and weight are set explicitly instead of inheriting the button's content color.
     */
    val fixLabel: @Composable RowScope.() -> Unit = {
        Text("Fix", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}
