/*
 * Draws a two-level employee directory from EmployeeViewModel's flows. The first level lists
 * branches; once one is picked, the second lists that branch's employees, filtered by a search
 * box. Which level shows depends only on the remembered selectedBranch. Back on the employee level
 * clears it and the search instead of leaving the screen. loadAll runs once on entry and again
 * from the refresh action. BranchCard and EmployeeCard are row layouts, and EmployeeNotice is the
 * status line the detail screen also uses.
 */
package com.brivedex.Attendance.ui.employee

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Business
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.brivedex.Attendance.data.model.BranchOption
import com.brivedex.Attendance.data.model.EmployeeItem
import com.brivedex.Attendance.ui.components.EmployeePhoto
import com.brivedex.Attendance.ui.theme.statusAbsent
import com.brivedex.Attendance.ui.theme.statusPresent

/**
 * Branches first, then the chosen branch's employees with a search. An initial branch opens
 * straight on its employees.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EmployeeListScreen(
    viewModel: EmployeeViewModel,
    onEmployeeClick: (Long, Int, String) -> Unit,
    onAddEmployeeClick: (Int, String) -> Unit,
    onBack: () -> Unit,
    initialBranchId: Int? = null,
    initialBranchName: String? = null
) {
    // Kept as a State holder rather than delegated, so the holder itself can be handed to the
    // branch row builder.
    val employees = viewModel.employees.collectAsStateWithLifecycle()
    val branches by viewModel.branches.collectAsStateWithLifecycle()
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val isRefreshing by viewModel.isRefreshing.collectAsStateWithLifecycle()
    // Seeded from initialBranchId only once, because remember has no key and later parameter
    // changes are ignored. The name falls back to empty when only an id is given. The holder is
    // passed whole to EmployeeListItem.
    val selectedBranch = remember { mutableStateOf(initialBranchId?.let { BranchOption(it, initialBranchName.orEmpty()) }) }
    var search by remember { mutableStateOf("") }
    // The Unit key loads once per entry into composition. After that, only the refresh action
    // reloads.
    LaunchedEffect(Unit) { viewModel.loadAll() }

    val branch = selectedBranch.value
    Scaffold(
        topBar = {
            TopAppBar(
                title = if (branch == null) selectBranchTitle else { { Text(branch.name, fontWeight = FontWeight.Bold) } },
                navigationIcon = {
                    if (branch == null) IconButton(onClick = onBack, content = listBackIcon)
                    else IconButton(onClick = { selectedBranch.value = null; search = "" }, content = secondListBackIcon)
                },
                actions = { IconButton(onClick = viewModel::loadAll, content = if (branch == null) refreshIcon else refreshIconAlt) }
            )
        },
        floatingActionButton = {
            if (branch != null) FloatingActionButton(onClick = { onAddEmployeeClick(branch.id, branch.name) }, content = addEmployeeIcon)
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Either the refresh flag or a Loading state shows the bar.
            if (isRefreshing || uiState is EmployeeUiState.Loading) LinearProgressIndicator(Modifier.fillMaxWidth())
            EmployeeNotice(uiState)
            if (branch == null) {
                LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Rows are indexed into branches, and the key is each BranchOption's id.
                    items(branches.size, EmployeeListItemKey({ (it as BranchOption).id }, branches),
                        EmployeeListContentType(EmployeeListDefaultContentType, branches)) { index ->
                        EmployeeListItem(branches, employees, selectedBranch)(this, index)
                    }
                }
            } else {
                // Search matches name, phone or email, ignoring case.
                val shown = employees.value.filter { e ->
                    e.branchId == branch.id && listOfNotNull(e.firstName, e.phone, e.email).any { it.contains(search.trim(), true) }
                }
                // The branch's list is all loaded employees filtered by branchId. The query is
                // trimmed only when matching. An empty query therefore matches every employee of
                // the branch who has at least one non-null name, phone or email.
                OutlinedTextField(
                    value = search,
                    onValueChange = { search = it },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                    placeholder = searchPlaceholder,
                    leadingIcon = searchIcon,
                    trailingIcon = if (search.isEmpty()) null else { { IconButton(onClick = { search = "" }, content = clearSearchIcon) } },
                    singleLine = true
                )
                LazyColumn(contentPadding = PaddingValues(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Rows are keyed by employeeId. A tap passes the employee id along with the
                    // current branch's id and name.
                    items(shown.size, BranchEmployeeListItemKey({ (it as EmployeeItem).employeeId }, shown),
                        BranchEmployeeListContentType(BranchEmployeeListDefaultContentType, shown)) { index ->
                        BranchEmployeeListItem(shown) { id -> onEmployeeClick(id, branch.id, branch.name) }(this, index)
                    }
                    // A trailing item placed after the employee rows.
                    item(content = listBottomSpacer)
                }
            }
        }
    }
}

@Composable
fun BranchCard(name: String, count: Int, color: Color, onClick: () -> Unit) {
    // The whole card is the click target.
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick), shape = RoundedCornerShape(14.dp)) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon tile is the given colour at 12% opacity behind the icon at full colour.
            Box(Modifier.size(44.dp).background(color.copy(alpha = 0.12f), RoundedCornerShape(12.dp)), contentAlignment = Alignment.Center) {
                Icon(Icons.Default.Business, null, tint = color)
            }
            Spacer(Modifier.width(14.dp))
            Text(name, fontWeight = FontWeight.Bold, fontSize = 16.sp, modifier = Modifier.weight(1f))
            Text("$count employees", color = color, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
        }
    }
}

@Composable
fun EmployeeCard(item: EmployeeItem, onClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick), shape = RoundedCornerShape(14.dp)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            EmployeePhoto(item.employeeId, item.firstName, item.hasPhoto, item.photoVersion, 44.dp)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(item.firstName, fontWeight = FontWeight.Bold, fontSize = 15.sp)
                // Phone and email are joined by a middle dot. A missing value is dropped with no
                // stray separator, and if both are missing the line is empty.
                Text(listOfNotNull(item.phone, item.email).joinToString(" · "), fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
            }
            // The label and its colour both follow isActive.
            Text(if (item.isActive) "Active" else "Inactive", fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                color = if (item.isActive) statusPresent else statusAbsent)
        }
    }
}

/**
 * The last server message: an error, or a success that carries text. It stays until a later one
 * replaces it, so reloading after a write does not hide it.
 */
@Composable
internal fun EmployeeNotice(uiState: EmployeeUiState) {
    // Holds the text and whether it is an error. It is remembered, so it outlives the state that
    // set it.
    var notice by remember { mutableStateOf<Pair<String, Boolean>?>(null) }
    // Each new uiState runs the block once. Loading, Idle and a Success with empty text all leave
    // the notice as it is. For example, Error("x"), then Loading, then Success("") still shows
    // "x".
    LaunchedEffect(uiState) {
        when (uiState) {
            is EmployeeUiState.Success -> if (uiState.message.isNotEmpty()) notice = uiState.message to false
            is EmployeeUiState.Error -> notice = uiState.message to true
            else -> {}
        }
    }
    notice?.let { (text, isError) ->
        val color = if (isError) statusAbsent else statusPresent
        // The outer padding sets the margin and the inner padding sits inside the tinted rounded
        // background.
        Text(text, color = color, fontSize = 13.sp, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)
            .background(color.copy(alpha = 0.08f), RoundedCornerShape(10.dp)).padding(10.dp))
    }
}
