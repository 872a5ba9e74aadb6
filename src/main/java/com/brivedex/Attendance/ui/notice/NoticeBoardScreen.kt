/*
 * Lays out notices in a lazy column: a title, an empty-state line when there are none, and one
 * card per notice. Each card shows the category emoji with the title, then the body, then the
 * category, poster and posting time. Category strings are matched by name against NoticeCategory;
 * when nothing matches, the card falls back to a megaphone emoji and the raw string.
 */
package com.brivedex.Attendance.ui.notice

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivedex.Attendance.data.model.Notice
import com.brivedex.Attendance.data.model.NoticeCategory

/** Company notices. No notice route or store exists yet, so the board shows its empty state. */
@Composable
fun NoticeBoardScreen() {
    val notices = emptyList<Notice>()
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { Text("Notices", fontSize = 20.sp, fontWeight = FontWeight.Bold) }
        // The empty-state item is added only when the list has no notices.
        if (notices.isEmpty()) item { Text("No notices yet.", Modifier.padding(vertical = 24.dp)) }
        // Keying by id makes each card's identity follow its notice, so ids must be unique within
        // the list.
        items(notices, key = { it.id }) { notice ->
            val category = NoticeCategory.entries.firstOrNull { it.name == notice.category }
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(14.dp)) {
                    // isRead affects only the title weight: bold while unread, normal once read.
                    Text("${category?.emoji ?: "📢"} ${notice.title}", fontWeight = if (notice.isRead) FontWeight.Normal else FontWeight.Bold)
                    Text(notice.body, fontSize = 13.sp)
                    // The raw category string stands in when no NoticeCategory entry matches.
                    Text("${category?.label ?: notice.category} · ${notice.postedBy} · ${notice.postedAt}", fontSize = 11.sp)
                }
            }
        }
    }
}
