/*
 * Holds the fixed text, icons and small row layouts of the admin salary screen as composable
 * lambdas in one object. Each piece is created once, so the same instance can be handed to a slot
 * on every recomposition. None of the lambdas take parameters, and most read nothing beyond
 * ambient composition locals, `brandBlue` and `MaterialTheme`. Two shapes are used. Plain `() ->
 * Unit` serves slots such as titles, labels, placeholders and leading icons, while `RowScope.() ->
 * Unit` serves content that has to be invoked with a row receiver, such as a button body.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Notes
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.FilterAltOff
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivedex.Attendance.ui.theme.brandBlue

/**
 * As a Kotlin `object`, its vals are initialised once, on first access, and `internal` limits
 * their use to this module.
 */
internal object ComposableSingletonsAdminSalaryScreenKt {
    /**
     * The explicit size and weight override only those two properties of the ambient
     * `LocalTextStyle`. Colour and font family still come from the caller's context.
     */
    internal val titleText: @Composable () -> Unit = {
        Text(
            "Salary Management",
            fontSize = 17.sp,
            fontWeight = FontWeight.ExtraBold,
        )
    }

    /**
     * The white tint overrides the ambient `LocalContentColor`, so this icon stays white in
     * whatever container holds it. The same holds for the other toolbar icons, which also pass a
     * spoken description.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            "Back",
            tint = Color.White,
        )
    }

    internal val generateIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.PersonAdd,
            "Generate salary",
            tint = Color.White,
        )
    }

    internal val exportIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Share,
            "Export or share report",
            tint = Color.White,
        )
    }

    internal val refreshIcon: @Composable () -> Unit = { Icon(Icons.Filled.Refresh, "Refresh", tint = Color.White) }

    internal val searchPlaceholder: @Composable () -> Unit = { Text("Search by month or employee…", fontSize = 13.sp) }

    /**
     * A null `contentDescription` marks the icon as decorative, so accessibility services skip it.
     */
    internal val searchIcon: @Composable () -> Unit = { Icon(Icons.Filled.Search, null, Modifier.size(18.dp)) }

    internal val clearSearchIcon: @Composable () -> Unit = { Icon(Icons.Filled.Clear, null, Modifier.size(16.dp)) }

    /**
     * The `RowScope` receiver means a caller must supply a row receiver, as a Material3 button
     * content slot does. A plain `() -> Unit` slot cannot take it.
     */
    internal val clearFiltersIcon: @Composable RowScope.() -> Unit = { Icon(Icons.Filled.FilterAltOff, null, Modifier.size(16.dp)) }

    internal val retryLabel: @Composable RowScope.() -> Unit = { Text("Retry") }

    internal val branchIcon: @Composable () -> Unit = { Icon(Icons.Filled.Badge, null) }

    internal val employeeIcon: @Composable () -> Unit = { Icon(Icons.Filled.Person, null, Modifier.size(18.dp)) }

    /**
     * The 6dp spacer fixes the gap between icon and text. Vertical alignment comes from whichever
     * row invokes this lambda.
     */
    internal val tryAgainContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Refresh, null, Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text("Try again")
    }

    internal val employeeSearchPlaceholder: @Composable () -> Unit = { Text("Search employee or branch", fontSize = 12.sp) }

    internal val employeeSearchIcon: @Composable () -> Unit = { Icon(Icons.Filled.Search, null, Modifier.size(17.dp)) }

    internal val employeeClearIcon: @Composable () -> Unit = { Icon(Icons.Filled.Clear, null, Modifier.size(16.dp)) }

    /**
     * At 14dp this check mark is smaller than the 18dp employee icon, so it reads as a marker
     * rather than a leading icon.
     */
    internal val pickedIcon: @Composable () -> Unit = { Icon(Icons.Filled.Check, null, Modifier.size(14.dp)) }

    internal val emptyClearFiltersIcon: @Composable RowScope.() -> Unit = { Icon(Icons.Filled.FilterAltOff, null, Modifier.size(17.dp)) }

    internal val generateCancelLabel: @Composable RowScope.() -> Unit = { Text("Cancel") }

    internal val generateTitle: @Composable () -> Unit = { Text("Generate Auto-approved Salary", fontWeight = FontWeight.ExtraBold) }

    internal val employeeLabel: @Composable () -> Unit = { Text("Employee") }

    internal val monthLabel: @Composable () -> Unit = { Text("Month (yyyy-MM)") }

    /**
     * The same four field labels are repeated later as the `action*` vals. Editing this set leaves
     * those unchanged.
     */
    internal val clmaDaysLabel: @Composable () -> Unit = { Text("CL/MA days") }

    internal val commissionLabel: @Composable () -> Unit = { Text("Commission") }

    internal val bonusLabel: @Composable () -> Unit = { Text("Bonus %") }

    internal val advanceLabel: @Composable () -> Unit = { Text("Advance") }

    internal val adminNoteLabel: @Composable () -> Unit = { Text("Admin note") }

    /**
     * No tint or colour is set here, so the icon and text follow the enclosing button's content
     * colour. Share and Delete fix their own colours instead.
     */
    internal val historyButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.History, null, Modifier.size(14.dp))
        Spacer(Modifier.width(4.dp))
        Text("History", fontSize = 11.sp)
    }

    /**
     * The icon and the text both use `brandBlue`, so they stay matched if the theme value changes.
     */
    internal val shareButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Share, null, Modifier.size(14.dp), tint = brandBlue)
        Spacer(Modifier.width(4.dp))
        Text("Share", color = brandBlue, fontSize = 11.sp)
    }

    /**
     * The same colour literal appears on this icon and text and again in `deleteTitle`. Change all
     * of them together to keep the delete actions consistent.
     */
    internal val deleteButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Delete, null, Modifier.size(14.dp), tint = Color(0xFFEF4444))
        Spacer(Modifier.width(4.dp))
        Text("Delete", color = Color(0xFFEF4444), fontSize = 11.sp)
    }

    /**
     * This is a plain lambda, so it builds its own `Row`. Centering vertically lines up the 22dp
     * icon with the 16sp text.
     */
    internal val deleteTitle: @Composable () -> Unit = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Delete, null, Modifier.size(22.dp), tint = Color(0xFFEF4444))
            Spacer(Modifier.width(8.dp))
            Text("Delete Salary", fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
        }
    }

    internal val deleteConfirmLabel: @Composable RowScope.() -> Unit = { Text("Delete", fontWeight = FontWeight.Bold) }

    internal val deleteCancelLabel: @Composable RowScope.() -> Unit = { Text("Cancel") }

    /**
     * This is another "Cancel" instance. Separate instances let one dialog's label change
     * without touching the others.
     */
    internal val actionCancelLabel: @Composable RowScope.() -> Unit = { Text("Cancel") }

    internal val actionCommissionLabel: @Composable () -> Unit = { Text("Commission") }

    internal val actionBonusLabel: @Composable () -> Unit = { Text("Bonus %") }

    internal val actionClmaDaysLabel: @Composable () -> Unit = { Text("CL/MA days") }

    internal val actionAdvanceLabel: @Composable () -> Unit = { Text("Advance") }

    /**
     * The layout mirrors `deleteTitle`, differing only in icon, colour literal and text.
     */
    internal val markPaidTitle: @Composable () -> Unit = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Payments, null, Modifier.size(22.dp), tint = Color(0xFF0D9488))
            Spacer(Modifier.width(8.dp))
            Text("Mark as Paid", fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
        }
    }

    /**
     * Bold weight sets the confirming action apart from the plain `markPaidCancelLabel` beside it.
     */
    internal val confirmPaidLabel: @Composable RowScope.() -> Unit = { Text("Confirm Paid", fontWeight = FontWeight.Bold) }

    internal val markPaidCancelLabel: @Composable RowScope.() -> Unit = { Text("Cancel") }

    internal val closeLabel: @Composable RowScope.() -> Unit = { Text("Close") }

    /**
     * `MaterialTheme` is read at composition, so the handle follows the current colour scheme. At
     * alpha 0.18 the handle is about one fifth as opaque as `onSurface`, which keeps it faint in
     * both light and dark schemes.
     */
    internal val sheetDragHandle: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle(
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.18f),
        )
    }

    internal val noteIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.Notes, null, Modifier.size(18.dp)) }

    /**
     * Unlike the other Cancel labels, this one is bold.
     */
    internal val exportCancelLabel: @Composable RowScope.() -> Unit = { Text("Cancel", fontWeight = FontWeight.Bold) }
}
