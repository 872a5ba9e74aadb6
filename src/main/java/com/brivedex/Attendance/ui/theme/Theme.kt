/*
 * Builds the app's Material 3 theme from two fixed color schemes, one light and one dark.
 * AttendanceTheme picks a scheme from isDark, then colors the hosting Activity's status bar to
 * match. It also publishes the mode through LocalIsDark, so descendants can read it without
 * comparing colors.
 */
package com.brivedex.Attendance.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Defaults to false, so composables read outside AttendanceTheme see light mode.
 */
val LocalIsDark = compositionLocalOf { false }

private val LightColors = lightColorScheme(
    primary        = BrandBlue,
    onPrimary      = Color.White,
    primaryContainer = BrandBlueLight,
    secondary      = BrandOrange,
    onSecondary    = Color.White,
    background     = LightBackground,
    surface        = LightSurface,
    surfaceVariant = LightSurfaceVar,
    onBackground   = LightTextPrimary,
    onSurface      = LightTextPrimary,
    error          = StatusAbsent,
    outline        = LightDivider
)

private val DarkColors = darkColorScheme(
    primary        = BrandBlue,
    onPrimary      = Color.White,
    primaryContainer = BrandBlueDark,
    secondary      = BrandOrange,
    onSecondary    = Color.White,
    background     = DarkBackground,
    surface        = DarkSurface,
    surfaceVariant = DarkSurfaceVar,
    onBackground   = DarkTextPrimary,
    onSurface      = DarkTextPrimary,
    error          = StatusAbsent,
    outline        = DarkDivider
)

@Composable
fun AttendanceTheme(
    isDark: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // isDark follows the system setting unless the caller passes a value.
    val colorScheme = if (isDark) DarkColors else LightColors
    val view = LocalView.current
    // Previews render in edit mode, where the view's context is not an Activity, so the cast below
    // would fail there.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the window is updated again
        // whenever isDark changes.
        SideEffect {
            val window = (view.context as Activity).window
            window.statusBarColor = colorScheme.surface.toArgb()
            // In light mode the status bar asks for dark icons; in dark mode it asks for light
            // icons, keeping them readable on the surface color.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !isDark
        }
    }
    // Provided outside MaterialTheme so that all content sees the same flag as the chosen scheme.
    CompositionLocalProvider(LocalIsDark provides isDark) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography  = Typography,
            content     = content
        )
    }
}
