/*
 * Builds a scrolling leave page from a balance and an application list created inside the
 * composable. It shows a header with a back button, then one row per leave type with its remaining
 * days, then either an empty-state line or one card per application. The balance rows always come
 * in the fixed order casual, sick, annual, each paired with the matching field of the balance.
 * Application cards map the stored type string back to a LeaveType label when one matches by name.
 */
package com.brivedex.Attendance.ui.leave

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.model.LeaveApplication
import com.brivedex.Attendance.data.model.LeaveBalance
import com.brivedex.Attendance.data.model.LeaveType

/**
 * Leave balance and applications. No leave route or store exists yet, so both are empty: the
 * balance is all zero and the list shows its empty state.
 */
@Composable
fun LeaveScreen(preferenceManager: PreferenceManager, onBack: () -> Unit) {
    val balance = LeaveBalance()
    val applications = emptyList<LeaveApplication>()
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
                Text("Leave", fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }
        }
        // Each pair destructures into the type, whose label names the row, and the remaining
        // count, shown as "N days left".
        items(listOf(LeaveType.CASUAL to balance.casualRemaining, LeaveType.SICK to balance.sickRemaining, LeaveType.ANNUAL to balance.annualRemaining)) { (type, left) ->
            Row(Modifier.fillMaxWidth()) { Text(type.label, Modifier.weight(1f)); Text("$left days left", fontWeight = FontWeight.SemiBold) }
        }
        // The empty-state item is added only when there are no applications; otherwise the cards
        // follow straight after the balance rows.
        if (applications.isEmpty()) item { Text("No leave applications yet.", Modifier.padding(vertical = 24.dp)) }
        // Keying items by application id keeps each card's identity tied to its application when
        // entries are added or reordered, so ids must be unique within the list.
        items(applications, key = { it.id }) { leave ->
            Card(Modifier.fillMaxWidth()) {
                // A leaveType string that matches no LeaveType entry name is printed as it is
                // rather than failing: a matching name shows that type's label, while an unknown
                // value shows as itself.
                Text(
                    "${LeaveType.entries.firstOrNull { it.name == leave.leaveType }?.label ?: leave.leaveType}: ${leave.fromDate} – ${leave.toDate} (${leave.days} days) · ${leave.status}",
                    Modifier.padding(14.dp),
                )
            }
        }
    }
}
