package com.brivedex.Attendance.ui.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each lambda is built once and the same instance is reused on every recomposition, so content
 * slots that receive it see an unchanged argument.
 */
internal object ComposableSingletons {
  val `alarmSettingsTitle` =
      @Composable { Text("Alarm Settings", fontSize = 18.sp, fontWeight = FontWeight.ExtraBold) }

  val `backIcon` = @Composable { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }

  val `refreshIcon` = @Composable { Icon(Icons.Default.Refresh, "Refresh") }

  val `addAlarmIcon` = @Composable { Icon(Icons.Default.Add, "Add alarm") }

  /**
   * The explicit RowScope receiver matches the content slot type of Material3 buttons.
   */
  val `addFirstAlarmButtonText`: @Composable RowScope.() -> Unit = { Text("Add first alarm") }

  val `deleteAlarmQuestion` = @Composable { Text("Delete alarm?") }

  /**
   * The error colour marks delete as the destructive choice.
   */
  val `deleteButtonText`: @Composable RowScope.() -> Unit =
      { Text("Delete", color = MaterialTheme.colorScheme.error) }

  val `cancelButtonText`: @Composable RowScope.() -> Unit = { Text("Cancel") }

  /**
   * The icon has no content description because the Text beside it already names the action for
   * accessibility services.
   */
  val `editButtonContent`: @Composable RowScope.() -> Unit =
      {
        Icon(Icons.Default.Edit, null, Modifier.size(17.dp))
        Spacer(Modifier.width(4.dp))
        Text("Edit")
      }

  val `deleteButtonContent`: @Composable RowScope.() -> Unit =
      {
        Icon(Icons.Default.Delete, null, Modifier.size(17.dp), tint = MaterialTheme.colorScheme.error)
        Spacer(Modifier.width(4.dp))
        Text("Delete", color = MaterialTheme.colorScheme.error)
      }

  val `alarmNameLabel` = @Composable { Text("Alarm name") }

  val `timeLabel` = @Composable { Text("Time (24-hour HH:mm)") }

  val `minutesLabel` = @Composable { Text("Minutes") }

  val `saveButtonText`: @Composable RowScope.() -> Unit = { Text("Save") }

  val `cancelDialogButtonText`: @Composable RowScope.() -> Unit = { Text("Cancel") }
}
