/*
 * Renders one salary slip list entry, picking the slip by index and wrapping its card in an
 * entrance animation. A remembered flag starts hidden and a one-time effect passes it to
 * VisibleSetter; AnimatedVisibility shows the card once the flag is true.
 */
package com.brivedex.Attendance.ui.admin

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.brivedex.Attendance.data.model.SalarySlipModel

/** One salary list item: its slip card, faded and slid in when the item first appears. */
@Composable
internal fun LazyItemScope.SalarySlipItem(
    items: List<SalarySlipModel>,
    viewModel: AdminSalaryViewModel,
    context: Context,
    downloadingId: State<Long?>,
    index: Int,
) {
        val slip = items[index]
        // Starts false so the enter animation has a hidden state to run from; remember keeps it
        // across recompositions of this item.
        val visible = remember { mutableStateOf(false) }
        // Keyed on Unit, so it runs once when the item enters composition, not on every
        // recomposition.
        LaunchedEffect(Unit) {
            VisibleSetter(visible)()
        }
        androidx.compose.foundation.layout.Box {
            // The slide starts half the card's height below its place, e.g. 100 px for a 200 px
            // card.
            AnimatedVisibility(
                visible = visible.value,
                enter = fadeIn() +
                        slideInVertically(
                            initialOffsetY = { it / 2 }
                        )
            ) {
                // Reading downloadingId.value here recomposes the card when the download state
                // changes.
                SlipCard(
                    slip = slip,
                    vm = viewModel,
                    context = context,
                    downloadingId = downloadingId.value
                )
            }
        }
}
