/*
 * Holds the fixed composable lambdas the login screen passes as slot content: the email and
 * password field labels and the biometric button's row content. Each is a top-level value, so the
 * same lambda instance is reused rather than rebuilt on every recomposition.
 */
package com.brivedex.Attendance.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brivedex.Attendance.ui.theme.brandSkyBlue

/** Shared composable lambdas used by the login screen, created once and reused across recompositions. */
    internal val emailLabel: @Composable () -> Unit = {
        Text("Email Address")
    }

    internal val passwordLabel: @Composable () -> Unit = {
        Text("Password")
    }

    /**
     * Runs inside the button's RowScope, placing icon, 8dp spacer and text side by side; the
     * icon's null content description leaves the text as the only accessible label.
     */
    internal val biometricButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Fingerprint,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = brandSkyBlue,
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = "Sign in with Biometric",
            color = brandSkyBlue,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
