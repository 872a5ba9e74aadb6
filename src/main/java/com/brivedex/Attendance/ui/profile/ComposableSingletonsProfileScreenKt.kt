/*
 * Holds fixed Compose content lambdas for a profile screen: a title, button labels, text-field
 * labels, icons and one salary-slips card row. Each is a val created once with the object, so
 * every caller gets the same lambda instance. None reads parameters or local state, so what each
 * one draws varies only with the theme. Lambdas typed with a RowScope or ColumnScope receiver can
 * only be passed to slots that supply that scope.
 */
package com.brivedex.Attendance.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Password
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivedex.Attendance.ui.theme.BrandSkyBlue

internal object ComposableSingletonsProfileScreenKt {
    /**
     * Bold title in the theme's onSurface color, so it follows whatever MaterialTheme color scheme
     * is active when it composes.
     */
    internal val `lambda$-1948820616`: @Composable () -> Unit = {
        Text(
            "Change Profile Photo",
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold
        )
    }

    // Empty content slot
    internal val `lambda$-569157636`: @Composable () -> Unit = {}

    /**
     * Dimmed label: onSurface at half alpha, read from the theme at composition time.
     */
    internal val `lambda$-1896164451`: @Composable RowScope.() -> Unit = {
        Text("Cancel", color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f))
    }

    /**
     * The white tint is fixed and does not follow the theme, unlike the onSurface texts above.
     */
    internal val `lambda$1154916326`: @Composable () -> Unit = {
        Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = Color.White)
    }

    /**
     * Needs RowScope, so the icon, a 4 dp gap and the label lay out left to right. The icon's
     * contentDescription is null because the Save text beside it already names the action.
     */
    internal val `lambda$1695557719`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text("Save", fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }

    internal val `lambda$-672010014`: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Default.Edit,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = BrandSkyBlue
        )
        Spacer(Modifier.width(4.dp))
        Text("Edit Profile", color = BrandSkyBlue, fontSize = 13.sp)
    }

    // Salary slips card content
    internal val `lambda$-1311039536`: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 40 dp tile is clipped to 12 dp corners before the background is drawn, so the
            // tint fills only the rounded shape. Swapping clip and background would paint square
            // corners.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0xFF059669).copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Default.Receipt,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = Color(0xFF059669)
                )
            }
            Spacer(Modifier.width(14.dp))
            // weight(1f) comes from RowScope. It gives this text column all the width left after
            // the 40 dp tile, the 14 dp spacer and the 20 dp chevron, which pushes the chevron to
            // the far edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "Salary Slips",
                    color = Color(0xFF065F46),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    "View and download monthly salary slips",
                    color = Color(0xFF059669).copy(alpha = 0.7f),
                    fontSize = 12.sp
                )
            }
            // The chevron uses the same color value as the tile, at full alpha instead of 0.15.
            Icon(
                Icons.Default.ChevronRight,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = Color(0xFF059669)
            )
        }
    }

    internal val `lambda$1502579711`: @Composable () -> Unit = {
        Icon(Icons.Default.Password, contentDescription = null, tint = Color(0xFF7C3AED))
    }

    internal val `lambda$1370255966`: @Composable () -> Unit = {
        Text("Change Password")
    }

    internal val `lambda$-1070970835`: @Composable () -> Unit = {
        Text("Current Password")
    }

    internal val `lambda$-560999466`: @Composable () -> Unit = {
        Text("New Password")
    }

    /**
     * This is hint text only; nothing here checks the password rules it states.
     */
    internal val `lambda$934516137`: @Composable () -> Unit = {
        Text("At least 6 characters with upper/lowercase, number and symbol")
    }

    internal val `lambda$-1896373195`: @Composable () -> Unit = {
        Text("Confirm New Password")
    }

    /**
     * Unlike the Cancel label in `lambda$-1896164451`, this one sets no color, so it takes the
     * content color provided by whatever slot hosts it.
     */
    internal val `lambda$-1137725693`: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }
}
