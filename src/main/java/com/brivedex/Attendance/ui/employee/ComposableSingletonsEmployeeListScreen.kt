/*
 * Provides fixed composable lambdas for the employee list screen: a branch-picker title, top-bar
 * back, refresh and add-employee icons, and the search field's placeholder, leading icon and clear
 * icon. There are two pairs of identical back and refresh lambdas, and each is its own shared
 * instance. The last entry has a LazyItemScope receiver, which fits it to a lazy list's item
 * content.
 */
package com.brivedex.Attendance.ui.employee

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal val selectBranchTitle: @Composable () -> Unit =
    { Text("Select Branch", fontWeight = FontWeight.Bold) }

internal val listBackIcon: @Composable () -> Unit =
    { Icon(Icons.Default.ArrowBack, "Back") }

internal val refreshIcon: @Composable () -> Unit =
    { Icon(Icons.Default.Refresh, "Refresh") }

internal val secondListBackIcon: @Composable () -> Unit =
    { Icon(Icons.Default.ArrowBack, "Back") }

internal val refreshIconAlt: @Composable () -> Unit =
    { Icon(Icons.Default.Refresh, "Refresh") }

internal val addEmployeeIcon: @Composable () -> Unit =
    { Icon(Icons.Default.PersonAdd, "Add Employee") }

/**
 * The trailing ellipsis is a single Unicode character, not three periods.
 */
internal val searchPlaceholder: @Composable () -> Unit =
    { Text("Search by name, phone or email…", fontSize = 13.sp) }

/**
 * The null content descriptions here mark both search icons as decorative for accessibility.
 */
internal val searchIcon: @Composable () -> Unit =
    { Icon(Icons.Default.Search, null, modifier = Modifier.size(20.dp)) }

internal val clearSearchIcon: @Composable () -> Unit =
    { Icon(Icons.Default.Clear, null, modifier = Modifier.size(18.dp)) }

/**
 * Because this spacer is a lazy item, it scrolls with the list and leaves 72 dp of blank space
 * after the last row.
 */
internal val listBottomSpacer: @Composable LazyItemScope.() -> Unit =
    { Spacer(Modifier.height(72.dp)) }
