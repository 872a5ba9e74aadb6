/*
 * Renders one row of the lazy attendance list: the item at the index is cast to
 * AttendanceGroupModel and drawn by AttendanceDailyCard, whose location callback opens a map view.
 */
package com.brivedex.Attendance.ui.team

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import com.brivedex.Attendance.data.model.AttendanceGroupModel
import com.brivedex.Attendance.ui.attendance.AttendanceDailyCard

internal class TeamAttendanceViewerItem(
    private val items: List<Any?>,
    private val isDark: Boolean,
    private val scheme: ColorScheme,
    private val context: Context
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val item = items.get(index) as AttendanceGroupModel
        AttendanceDailyCard(
            item,
            isDark,
            scheme,
            index,
            true,
            true,
            { lat: Double, lng: Double ->
                // Opens the recorded position in a maps app.
                val uri = Uri.parse("geo:$lat,$lng?q=$lat,$lng")
                // With lat 12.5 and lng 77.6 the URI reads geo:12.5,77.6?q=12.5,77.6, which
                // centres on and pins the same point.
                val intent = Intent(Intent.ACTION_VIEW, uri)
                context.startActivity(intent)
            }
        )
    }
}
