/*
 * Holds fixed composable lambdas for the admin branch status screen: icons, labels, placeholder
 * text and button contents that read no state and take no parameters. Each lambda is a val created
 * once, when the object is first used, so every caller gets the same instance and no new lambda is
 * allocated on recomposition. Most draw white or sky-blue icons and short labels. The
 * RowScope-typed ones fit content slots whose lambda type has a RowScope receiver, such as
 * Material 3 button content. None of them depend on call order or shared state.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Router
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivedex.Attendance.ui.theme.BrandOrange
import com.brivedex.Attendance.ui.theme.BrandSkyBlue

/** Shared, state-free composable pieces used by the admin branch status screen. */
internal object ComposableSingletonsAdminBranchStatusScreenKt {
    /**
     * This icon has a content description, so screen readers announce it; the decorative icons
     * below pass null and are skipped.
     */
    internal val `lambda$1881645661`: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
    }

    internal val `lambda$_1320965588`: @Composable () -> Unit = {
        Icon(Icons.Default.Settings, contentDescription = "Branch Settings", tint = Color.White)
    }

    /**
     * White at half alpha makes the placeholder read dimmer than the text the user types in the
     * same white.
     */
    internal val `lambda$_938095921`: @Composable () -> Unit = {
        Text(text = "Search staff...", color = Color.White.copy(alpha = 0.5f), fontSize = 14.sp)
    }

    /**
     * At 18dp this is smaller than the 24dp default Material icon size, and 70% alpha keeps it a
     * little brighter than the placeholder beside it.
     */
    internal val `lambda$2001370960`: @Composable () -> Unit = {
        Icon(Icons.Default.Search, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color.White.copy(alpha = 0.7f))
    }

    /**
     * The RowScope receiver is required for the lambda to match a slot typed as a RowScope lambda;
     * a plain () -> Unit lambda would not type-check there.
     */
    internal val `lambda$186297908`: @Composable RowScope.() -> Unit = {
        Text(text = "OK")
    }

    internal val `lambda$1710060530`: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }

    internal val `lambda$_1988725980`: @Composable () -> Unit = {
        Icon(Icons.Default.KeyboardArrowLeft, contentDescription = null, tint = Color.White)
    }

    internal val `lambda$696219260`: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel", color = BrandSkyBlue)
    }

    /**
     * The clip comes before the background so the 12% alpha sky-blue fill is painted inside the
     * circle rather than a square.
     */
    internal val `lambda$_1135848192`: @Composable () -> Unit = {
        Box(
            modifier = Modifier.size(42.dp).clip(CircleShape).background(BrandSkyBlue.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center,
        ) {
            // A 23dp icon centered in the 42dp box leaves (42 - 23) / 2 = 9.5dp of tinted ring on
            // each side.
            Icon(Icons.Default.Router, contentDescription = null, modifier = Modifier.size(23.dp), tint = BrandSkyBlue)
        }
    }

    internal val `lambda$_51839175`: @Composable () -> Unit = {
        Text(text = "Validation Mode")
    }

    internal val `lambda$854975607`: @Composable () -> Unit = {
        Icon(Icons.Default.VerifiedUser, contentDescription = null)
    }

    internal val `lambda$1991448929`: @Composable () -> Unit = {
        Icon(Icons.Default.Public, contentDescription = null)
    }

    /**
     * This lambda and the one bound at the later "Use" label draw the same orange text, but they
     * are separate vals and so separate instances.
     */
    internal val `lambda$52520232`: @Composable RowScope.() -> Unit = {
        Text(text = "Use", color = BrandOrange)
    }

    internal val `lambda$_116841602`: @Composable RowScope.() -> Unit = {
        Text(text = "Use current", fontSize = 12.sp)
    }

    internal val `lambda$_695295559`: @Composable () -> Unit = {
        Text(text = "BriveDex")
    }

    internal val `lambda$_1386199528`: @Composable () -> Unit = {
        Icon(Icons.Default.Wifi, contentDescription = null)
    }

    internal val `lambda$196152537`: @Composable () -> Unit = {
        Icon(Icons.Default.Router, contentDescription = null)
    }

    /**
     * The address-style text is a fixed literal and does not change with any router data.
     */
    internal val `lambda$887056506`: @Composable () -> Unit = {
        Text(text = "AA:BB:CC:11:22:33")
    }

    /**
     * The row reads as icon, 4dp gap, label, so the 16dp icon and the text sit side by side inside
     * the button's row.
     */
    internal val `lambda$_2090803862`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Add, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text(text = "New")
    }

    /**
     * The color is read from MaterialTheme when this runs, so the 62% alpha gray follows the
     * active color scheme instead of a fixed color.
     */
    internal val `lambda$_1959931585`: @Composable () -> Unit = {
        Text(text = "No router added yet.", modifier = Modifier.padding(12.dp), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.62f), fontSize = 12.sp)
    }

    internal val `lambda$_337420203`: @Composable () -> Unit = {
        Icon(Icons.Default.Edit, contentDescription = null, tint = BrandSkyBlue)
    }

    /**
     * AbsentRed is not imported, so it resolves from this same package.
     */
    internal val `lambda$1739734348`: @Composable () -> Unit = {
        Icon(Icons.Default.DeleteOutline, contentDescription = null, tint = AbsentRed)
    }

    internal val `lambda$1872390539`: @Composable () -> Unit = {
        Text(text = "Router Name *")
    }

    internal val `lambda$160141`: @Composable () -> Unit = {
        Icon(Icons.Default.Router, contentDescription = null)
    }

    internal val `lambda$_1602711371`: @Composable () -> Unit = {
        Text(text = "Router Validation Mode")
    }

    internal val `lambda$_2145029193`: @Composable () -> Unit = {
        Icon(Icons.Default.VerifiedUser, contentDescription = null)
    }

    internal val `lambda$_422205962`: @Composable () -> Unit = {
        Icon(Icons.Default.Public, contentDescription = null)
    }

    internal val `lambda$1094248207`: @Composable RowScope.() -> Unit = {
        Text(text = "Use", color = BrandOrange)
    }

    internal val `lambda$270327465`: @Composable () -> Unit = {
        Icon(Icons.Default.Wifi, contentDescription = null)
    }

    internal val `lambda$_57752750`: @Composable () -> Unit = {
        Icon(Icons.Default.Router, contentDescription = null)
    }

    /**
     * This uses the same 16dp icon, 4dp spacer and label layout as the "New" button content, with
     * a Wi-Fi icon instead.
     */
    internal val `lambda$45747981`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Wifi, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text(text = "Use current Wi-Fi")
    }

    internal val `lambda$_54288169`: @Composable RowScope.() -> Unit = {
        Text(text = "Clear")
    }

    /**
     * Like the search icon, this is drawn at 18dp, smaller than the default icon size, and tinted
     * sky blue to match the other accent icons.
     */
    internal val `lambda$599101250`: @Composable () -> Unit = {
        Icon(Icons.Default.CalendarMonth, contentDescription = null, modifier = Modifier.size(18.dp), tint = BrandSkyBlue)
    }

    internal val `lambda$_1076361361`: @Composable () -> Unit = {
        Icon(Icons.Default.Map, contentDescription = null, tint = BrandSkyBlue)
    }
}
