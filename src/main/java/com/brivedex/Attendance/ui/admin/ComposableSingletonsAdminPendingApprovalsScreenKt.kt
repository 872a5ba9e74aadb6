/*
 * Holds fixed pieces of composable UI content for approving and rejecting pending entries: button
 * labels, icons, search placeholders and dialog text, each stored once as a property of a single
 * object. None of the lambdas takes parameters or reads outside state, so every read of a property
 * returns the same instance. Callers can pass these as slot content without building a new lambda
 * on each recomposition. The RowScope lambdas must be invoked where content runs in a row, and the
 * LazyItemScope one only inside a lazy list item. Nothing here holds mutable state, and the
 * properties can be read in any order.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * As a Kotlin object it is initialized once, on first access, and from then on each property keeps
 * its single lambda instance.
 */
internal object ComposableSingletonsAdminPendingApprovalsScreenKt {
    val `lambda-1`: @Composable () -> Unit = { }

    @JvmField
    val `lambda-2`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Reject All",
            fontWeight = FontWeight.Bold
        )
    }

    @JvmField
    val `lambda-3`: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }

    /**
     * A null contentDescription marks the icon as decorative, so accessibility services skip it.
     */
    @JvmField
    val `lambda-4`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Warning,
            contentDescription = null,
            modifier = Modifier.size(30.dp),
            tint = Color(0xFFEF4444)
        )
    }

    @JvmField
    val `lambda-5`: @Composable () -> Unit = {
        Text(text = "Rejection reason")
    }

    @JvmField
    val `lambda-6`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            tint = Color.White
        )
    }

    /**
     * Paired with lambda-8: the bold, fully opaque "All" stands out against the dimmed "None".
     */
    @JvmField
    val `lambda-7`: @Composable RowScope.() -> Unit = {
        Text(
            text = "All",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Alpha 0.75 keeps the white text at 75% opacity, so it reads as the less emphasized option.
     */
    @JvmField
    val `lambda-8`: @Composable RowScope.() -> Unit = {
        Text(
            text = "None",
            color = Color.White.copy(alpha = 0.75f)
        )
    }

    @JvmField
    val `lambda-9`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = "Refresh",
            tint = Color.White
        )
    }

    @JvmField
    val `lambda-10`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.MoreVert,
            contentDescription = "More filters",
            tint = Color.White
        )
    }

    /**
     * Icon (17dp), a 7dp gap, then the label, laid out in the caller's row. maxLines = 1 keeps the
     * label on one line and clips any overflow rather than wrapping.
     */
    @JvmField
    val `lambda-11`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.CheckCircle,
            contentDescription = null,
            modifier = Modifier.size(17.dp)
        )
        Spacer(Modifier.width(7.dp))
        Text(
            text = "Approve selected",
            fontSize = 13.sp,
            fontWeight = FontWeight.ExtraBold,
            maxLines = 1
        )
    }

    /**
     * Same layout as lambda-11, but the icon tint and the text colour share the value 0xFFEF4444.
     * Any change to that colour has to be made in both places, and in lambda-4, lambda-32 and
     * lambda-36 too if they should stay matched.
     */
    @JvmField
    val `lambda-12`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = null,
            modifier = Modifier.size(17.dp),
            tint = Color(0xFFEF4444)
        )
        Spacer(Modifier.width(7.dp))
        Text(
            text = "Reject selected",
            color = Color(0xFFEF4444),
            fontSize = 13.sp,
            fontWeight = FontWeight.ExtraBold,
            maxLines = 1
        )
    }

    /**
     * The tint is derived from the current MaterialTheme onSurface colour at 62% alpha, so it
     * follows whatever colour scheme is active when it is composed.
     */
    @JvmField
    val `lambda-13`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Clear selected entries",
            tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.62f)
        )
    }

    @JvmField
    val `lambda-14`: @Composable () -> Unit = {
        Text(
            text = "AI Review",
            fontWeight = FontWeight.Bold
        )
    }

    @JvmField
    val `lambda-15`: @Composable RowScope.() -> Unit = {
        Text(text = "Approve recommended entries")
    }

    @JvmField
    val `lambda-16`: @Composable RowScope.() -> Unit = {
        Text(text = "Train model")
    }

    @JvmField
    val `lambda-17`: @Composable RowScope.() -> Unit = {
        Text(text = "Close")
    }

    /**
     * Same wording as lambda-33, which adds a trailing ellipsis character. Edit both if the text
     * should stay consistent.
     */
    @JvmField
    val `lambda-18`: @Composable () -> Unit = {
        Text(
            text = "Search employee or branch",
            fontSize = 12.sp
        )
    }

    @JvmField
    val `lambda-19`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
    }

    @JvmField
    val `lambda-20`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Clear search",
            modifier = Modifier.size(16.dp)
        )
    }

    @JvmField
    val `lambda-21`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Tune,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = "Filter",
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold
        )
    }

    /**
     * Typed on LazyItemScope, so it can only be invoked as the content of a lazy list item, not
     * inside an ordinary row or column.
     */
    @JvmField
    val `lambda-22`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Active:",
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
            fontSize = 10.sp
        )
    }

    @JvmField
    val `lambda-23`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Clear",
            fontSize = 10.sp
        )
    }

    /**
     * Unlike lambda-20 and lambda-32, no size modifier is set, so the Icon uses its default size.
     */
    @JvmField
    val `lambda-24`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close filters"
        )
    }

    @JvmField
    val `lambda-25`: @Composable () -> Unit = {
        Text(text = "Search branch...")
    }

    @JvmField
    val `lambda-26`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null
        )
    }

    @JvmField
    val `lambda-27`: @Composable () -> Unit = {
        Text(text = "Search employee...")
    }

    @JvmField
    val `lambda-28`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null
        )
    }

    @JvmField
    val `lambda-29`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Select listed employees",
            fontSize = 11.sp
        )
    }

    @JvmField
    val `lambda-30`: @Composable RowScope.() -> Unit = {
        Text(text = "Reset")
    }

    @JvmField
    val `lambda-31`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Select eligible",
            fontSize = 10.sp
        )
    }

    @JvmField
    val `lambda-32`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color(0xFFEF4444)
        )
    }

    @JvmField
    val `lambda-33`: @Composable () -> Unit = {
        Text(
            text = "Search employee or branch\u2026",
            fontSize = 12.sp
        )
    }

    /**
     * Only shows the expected hour:minute pattern as placeholder text. No parsing or validation
     * happens here.
     */
    @JvmField
    val `lambda-34`: @Composable () -> Unit = {
        Text(text = "HH:mm")
    }

    @JvmField
    val `lambda-35`: @Composable () -> Unit = {
        Text(text = "Enter note\u2026")
    }

    /**
     * The close icon and the "Reject" label share the 0xFFEF4444 colour, spaced 6dp apart.
     * SemiBold is lighter than the ExtraBold used by lambda-12.
     */
    @JvmField
    val `lambda-36`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color(0xFFEF4444)
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = "Reject",
            color = Color(0xFFEF4444),
            fontWeight = FontWeight.SemiBold
        )
    }

    /**
     * A second "Cancel" label, dimmed to 50% of onSurface. lambda-3 uses the default text colour
     * instead.
     */
    @JvmField
    val `lambda-37`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancel",
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
        )
    }
}
