package com.brivedex.Attendance.ui.theme

// Lower-case names the screens import; a separate file, as each would share its JVM getter with
// the UpperCamel token it names.
val brandBlue           = BrandBlue
val brandOrange         = BrandOrange
val brandSkyBlue        = BrandSkyBlue
val brandSkyBlueDark    = BrandSkyBlueDark
val lightBackground     = LightBackground
val darkBackground      = DarkBackground
val darkSurface         = DarkSurface
val statusAbsent        = StatusAbsent
val statusPresent       = StatusPresent
