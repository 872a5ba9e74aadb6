/*
 * Defines the app's Compose colors as ARGB constants: brand, admin and status tones, light and
 * dark surface and text tokens, and punch card backgrounds and borders. Alias vals refer to the
 * same Color values, so changing a base constant also changes its aliases.
 */
package com.brivedex.Attendance.ui.theme

import androidx.compose.ui.graphics.Color

// ── Brand ──────────────────────────────────────────────────────────────────────
// Primary: Blue  #2196F3
val BrandBlue           = Color(0xFF2196F3)
val BrandBlueDark       = Color(0xFF1565C0)   // gradient start / pressed
val BrandBlueLight      = Color(0xFFBBDEFB)   // soft tint / chip bg

// Secondary: Orange  #FF9800
val BrandOrange         = Color(0xFFFF9800)
val BrandOrangeDark     = Color(0xFFE65100)
val BrandOrangeSoft     = Color(0xFFFFEDD5)

// Admin accent: Sky Blue  #0EA5E9
val AdminSky            = Color(0xFF0EA5E9)
val AdminSkyDark        = Color(0xFF0284C7)
val AdminSkySoft        = Color(0xFFE0F2FE)

// Aliases
val BrandSkyBlue        = BrandBlue
val BrandSkyBlueDark    = BrandBlueDark
val BrandSkyBlueLight   = BrandBlueLight
val BrandOrangeLight    = Color(0xFFFFE0B2)   // orange soft bg

// ── Background / Surface ───────────────────────────────────────────────────────
val GradientStart       = BrandBlueDark
val GradientEnd         = BrandBlue
/**
 * The Light tokens pair with the Dark tokens below by matching name suffix.
 */
val LightBackground     = Color(0xFFF4F6FA)
val LightSurface        = Color(0xFFFFFFFF)
val LightSurfaceVar     = Color(0xFFF0F4FF)
val LightDivider        = Color(0xFFE3E8F0)
val LightTextPrimary    = Color(0xFF0D1B2A)
val LightTextSecondary  = Color(0xFF5A6A7A)

// ── Dark tokens ────────────────────────────────────────────────────────────────
val DarkBackground      = Color(0xFF0D1117)
// Surface cards
val DarkSurface         = Color(0xFF161B22)
// SurfaceVariant: used for secondary cards, input fields, chips
val DarkSurfaceVar      = Color(0xFF1C2333)
// Divider: subtle separator for dark mode
val DarkDivider         = Color(0xFF2D3748)
val DarkTextPrimary     = Color(0xFFE6EDF3)
val DarkTextSecondary   = Color(0xFF8B949E)

// ── Status ─────────────────────────────────────────────────────────────────────
val StatusPresent       = Color(0xFF03A9F4)
val StatusPresentBg     = Color(0xFFF0F9FF)
val StatusAbsent        = Color(0xFFEF4444)
val StatusAbsentBg      = Color(0xFFFEF2F2)
val StatusWeeklyOff     = Color(0xFFF59E0B)
val StatusWeeklyOffBg   = Color(0xFFFFFBEB)
val StatusPending       = Color(0xFFF97316)
val StatusPendingBg     = Color(0xFFFFF7ED)
val DarkStatusPresentBg   = Color(0xFF052E16)
val DarkStatusAbsentBg    = Color(0xFF2D0A0A)
val DarkStatusWeeklyOffBg = Color(0xFF2D1A00)
val DarkStatusPendingBg   = Color(0xFF2D1200)

// ── Action card colors ─────────────────────────────────────────────────────────
val PunchInBg           = Color(0xFFF0FDF4)
val PunchInBorder       = Color(0xFFBBF7D0)
val PunchOutBg          = Color(0xFFFFF1F2)
val PunchOutBorder      = Color(0xFFFECDD3)
val PunchPendingBg      = Color(0xFFFEFCE8)
val PunchPendingBorder  = Color(0xFFFDE68A)
/**
 * DarkPunchInBg and DarkPunchOutBg hold the same ARGB as DarkStatusPresentBg and
 * DarkStatusAbsentBg, and DarkPunchPendingBg equals DarkStatusWeeklyOffBg.
 */
val DarkPunchInBg       = Color(0xFF052E16)
val DarkPunchInBorder   = Color(0xFF166534)
val DarkPunchOutBg      = Color(0xFF2D0A0A)
val DarkPunchOutBorder  = Color(0xFF991B1B)
val DarkPunchPendingBg      = Color(0xFF2D1A00)
val DarkPunchPendingBorder  = Color(0xFF92400E)

// ── Semantic aliases ───────────────────────────────────────────────────────────
val TextPrimary         = LightTextPrimary
val TextSecondary       = LightTextSecondary
val BackgroundWhite     = LightBackground
val SurfaceCard         = LightSurface
val SurfaceElevated     = LightSurfaceVar
val DividerColor        = LightDivider
