/*
 * Holds fixed composable lambdas for the create and edit employee screen: a back icon, a photo
 * label, the three photo option rows, password and date-field icons, and dialog button labels.
 * Each is a top-level val, so its lambda is built once and the same instance is handed to every
 * caller instead of a new one on each recomposition. Values typed RowScope.() -> Unit can only run
 * inside a Row-like scope, such as Material3 Button's content slot, and that receiver is what
 * gives the photo rows Modifier.weight. None holds state, and all their colors come from theme
 * constants.
 */
package com.brivedex.Attendance.ui.employee

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.EditCalendar
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivedex.Attendance.ui.theme.BrandOrange
import com.brivedex.Attendance.ui.theme.BrandSkyBlue
import com.brivedex.Attendance.ui.theme.StatusAbsent

/**
 * The "Back" content description is read out by accessibility services, unlike the decorative
 * icons below, which pass null.
 */
internal val backIcon: @Composable () -> Unit =
    { Icon(Icons.Default.ArrowBack, "Back") }

internal val cancelButtonText: @Composable RowScope.() -> Unit =
    { Text("Cancel") }

internal val employeePhotoLabel: @Composable () -> Unit =
    { Text("Employee Photo", fontSize = 17.sp, fontWeight = FontWeight.Bold) }

/**
 * Modifier.weight(1f) lets the label fill the width left after the icon and the 10 dp spacer,
 * which pushes anything after it in the same Row to the far end.
 */
internal val takePhotoRow: @Composable RowScope.() -> Unit =
    {
        Icon(Icons.Default.CameraAlt, null, tint = BrandSkyBlue)
        Spacer(Modifier.width(10.dp))
        Text("Take Photo", modifier = Modifier.weight(1f))
    }

internal val choosePhotoRow: @Composable RowScope.() -> Unit =
    {
        Icon(Icons.Default.PhotoLibrary, null, tint = BrandOrange)
        Spacer(Modifier.width(10.dp))
        Text("Choose from Gallery", modifier = Modifier.weight(1f))
    }

/**
 * Both the icon and the text use StatusAbsent, so the destructive choice looks different from the
 * other two photo rows.
 */
internal val removePhotoRow: @Composable RowScope.() -> Unit =
    {
        Icon(Icons.Default.Delete, null, tint = StatusAbsent)
        Spacer(Modifier.width(10.dp))
        Text("Remove Photo", modifier = Modifier.weight(1f), color = StatusAbsent)
    }

/**
 * Draws nothing, for a slot that needs a composable but should stay empty.
 */
internal val emptyDialogContent: @Composable () -> Unit =
    { }

internal val cancelDialogText: @Composable RowScope.() -> Unit =
    { Text("Cancel") }

internal val passwordLabel: @Composable () -> Unit =
    { Text("Password *") }

internal val lockIcon: @Composable () -> Unit =
    { Icon(Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(20.dp)) }

internal val clearIcon: @Composable () -> Unit =
    { Icon(Icons.Default.Clear, contentDescription = null, modifier = Modifier.size(16.dp)) }

internal val editCalendarIcon: @Composable () -> Unit =
    {
        Icon(
            Icons.Default.EditCalendar,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = BrandSkyBlue,
        )
    }

/**
 * This is the only label in this file with an explicit color; the Cancel labels take the color
 * that their enclosing component supplies.
 */
internal val okButtonText: @Composable RowScope.() -> Unit =
    { Text("OK", color = BrandSkyBlue) }
