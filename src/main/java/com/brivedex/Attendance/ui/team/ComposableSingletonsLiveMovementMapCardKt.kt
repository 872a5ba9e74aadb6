package com.brivedex.Attendance.ui.team

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Holds singleton instances of the stateless Composable lambdas used by the live movement map card.
 */
object ComposableSingletonsLiveMovementMapCardKt {
    internal val refreshIcon: @Composable (RowScope.() -> Unit) = @Composable {
        // With no description, screen readers skip this icon, so any spoken label must come from
        // the surrounding row.
        Icon(Icons.Default.Refresh, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.White)
    }
}
