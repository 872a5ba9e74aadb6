/*
 * Draws one row of a lazy schedule list as a full-width clickable Surface, tinted and outlined in
 * brand blue when its id matches selectedId. Tapping calls onSelect with that row's option.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.brivedex.Attendance.data.model.AdminRosterScheduleOption
import com.brivedex.Attendance.ui.theme.brandBlue

// One selectable schedule row in the roster schedule picker list.
@Composable
internal fun LazyItemScope.RosterScheduleItemContent(
  items: List<AdminRosterScheduleOption>,
  index: Int,
  selectedId: Long?,
  onSelect: (AdminRosterScheduleOption) -> Unit,
) {
    // Throws if index is out of range, so the caller must pass an index into this same list.
    val option = items[index]
    // A null selectedId means no selection, so no row is highlighted.
    val isSelected = selectedId != null && option.id == selectedId
    val modifier =
      Modifier.fillMaxWidth()
        .clickable(
          onClick = { onSelect(option) },
        )
    // Unselected rows stay transparent so the list background shows through.
    val color = if (isSelected) brandBlue.copy(alpha = 0.1f) else Color.Transparent
    val shape =
      RoundedCornerShape(9.dp)
    // The border is 1dp in both states, so selecting a row changes only its colour, not its size.
    val border =
      BorderStroke(
        1.dp,
        if (isSelected) brandBlue else MaterialTheme.colorScheme.outline.copy(alpha = 0.18f),
      )
    val content: @Composable () -> Unit = {
        RosterScheduleOptionContent(option)
    }
    Surface(
      modifier = modifier,
      shape = shape,
      color = color,
      border = border,
      content = content,
    )
}
