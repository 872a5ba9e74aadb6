/*
 * Supplies fixed composable lambdas for the employee detail screen: top-bar back and edit icons,
 * two confirmation dialogs (deactivate and permanent delete) with their icons, titles, warnings
 * and button labels, and the labels and icons of the account fields. Each top-level val is created
 * once, so any slot it is passed to gets the same instance on every recomposition. Values with a
 * RowScope receiver suit button content; the others suit plain slots such as a dialog title or
 * text, or a text field's label and leading icon. The colors are inline ARGB literals rather than
 * theme constants, so changing them means editing this file.
 */
package com.brivedex.Attendance.ui.employee

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PersonOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal val detailBackIcon: @Composable () -> Unit =
    { Icon(Icons.Default.ArrowBack, "Back") }

/**
 * Like the back icon and unlike the icons below, this one has a content description, so screen
 * readers announce the action.
 */
internal val editIcon: @Composable () -> Unit =
    { Icon(Icons.Default.Edit, "Edit") }

/**
 * Color(0xFF…) sets the top byte to 0xFF, which makes the color fully opaque. This literal differs
 * from the delete icon's, so each dialog's icon is styled separately.
 */
internal val personOffIcon: @Composable () -> Unit =
    { Icon(Icons.Default.PersonOff, null, tint = Color(0xFFDC2626)) }

internal val deactivateEmployeeTitle: @Composable () -> Unit =
    { Text("Deactivate Employee?") }

/**
 * The text is fixed in English here, so any change to what deactivation does must be matched by
 * hand.
 */
internal val deactivateWarning: @Composable () -> Unit =
    {
        Text(
            "This will lock the employee's login account. They will not be able to sign in until re-activated.",
            fontSize = 14.sp,
        )
    }

internal val deactivateButtonLabel: @Composable RowScope.() -> Unit =
    { Text("Deactivate") }

/**
 * This label is identical to deleteCancelLabel but is a separate instance, so each dialog's Cancel
 * can be changed without affecting the other.
 */
internal val outlinedButtonCancelLabel: @Composable RowScope.() -> Unit =
    { Text("Cancel") }

internal val deleteIcon: @Composable () -> Unit =
    { Icon(Icons.Default.Delete, null, tint = Color(0xFFB91C1C)) }

internal val permanentDeleteTitle: @Composable () -> Unit =
    { Text("Permanently Delete?") }

/**
 * The two literals are joined with +; the trailing space after the first sentence keeps the two
 * sentences apart.
 */
internal val permanentDeleteWarning: @Composable () -> Unit =
    {
        Text(
            "This will remove the employee and related attendance, location, schedule and login data. " +
                "Salary records will block deletion.",
            fontSize = 14.sp,
        )
    }

internal val deleteButtonLabel: @Composable RowScope.() -> Unit =
    { Text("Delete") }

internal val deleteCancelLabel: @Composable RowScope.() -> Unit =
    { Text("Cancel") }

internal val emailLabel: @Composable () -> Unit =
    { Text("Email") }

internal val emailIcon: @Composable () -> Unit =
    { Icon(Icons.Default.Email, null, modifier = Modifier.size(20.dp)) }

internal val accountPasswordLabel: @Composable () -> Unit =
    { Text("Password") }

internal val accountLockIcon: @Composable () -> Unit =
    { Icon(Icons.Default.Lock, null, modifier = Modifier.size(20.dp)) }

internal val roleLabel: @Composable () -> Unit =
    { Text("Role") }

internal val adminPanelIcon: @Composable () -> Unit =
    { Icon(Icons.Default.AdminPanelSettings, null, modifier = Modifier.size(20.dp)) }

/**
 * The color is set to white explicitly, so this label ignores the content color the button would
 * otherwise give it.
 */
internal val createAccountButtonLabel: @Composable RowScope.() -> Unit =
    { Text("Create Account", color = Color.White, fontWeight = FontWeight.Bold) }

internal val passwordValueText: @Composable () -> Unit =
    {
        Text(
            "Password@123",
            modifier = Modifier.padding(16.dp),
            color = Color(0xFF7C3AED),
            fontWeight = FontWeight.Bold,
        )
    }

internal val resetPasswordButtonLabel: @Composable RowScope.() -> Unit =
    { Text("Reset Password", color = Color.White, fontWeight = FontWeight.Bold) }
