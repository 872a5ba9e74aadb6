/*
 * Builds the row content for a lazy list of approval requests. Each index looks up its request and
 * shows it as a card that fades in and slides up as it appears.
 */
package com.brivedex.Attendance.ui.requests

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.brivedex.Attendance.data.model.MyApprovalRequest

/**
 * The list must cover every index the lazy list passes in. The visibility flag starts false and
 * becomes true after the first composition, so the enter animation plays once per row, starting 40
 * pixels below.
 */
internal fun requestItemContent(
    items: List<MyApprovalRequest>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    // Each row fades and slides in once it is first composed.
    var visible by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { visible = true }

    AnimatedVisibility(
        visible = visible,
        enter = fadeIn() + slideInVertically(initialOffsetY = { 40 })
    ) {
        MyRequestCard(item)
    }
}
