/*
 * Holds fixed pieces of Compose UI as top-level internal values, each a composable lambda that
 * captures no variables, so one instance can be handed out repeatedly as slot content for titles,
 * button bodies, icons, placeholders and list items. A top-level val is initialized once, so every
 * caller gets the same lambda object rather than a new one per recomposition. The receiver type
 * decides where each value fits: plain `() -> Unit` slots, `RowScope` content such as Material3
 * button bodies, or `LazyItemScope` item content for lazy lists. Text and icons are hardcoded, and
 * colors come from literal ARGB values, the theme's colorScheme, or the BrandBlue and
 * StatusPresent constants. Nothing here is mutated and the values can be used in any order.
 */
package com.brivedex.Attendance.ui.attendance

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.AutoFixHigh
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.LocationOff
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material.icons.filled.ZoomOut
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivedex.Attendance.ui.components.ShimmerAttendanceCard
import com.brivedex.Attendance.ui.components.ShimmerSummaryCard
import com.brivedex.Attendance.ui.theme.BrandBlue
import com.brivedex.Attendance.ui.theme.StatusPresent
import com.brivedex.Attendance.util.LiveLocationState

import java.util.Calendar

/**
 * Circular 42dp badge whose modifier order matters: clip comes before background, so the fill is
 * painted inside the circle; swapping them would paint a square fill behind the clipped content.
 */
internal val `lambda$569737415`: @Composable () -> Unit = {
    Box(
        Modifier
            .size(42.dp)
            .clip(CircleShape)
            .background(Color(0xFFE8F6EE)),
        contentAlignment = Alignment.Center,
    ) {
        // A 22dp icon centred in the 42dp box leaves a 10dp margin on each side.
        Icon(
            Icons.Default.Check,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = Color(0xFF15803D),
        )
    }
}
/**
 * With no receiver, this bold title fits any plain composable slot.
 */
internal val `lambda$436220415`: @Composable () -> Unit = {
    Text("Select requested time", fontWeight = FontWeight.Bold)
}
/**
 * Gets a RowScope receiver, so it can only be passed where row content is expected, such as a
 * Material3 button's content; the label is explicitly tinted BrandBlue.
 */
internal val `lambda$1701962020`: @Composable RowScope.() -> Unit = {
    Text("Cancel", color = BrandBlue)
}
/**
 * Same label as `lambda$1701962020` but without a color, so it takes the content color supplied by
 * the enclosing button.
 */
internal val `lambda$2085733157`: @Composable RowScope.() -> Unit = { Text("Cancel") }
/**
 * Plain text with no styling, so the host slot decides its typography.
 */
internal val `lambda$167223747`: @Composable () -> Unit = { Text("Reason (optional)") }
/**
 * Text, then a 4dp gap, then the arrow, so the arrow trails the label; the AutoMirrored icon flips
 * direction in right-to-left layouts.
 */
internal val `lambda$-176668611`: @Composable RowScope.() -> Unit = {
    Text("Next", fontWeight = FontWeight.Bold)
    Spacer(Modifier.width(4.dp))
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, Modifier.size(18.dp))
}
/**
 * TextAlign.Center centres lines only within the Text's own width, so wrapped lines stay centred
 * when the parent gives it full width.
 */
internal val `lambda$264102886`: @Composable () -> Unit = {
    Text(
        "Your punch is already saved",
        fontSize = 17.sp,
        fontWeight = FontWeight.ExtraBold,
        textAlign = TextAlign.Center,
    )
}
/**
 * Unstyled label that takes its color and weight from the host button.
 */
internal val `lambda$-370429805`: @Composable RowScope.() -> Unit = { Text("Apply") }
/**
 * Plain hint text with no styling of its own.
 */
internal val `lambda$434200611`: @Composable () -> Unit = { Text("Type a clear reason") }
/**
 * Identical content to `lambda$2085733157`; the two are separate objects, so editing one leaves
 * the other unchanged.
 */
internal val `lambda$46022957`: @Composable RowScope.() -> Unit = { Text("Cancel") }
/**
 * Padding is applied before size, so the 24dp icon sits inside a 44dp footprint (10 + 24 + 10).
 */
internal val `lambda$-516440527`: @Composable () -> Unit = {
    Icon(
        Icons.Default.Schedule,
        contentDescription = null,
        modifier = Modifier.padding(10.dp).size(24.dp),
        tint = Color(0xFFF97316),
    )
}

// Preview content with sample data
internal val `lambda$-1525527200`: @Composable () -> Unit = {
    val uiState = AttendanceUiState.Loading
    val selectedMonthCalendar = Calendar.getInstance()
    val liveLocation = LiveLocationState(
        isGpsEnabled = true,
        latitude = 23.8,
        longitude = 90.4,
        address = "Dhaka, Bangladesh",
    )
    AttendanceScreenContent(
        uiState = uiState,
        selectedMonthCalendar = selectedMonthCalendar,
        currentIp = "192.168.1.1",
        companyIp = "192.168.1.1",
        isGpsReady = true,
        liveLocation = liveLocation,
        onRefreshLocation = {},
        onRequestCheckIn = {},
        onRequestCheckOut = {},
    )
}
/**
 * Tint is read from MaterialTheme.colorScheme at composition, so it follows the active theme,
 * unlike the literal colors used elsewhere here.
 */
internal val `lambda$-607885738`: @Composable () -> Unit = {
    Icon(
        Icons.Default.History,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.primary,
    )
}
/**
 * Refresh icon, a 6dp gap, then the label, laid out in the button's row.
 */
internal val `lambda$-629523329`: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Refresh, null, Modifier.size(16.dp))
    Spacer(Modifier.width(6.dp))
    Text("Try Again")
}
/**
 * copy changes only the alpha, keeping white at 84% opacity; padding of 16dp keeps the message off
 * the container edges.
 */
internal val `lambda$-671683898`: @Composable () -> Unit = {
    Text(
        "Could not decode selfie image.",
        modifier = Modifier.padding(16.dp),
        color = Color.White.copy(alpha = 0.84f),
        fontSize = 13.sp,
    )
}
/**
 * Text-only label; `lambda$838886990` adds a leading arrow to the same text.
 */
internal val `lambda$-755339756`: @Composable RowScope.() -> Unit = { Text("Back") }
/**
 * No spacer between icon and text, so the 16dp arrow sits directly against the label.
 */
internal val `lambda$838886990`: @Composable RowScope.() -> Unit = {
    Icon(
        Icons.AutoMirrored.Filled.KeyboardArrowLeft,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
    )
    Text("Back")
}
/**
 * Same content as `lambda$-1924674987`; the two must be edited separately to stay alike.
 */
internal val `lambda$-893576532`: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.AutoFixHigh, null, Modifier.size(15.dp))
    Spacer(Modifier.width(5.dp))
    Text("Fix", fontSize = 12.sp, fontWeight = FontWeight.Bold)
}
/**
 * Plain label with no styling.
 */
internal val `lambda$-979081976`: @Composable () -> Unit = { Text("Reason") }
/**
 * Without a tint, the icon takes the current content color from its surroundings.
 */
internal val `lambda$-1014630040`: @Composable () -> Unit = {
    Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.size(14.dp))
}
/**
 * Bold label that takes its color from the host button.
 */
internal val `lambda$-1047406214`: @Composable RowScope.() -> Unit = {
    Text("Done", fontWeight = FontWeight.Bold)
}
/**
 * Forced white tint, so it stays visible on a dark background regardless of the theme; it has no
 * content description.
 */
internal val `lambda$-1060506514`: @Composable () -> Unit = {
    Icon(Icons.Default.Close, null, Modifier.size(24.dp), tint = Color.White)
}
/**
 * No size modifier, so the icon uses Material's default icon size; the tint comes from
 * StatusPresent.
 */
internal val `lambda$-972545390`: @Composable () -> Unit = {
    Icon(
        Icons.Default.CheckCircle,
        null,
        tint = StatusPresent,
    )
}
/**
 * Unstyled label for a dismissive action.
 */
internal val `lambda$1451618738`: @Composable RowScope.() -> Unit = { Text("Not now") }
/**
 * The only icon here with a non-null content description, so accessibility services announce it
 * instead of skipping it.
 */
internal val `lambda$-1750882583`: @Composable () -> Unit = {
    Icon(
        Icons.Default.Close,
        contentDescription = "Clear reason",
        modifier = Modifier.size(17.dp),
    )
}
/**
 * LazyItemScope receiver lets this be passed directly as a single lazy-list item's content.
 */
internal val `lambda$1726007559`: @Composable LazyItemScope.() -> Unit = {
    ShimmerSummaryCard()
}
/**
 * Bold variant of the unstyled label in `lambda$-370429805`.
 */
internal val `lambda$1531678098`: @Composable RowScope.() -> Unit = {
    Text("Apply", fontWeight = FontWeight.Bold)
}
/**
 * Bold title text for a plain slot.
 */
internal val `lambda$1532914418`: @Composable () -> Unit = {
    Text("Selfie Verification Required", fontWeight = FontWeight.Bold)
}
/**
 * Bold title text for a plain slot.
 */
internal val `lambda$-1681626825`: @Composable () -> Unit = {
    Text("Camera permission", fontWeight = FontWeight.Bold)
}
/**
 * Bold label for the button's row content.
 */
internal val `lambda$1759822302`: @Composable RowScope.() -> Unit = {
    Text("Submit Punch", fontWeight = FontWeight.Bold)
}
/**
 * Icon with no size or tint, so both come from the host.
 */
internal val `lambda$1763884486`: @Composable () -> Unit = {
    Icon(Icons.Default.EditNote, contentDescription = null)
}
/**
 * Both icon and text are tinted BrandBlue explicitly, so they keep that color even inside a button
 * that supplies another content color.
 */
internal val `lambda$-1850862180`: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Edit, null, Modifier.size(15.dp), tint = BrandBlue)
    Spacer(Modifier.width(4.dp))
    Text(
        "Change",
        color = BrandBlue,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
    )
}
/**
 * Takes the Int index that lazy `items(count)` passes, but ignores it, so every placeholder row
 * renders the same shimmer card.
 */
internal val `lambda$1884960350`: @Composable LazyItemScope.(Int) -> Unit = { it: Int ->
    ShimmerAttendanceCard()
}
/**
 * Support icon, a 6dp gap, then the label.
 */
internal val `lambda$1944400829`: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.SupportAgent, null, Modifier.size(16.dp))
    Spacer(Modifier.width(6.dp))
    Text("Send to Example Co")
}
/**
 * Bold title text for a plain slot.
 */
internal val `lambda$1087377107`: @Composable () -> Unit = {
    Text("Request submitted", fontWeight = FontWeight.Bold)
}
/**
 * Fixed literal tint with no size, so the icon uses the default size.
 */
internal val `lambda$182590006`: @Composable () -> Unit = {
    Icon(
        Icons.Default.PhotoCamera,
        contentDescription = null,
        tint = Color(0xFF0EA5E9),
    )
}
/**
 * Same content as `lambda$-1938711318`; they are separate values and do not share edits.
 */
internal val `lambda$-2022431284`: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.SupportAgent, null, Modifier.size(15.dp))
    Spacer(Modifier.width(5.dp))
    Text("Report", fontSize = 12.sp, fontWeight = FontWeight.Bold)
}
/**
 * Unstyled label, unlike the bold one in `lambda$-1047406214`.
 */
internal val `lambda$1314284991`: @Composable RowScope.() -> Unit = { Text("Done") }
/**
 * Hint text showing sample input for a text field.
 */
internal val `lambda$738453090`: @Composable () -> Unit = { Text("Client visit, field duty...") }
/**
 * A 32dp icon, larger than the other icons here, with a literal tint.
 */
internal val `lambda$-527008079`: @Composable () -> Unit = {
    Icon(
        Icons.Default.LocationOff,
        contentDescription = null,
        modifier = Modifier.size(32.dp),
        tint = Color(0xFFF97316),
    )
}
/**
 * Duplicate of `lambda$-2022431284`'s content.
 */
internal val `lambda$-1938711318`: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.SupportAgent, null, Modifier.size(15.dp))
    Spacer(Modifier.width(5.dp))
    Text("Report", fontSize = 12.sp, fontWeight = FontWeight.Bold)
}
/**
 * Map icon, an 8dp gap, and ExtraBold 15sp text.
 */
internal val `lambda$-200566917`: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Map, null, Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text("Open in Google Maps", fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
}
/**
 * Camera icon with a 6dp gap and a 13sp bold label.
 */
internal val `lambda$-554763224`: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.PhotoCamera, null, Modifier.size(16.dp))
    Spacer(Modifier.width(6.dp))
    Text("Selfie", fontSize = 13.sp, fontWeight = FontWeight.Bold)
}
/**
 * Location icon with a 4dp gap and a 13sp bold label.
 */
internal val `lambda$394910278`: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.LocationOn, null, Modifier.size(16.dp))
    Spacer(Modifier.width(4.dp))
    Text("Map", fontSize = 13.sp, fontWeight = FontWeight.Bold)
}
/**
 * Icon-only button content with no content description.
 */
internal val `lambda$-492066023`: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.ZoomOut, null, Modifier.size(17.dp))
}
/**
 * Icon-only counterpart to `lambda$-492066023`, also without a description.
 */
internal val `lambda$748462097`: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.ZoomIn, null, Modifier.size(17.dp))
}
/**
 * maxLines 1 with TextOverflow.Clip cuts the label at the edge rather than adding an ellipsis when
 * the button is too narrow.
 */
internal val `lambda$-1811834985`: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Share, null, Modifier.size(16.dp))
    Spacer(Modifier.width(4.dp))
    Text(
        "Share",
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        overflow = TextOverflow.Clip,
        maxLines = 1,
    )
}
/**
 * Example hint text for a reason field.
 */
internal val `lambda$392401255`: @Composable () -> Unit = {
    Text("e.g. Heavy traffic near the office")
}
/**
 * Same icon, spacing and label as `lambda$-893576532`.
 */
internal val `lambda$-1924674987`: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.AutoFixHigh, null, Modifier.size(15.dp))
    Spacer(Modifier.width(5.dp))
    Text("Fix", fontSize = 12.sp, fontWeight = FontWeight.Bold)
}
/**
 * ExtraBold 15sp label that takes its color from the host button.
 */
internal val `lambda$-1929521351`: @Composable RowScope.() -> Unit = {
    Text("OK", fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
}
/**
 * Close icon, a 4dp gap, and a SemiBold label.
 */
internal val `lambda$-1677203115`: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Close, null, Modifier.size(14.dp))
    Spacer(Modifier.width(4.dp))
    Text("Clear Filter", fontWeight = FontWeight.SemiBold)
}
/**
 * Small 13dp icon with no tint or description, so the host supplies its color.
 */
internal val `lambda$-272008742`: @Composable () -> Unit = {
    Icon(Icons.Default.Restore, null, Modifier.size(13.dp))
}
