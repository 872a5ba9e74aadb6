package com.brivedex.Attendance.ui.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.FilterAltOff
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivedex.Attendance.ui.theme.brandOrange

/**
 * Each value is a top-level val, so one lambda instance is created once and reused across
 * recompositions rather than allocated per call.
 */
val BranchesAndHolidaysTitle: @Composable () -> Unit = { Text("Branches & Holidays", fontSize = 18.sp, fontWeight = FontWeight.ExtraBold) }

val BackIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }

val RefreshIcon: @Composable () -> Unit = { Icon(Icons.Default.Refresh, "Refresh") }

val CreateIcon: @Composable () -> Unit = { Icon(Icons.Default.Add, "Create") }

/**
 * A null content description marks the icon as decorative, so screen readers skip it; any meaning
 * must come from surrounding text.
 */
val SearchIcon: @Composable () -> Unit = { Icon(Icons.Default.Search, null, Modifier.size(18.dp)) }

val ClearSearchIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, "Clear search", Modifier.size(18.dp)) }

val AllBranchesText: @Composable () -> Unit = { Text("All branches") }

/**
 * The RowScope receiver matches the content slot of Material3 buttons, which lay their content out
 * in a Row.
 */
val PreviousYearIcon: @Composable RowScope.() -> Unit = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "Previous year") }

val NextYearIcon: @Composable RowScope.() -> Unit = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "Next year") }

/**
 * Decorative like the search icon: null description, so accessibility services ignore it.
 */
val ClearFilterIcon: @Composable RowScope.() -> Unit = { Icon(Icons.Default.FilterAltOff, null, Modifier.size(16.dp)) }

/**
 * The LazyItemScope receiver lets this be used directly as lazy list item content; it cannot be
 * passed where a plain composable lambda is expected.
 */
val NoBranchesItem: @Composable LazyItemScope.() -> Unit = { EmptyMasterData("No branches found", "Create a branch to assign employees and office rules.") }

val NoHolidaysItem: @Composable LazyItemScope.() -> Unit = { EmptyMasterData("No holidays found", "Create branch-wise holidays for attendance and salary calculation.") }

val EditBranchIcon: @Composable () -> Unit = { Icon(Icons.Default.Edit, "Edit branch") }

/**
 * An alpha byte of FF makes the tint fully opaque; the holiday delete icon uses the same value, so
 * change both together.
 */
val DeleteBranchIcon: @Composable () -> Unit = { Icon(Icons.Default.Delete, "Delete branch", tint = Color(0xFFEF4444)) }

val EditHolidayIcon: @Composable () -> Unit = { Icon(Icons.Default.Edit, "Edit holiday") }

val DeleteHolidayIcon: @Composable () -> Unit = { Icon(Icons.Default.Delete, "Delete holiday", tint = Color(0xFFEF4444)) }

/**
 * The asterisk marks the field as required only in the label text; nothing here enforces it.
 */
val BranchNameLabel: @Composable () -> Unit = { Text("Branch name *") }

val InvoiceHeading1Label: @Composable () -> Unit = { Text("Invoice heading 1 (optional)") }

val InvoiceHeading2Label: @Composable () -> Unit = { Text("Invoice heading 2 (optional)") }

val ContactNumberLabel: @Composable () -> Unit = { Text("Contact number (optional)") }

val ConfirmAttendanceText: @Composable () -> Unit = { Text("How to confirm office attendance") }

val OfficePublicIpLabel: @Composable () -> Unit = { Text("Office public IP") }

val OptionalUntilConfiguredText: @Composable () -> Unit = { Text("Optional until office attendance is configured") }

val OfficeWifiNameLabel: @Composable () -> Unit = { Text("Office Wi-Fi name (SSID)") }

val AccessPointIdLabel: @Composable () -> Unit = { Text("Access point ID (BSSID)") }

val IdentifiesRouterText: @Composable () -> Unit = { Text("Identifies the exact office router") }

val CancelTextButtonLabel: @Composable RowScope.() -> Unit = { Text("Cancel") }

val BranchRequiredLabel: @Composable () -> Unit = { Text("Branch *") }

/**
 * Padding comes before size, so the 9 dp sits outside the 20 dp icon, giving a 38 dp square box.
 */
val CalendarMonthIcon: @Composable () -> Unit = { Icon(Icons.Default.CalendarMonth, null, Modifier.padding(9.dp).size(20.dp), tint = brandOrange) }

val HolidayNameRequiredLabel: @Composable () -> Unit = { Text("Holiday name or occasion *") }

val HolidayNameExampleText: @Composable () -> Unit = { Text("Example: Independence Day") }

val CancelButtonLabel: @Composable RowScope.() -> Unit = { Text("Cancel") }

val UseDateButtonLabel: @Composable RowScope.() -> Unit = { Text("Use date") }

/**
 * This renders the same as the other Cancel labels, but it is a separate instance, so editing one
 * leaves the others unchanged.
 */
val CancelTextButtonLabelAlt: @Composable RowScope.() -> Unit = { Text("Cancel") }

val CloseTextButtonLabel: @Composable RowScope.() -> Unit = { Text("Close") }
