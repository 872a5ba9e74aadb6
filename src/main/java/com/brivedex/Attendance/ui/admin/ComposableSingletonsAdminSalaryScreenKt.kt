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
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivedex.Attendance.ui.theme.brandBlue

/**
 * The backtick names hold "$" and the casts below cannot be checked at runtime, so these lint and
 * compiler warnings are silenced for the whole object.
 */
@Suppress(
    "LambdaName",
    "ktlint:standard:property-naming",
    "UNCHECKED_CAST",
)
/**
 * Each property is built once, when the object is first used, and the same instance is handed to
 * every caller. This works only because no block captures a variable. A block that needs screen
 * state cannot be shared this way and must live where that state is.
 */
internal object `ComposableSingletons$AdminSalaryScreenKt` {
    /**
     * Every key in this object is distinct, and each one identifies its own lambda. tracked =
     * false fits because the block's content never changes, so nothing has to be invalidated when
     * it is recomposed.
     */
    internal val `lambda$1462264436`: @Composable () -> Unit =
        composableLambdaInstance(
            key = 1462264436,
            tracked = false,
            block = @Composable {
                // This is the screen title, shown at 17sp ExtraBold, one step above the 16sp
                // dialog titles further down.
                Text(
                    "Salary Management",
                    fontSize = 17.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
            },
        ) as @Composable () -> Unit

    internal val `lambda$_1017800082`: @Composable () -> Unit =
        composableLambdaInstance(
            key = -1017800082,
            tracked = false,
            block = @Composable {
                // This icon has a real content description, so accessibility services read "Back"
                // aloud. The white tint assumes a dark or coloured bar behind it.
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    "Back",
                    tint = Color.White,
                )
            },
        ) as @Composable () -> Unit

    internal val `lambda$_72449374`: @Composable () -> Unit =
        composableLambdaInstance(
            key = -72449374,
            tracked = false,
            block = @Composable {
                // The description is what accessibility services announce for this action, so keep
                // it matching the action when the icon changes.
                Icon(
                    Icons.Filled.PersonAdd,
                    "Generate salary",
                    tint = Color.White,
                )
            },
        ) as @Composable () -> Unit

    internal val `lambda$412589724`: @Composable () -> Unit =
        composableLambdaInstance(
            key = 412589724,
            tracked = false,
            block = @Composable {
                Icon(
                    Icons.Filled.Share,
                    "Export or share report",
                    tint = Color.White,
                )
            },
        ) as @Composable () -> Unit

    internal val `lambda$733268939`: @Composable () -> Unit =
        composableLambdaInstance(
            key = 733268939,
            tracked = false,
            block = @Composable { Icon(Icons.Filled.Refresh, "Refresh", tint = Color.White) },
        ) as @Composable () -> Unit

    /**
     * The placeholder ends with a single ellipsis character, not three dots.
     */
    internal val `lambda$_1084002801`: @Composable () -> Unit =
        composableLambdaInstance(
            key = -1084002801,
            tracked = false,
            block = @Composable { Text("Search by month or employee…", fontSize = 13.sp) },
        ) as @Composable () -> Unit

    /**
     * A null content description marks the icon as decorative, so screen readers skip it. The
     * field's placeholder text carries the meaning instead.
     */
    internal val `lambda$1208653166`: @Composable () -> Unit =
        composableLambdaInstance(
            key = 1208653166,
            tracked = false,
            block = @Composable { Icon(Icons.Filled.Search, null, Modifier.size(18.dp)) },
        ) as @Composable () -> Unit

    internal val `lambda$_1765867563`: @Composable () -> Unit =
        composableLambdaInstance(
            key = -1765867563,
            tracked = false,
            block = @Composable { Icon(Icons.Filled.Clear, null, Modifier.size(16.dp)) },
        ) as @Composable () -> Unit

    /**
     * The receiver type lets this block fill RowScope content slots. The scope itself is ignored.
     */
    internal val `lambda$_1061709725`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            key = -1061709725,
            tracked = false,
            block = @Composable { _: RowScope -> Icon(Icons.Filled.FilterAltOff, null, Modifier.size(16.dp)) },
        ) as @Composable RowScope.() -> Unit

    internal val `lambda$_1556341911`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            key = -1556341911,
            tracked = false,
            block = @Composable { _: RowScope -> Text("Retry") },
        ) as @Composable RowScope.() -> Unit

    internal val `lambda$1760534540`: @Composable () -> Unit =
        composableLambdaInstance(
            key = 1760534540,
            tracked = false,
            block = @Composable { Icon(Icons.Filled.Badge, null) },
        ) as @Composable () -> Unit

    internal val `lambda$1223370399`: @Composable () -> Unit =
        composableLambdaInstance(
            key = 1223370399,
            tracked = false,
            block = @Composable { Icon(Icons.Filled.Person, null, Modifier.size(18.dp)) },
        ) as @Composable () -> Unit

    /**
     * The icon comes first, then a 6dp gap, then the label, so the icon sits to the left of "Try
     * again".
     */
    internal val `lambda$_1475271045`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            key = -1475271045,
            tracked = false,
            block = @Composable { _: RowScope ->
                Icon(Icons.Filled.Refresh, null, Modifier.size(16.dp))
                Spacer(Modifier.width(6.dp))
                Text("Try again")
            },
        ) as @Composable RowScope.() -> Unit

    internal val `lambda$_1243206685`: @Composable () -> Unit =
        composableLambdaInstance(
            key = -1243206685,
            tracked = false,
            block = @Composable { Text("Search employee or branch", fontSize = 12.sp) },
        ) as @Composable () -> Unit

    internal val `lambda$_180018076`: @Composable () -> Unit =
        composableLambdaInstance(
            key = -180018076,
            tracked = false,
            block = @Composable { Icon(Icons.Filled.Search, null, Modifier.size(17.dp)) },
        ) as @Composable () -> Unit

    internal val `lambda$_1499620643`: @Composable () -> Unit =
        composableLambdaInstance(
            key = -1499620643,
            tracked = false,
            block = @Composable { Icon(Icons.Filled.Clear, null, Modifier.size(16.dp)) },
        ) as @Composable () -> Unit

    internal val `lambda$_241894915`: @Composable () -> Unit =
        composableLambdaInstance(
            key = -241894915,
            tracked = false,
            block = @Composable { Icon(Icons.Filled.Check, null, Modifier.size(14.dp)) },
        ) as @Composable () -> Unit

    internal val `lambda$1026095894`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            key = 1026095894,
            tracked = false,
            block = @Composable { _: RowScope -> Icon(Icons.Filled.FilterAltOff, null, Modifier.size(17.dp)) },
        ) as @Composable RowScope.() -> Unit

    internal val `lambda$_2009582012`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            key = -2009582012,
            tracked = false,
            block = @Composable { _: RowScope -> Text("Cancel") },
        ) as @Composable RowScope.() -> Unit

    /**
     * This is the title of the salary generation form. The field labels below belong to the same
     * form.
     */
    internal val `lambda$_128494391`: @Composable () -> Unit =
        composableLambdaInstance(
            key = -128494391,
            tracked = false,
            block = @Composable { Text("Generate Auto-approved Salary", fontWeight = FontWeight.ExtraBold) },
        ) as @Composable () -> Unit

    internal val `lambda$_1498499344`: @Composable () -> Unit =
        composableLambdaInstance(
            key = -1498499344,
            tracked = false,
            block = @Composable { Text("Employee") },
        ) as @Composable () -> Unit

    /**
     * The label states the text format the month field expects, four-digit year, a dash, then a
     * two-digit month, so users know what to type.
     */
    internal val `lambda$1298425178`: @Composable () -> Unit =
        composableLambdaInstance(
            key = 1298425178,
            tracked = false,
            block = @Composable { Text("Month (yyyy-MM)") },
        ) as @Composable () -> Unit

    internal val `lambda$_666106287`: @Composable () -> Unit =
        composableLambdaInstance(
            key = -666106287,
            tracked = false,
            block = @Composable { Text("CL/MA days") },
        ) as @Composable () -> Unit

    internal val `lambda$_1060510126`: @Composable () -> Unit =
        composableLambdaInstance(
            key = -1060510126,
            tracked = false,
            block = @Composable { Text("Commission") },
        ) as @Composable () -> Unit

    internal val `lambda$_1454913965`: @Composable () -> Unit =
        composableLambdaInstance(
            key = -1454913965,
            tracked = false,
            block = @Composable { Text("Bonus %") },
        ) as @Composable () -> Unit

    internal val `lambda$_1849317804`: @Composable () -> Unit =
        composableLambdaInstance(
            key = -1849317804,
            tracked = false,
            block = @Composable { Text("Advance") },
        ) as @Composable () -> Unit

    internal val `lambda$2051245653`: @Composable () -> Unit =
        composableLambdaInstance(
            key = 2051245653,
            tracked = false,
            block = @Composable { Text("Admin note") },
        ) as @Composable () -> Unit

    /**
     * The 14dp icons and 11sp labels in these action rows keep them small. History uses default
     * colours, while Share and Delete set their own.
     */
    internal val `lambda$1527867175`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            key = 1527867175,
            tracked = false,
            block = @Composable { _: RowScope ->
                Icon(Icons.Filled.History, null, Modifier.size(14.dp))
                Spacer(Modifier.width(4.dp))
                Text("History", fontSize = 11.sp)
            },
        ) as @Composable RowScope.() -> Unit

    internal val `lambda$_1222651361`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            key = -1222651361,
            tracked = false,
            block = @Composable { _: RowScope ->
                Icon(Icons.Filled.Share, null, Modifier.size(14.dp), tint = brandBlue)
                Spacer(Modifier.width(4.dp))
                Text("Share", color = brandBlue, fontSize = 11.sp)
            },
        ) as @Composable RowScope.() -> Unit

    /**
     * The red literal appears on both the icon tint and the text colour. Change both together or
     * the icon and label will no longer match.
     */
    internal val `lambda$_235989182`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            key = -235989182,
            tracked = false,
            block = @Composable { _: RowScope ->
                Icon(Icons.Filled.Delete, null, Modifier.size(14.dp), tint = Color(0xFFEF4444))
                Spacer(Modifier.width(4.dp))
                Text("Delete", color = Color(0xFFEF4444), fontSize = 11.sp)
            },
        ) as @Composable RowScope.() -> Unit

    /**
     * The Row centres the 22dp icon against the 16sp title so their vertical centres line up.
     */
    internal val `lambda$_831785488`: @Composable () -> Unit =
        composableLambdaInstance(
            key = -831785488,
            tracked = false,
            block = @Composable {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.Delete, null, Modifier.size(22.dp), tint = Color(0xFFEF4444))
                    Spacer(Modifier.width(8.dp))
                    Text("Delete Salary", fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
                }
            },
        ) as @Composable () -> Unit

    /**
     * The confirm label is bold, while the Cancel labels that follow use the default weight.
     */
    internal val `lambda$_1411081340`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            key = -1411081340,
            tracked = false,
            block = @Composable { _: RowScope -> Text("Delete", fontWeight = FontWeight.Bold) },
        ) as @Composable RowScope.() -> Unit

    internal val `lambda$104959701`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            key = 104959701,
            tracked = false,
            block = @Composable { _: RowScope -> Text("Cancel") },
        ) as @Composable RowScope.() -> Unit

    /**
     * This is another "Cancel" with its own key. Separate instances let one dialog's label change
     * without touching the others.
     */
    internal val `lambda$1910794413`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            key = 1910794413,
            tracked = false,
            block = @Composable { _: RowScope -> Text("Cancel") },
        ) as @Composable RowScope.() -> Unit

    /**
     * These labels repeat the form fields above as separate instances, so editing one copy leaves
     * the other unchanged.
     */
    internal val `lambda$269917150`: @Composable () -> Unit =
        composableLambdaInstance(
            key = 269917150,
            tracked = false,
            block = @Composable { Text("Commission") },
        ) as @Composable () -> Unit

    internal val `lambda$_978583019`: @Composable () -> Unit =
        composableLambdaInstance(
            key = -978583019,
            tracked = false,
            block = @Composable { Text("Bonus %") },
        ) as @Composable () -> Unit

    internal val `lambda$1510880982`: @Composable () -> Unit =
        composableLambdaInstance(
            key = 1510880982,
            tracked = false,
            block = @Composable { Text("CL/MA days") },
        ) as @Composable () -> Unit

    internal val `lambda$_294622313`: @Composable () -> Unit =
        composableLambdaInstance(
            key = -294622313,
            tracked = false,
            block = @Composable { Text("Advance") },
        ) as @Composable () -> Unit

    /**
     * The teal literal tints only the icon. The title uses the default text colour.
     */
    internal val `lambda$_235728816`: @Composable () -> Unit =
        composableLambdaInstance(
            key = -235728816,
            tracked = false,
            block = @Composable {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.Payments, null, Modifier.size(22.dp), tint = Color(0xFF0D9488))
                    Spacer(Modifier.width(8.dp))
                    Text("Mark as Paid", fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
                }
            },
        ) as @Composable () -> Unit

    internal val `lambda$933818340`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            key = 933818340,
            tracked = false,
            block = @Composable { _: RowScope -> Text("Confirm Paid", fontWeight = FontWeight.Bold) },
        ) as @Composable RowScope.() -> Unit

    internal val `lambda$_929450059`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            key = -929450059,
            tracked = false,
            block = @Composable { _: RowScope -> Text("Cancel") },
        ) as @Composable RowScope.() -> Unit

    internal val `lambda$1201875261`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            key = 1201875261,
            tracked = false,
            block = @Composable { _: RowScope -> Text("Close") },
        ) as @Composable RowScope.() -> Unit

    internal val `lambda$1067351534`: @Composable () -> Unit =
        composableLambdaInstance(
            key = 1067351534,
            tracked = false,
            block = @Composable {
                // The handle takes onSurface at 18% alpha, so it follows the theme in both light
                // and dark schemes.
                BottomSheetDefaults.DragHandle(
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.18f),
                )
            },
        ) as @Composable () -> Unit

    internal val `lambda$_79079904`: @Composable () -> Unit =
        composableLambdaInstance(
            key = -79079904,
            tracked = false,
            block = @Composable { Icon(Icons.AutoMirrored.Filled.Notes, null, Modifier.size(18.dp)) },
        ) as @Composable () -> Unit

    /**
     * This "Cancel" is bold, unlike the other Cancel labels in this object.
     */
    internal val `lambda$50020171`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            key = 50020171,
            tracked = false,
            block = @Composable { _: RowScope -> Text("Cancel", fontWeight = FontWeight.Bold) },
        ) as @Composable RowScope.() -> Unit
}
