/*
 * Holds fixed Compose content for the kiosk screen: titles, field labels, icons, an instructions
 * block, and button and dialog texts. Each piece is a property of one object, takes no parameters
 * and reads no mutable state, so every access returns the same lambda instance. Pieces typed with
 * a RowScope receiver fit a Material3 Button's content slot, and the plain ones fit title, label
 * and icon slots. Many labels get their text from tr, which is given an escaped string and an
 * English string. Since nothing here holds state, the properties can be read in any order.
 */
package com.brivedex.Attendance.ui.kiosk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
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

import com.brivedex.Attendance.ui.components.tr
import com.brivedex.Attendance.ui.theme.brandOrange
import com.brivedex.Attendance.ui.theme.brandSkyBlue
import com.brivedex.Attendance.ui.theme.statusAbsent

/** Shared, state-free composable content used by the kiosk screen. */
object ComposableSingletonsKioskScreenKt {

  /**
   * Plain English heading with no tr call, so its text is fixed.
   */
  internal val `lambda$919300705`: @Composable () -> Unit = {
    Text("Kiosk Mode", fontWeight = FontWeight.Bold)
  }

  /**
   * The AutoMirrored arrow flips under right-to-left layouts. "Back" is the description that
   * accessibility services read out.
   */
  internal val `lambda$_1148322334`: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
  }

  /**
   * The padding is 14.dp, and spacedBy puts 6.dp between the three texts below, which stack as
   * heading, escaped line and instruction list.
   */
  internal val `lambda$_1996835777`: @Composable () -> Unit = {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
      Text("Office kiosk for employees without a phone", fontSize = 15.sp, fontWeight = FontWeight.Bold)
      Text("\u09af\u09be\u09a6\u09c7\u09b0 \u09ab\u09cb\u09a8 \u09a8\u09c7\u0987 \u09a4\u09be\u09b0\u09be \u098f\u0987 \u09a1\u09bf\u09ad\u09be\u0987\u09b8\u09c7 \u09a8\u09bf\u099c\u09c7\u09b0 \u09a8\u09be\u09ae \u0993 \u099b\u09ac\u09bf \u09a6\u09c7\u0996\u09c7, \u09b2\u09be\u0987\u09ad \u09b8\u09c7\u09b2\u09ab\u09bf \u09a6\u09bf\u09af\u09bc\u09c7 \u09b9\u09be\u099c\u09bf\u09b0\u09be \u09a6\u09c7\u09ac\u09c7\u0964", fontSize = 13.sp)
      // Newlines split the instructions into separate lines. onSurface at 0.7 alpha dims them next
      // to the heading but keeps the theme's light or dark color.
      Text("\u2022 Keep this device on the office Wi-Fi.\n\u2022 Add a photo for each employee (Employees \u2192 Edit).\n\u2022 The exit PIN is needed to leave kiosk mode.", color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f), fontSize = 12.sp)
    }
  }

  /**
   * The digit range is display text only, and nothing in this object checks PIN length.
   */
  internal val `lambda$_1982272032`: @Composable () -> Unit = {
    Text("PIN (4\u20136 digits)")
  }

  internal val `lambda$_1526058167`: @Composable () -> Unit = {
    Text("Confirm PIN")
  }

  /**
   * The icon's description is null because the "Start Kiosk" text beside it already names the
   * action. The 8.dp Spacer keeps the two apart inside the button row.
   */
  internal val `lambda$124132938`: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Lock, null)
    Spacer(Modifier.width(8.dp))
    Text("Start Kiosk", fontSize = 16.sp, fontWeight = FontWeight.Bold)
  }

  internal val `lambda$1117620833`: @Composable RowScope.() -> Unit = {
    Text("\u09ac\u09be\u0982\u09b2\u09be voice install \u0995\u09b0\u09c1\u09a8")
  }

  /**
   * The white tint is fixed rather than taken from the theme, so this icon and the exit icon below
   * keep the same color in every theme.
   */
  internal val `lambda$1274677741`: @Composable () -> Unit = {
    Icon(Icons.Default.Refresh, "Refresh", tint = Color.White)
  }

  internal val `lambda$_2067883868`: @Composable () -> Unit = {
    Icon(Icons.Default.Lock, "Exit kiosk", tint = Color.White)
  }

  /**
   * Label for a search field, with its text taken from tr.
   */
  internal val `lambda$1738826894`: @Composable () -> Unit = {
    Text(tr("\u09a8\u09be\u09ae \u09b2\u09bf\u0996\u09c7 \u0996\u09c1\u0981\u099c\u09c1\u09a8 (\u0990\u099a\u09cd\u099b\u09bf\u0995)", "Search by name (optional)"))
  }

  /**
   * The search icon has a null description because the field's label already explains it.
   */
  internal val `lambda$737771023`: @Composable () -> Unit = {
    Icon(Icons.Default.Search, null)
  }

  internal val `lambda$_1894183544`: @Composable () -> Unit = {
    Icon(Icons.Default.Clear, "Clear")
  }

  internal val `lambda$_1514703871`: @Composable () -> Unit = {
    Text(tr("\u09b8\u09ac \u09b6\u09bf\u09ab\u099f", "All shifts"))
  }

  /**
   * Same content as the property at 109, but kept as a separate instance.
   */
  internal val `lambda$_546982214`: @Composable RowScope.() -> Unit = {
    Text(tr("\u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8", "Try again"))
  }

  /**
   * This confirm label is bold while its "No, go back" partner below is not, so the two buttons
   * look different.
   */
  internal val `lambda$1853375307`: @Composable RowScope.() -> Unit = {
    Text(tr("\u09b9\u09cd\u09af\u09be\u0981, \u098f\u0997\u09bf\u09af\u09bc\u09c7 \u09af\u09be\u09a8", "Yes, continue"), fontWeight = FontWeight.Bold)
  }

  internal val `lambda$374045660`: @Composable RowScope.() -> Unit = {
    Text(tr("\u09a8\u09be, \u09ab\u09bf\u09b0\u09c7 \u09af\u09be\u09a8", "No, go back"))
  }

  /**
   * Same content as the property at 113.
   */
  internal val `lambda$1974389637`: @Composable RowScope.() -> Unit = {
    Text(tr("\u09a0\u09bf\u0995 \u0986\u099b\u09c7", "OK"))
  }

  internal val `lambda$_1690948315`: @Composable RowScope.() -> Unit = {
    Text(tr("\u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8", "Try again"))
  }

  internal val `lambda$_297601682`: @Composable RowScope.() -> Unit = {
    Text(tr("\u09a0\u09bf\u0995 \u0986\u099b\u09c7", "OK"))
  }

  internal val `lambda$_1593891916`: @Composable RowScope.() -> Unit = {
    Text(tr("\u09ac\u09a8\u09cd\u09a7 \u0995\u09b0\u09c1\u09a8", "Close"))
  }

  /**
   * The statusAbsent tint marks the "Attendance not saved" dialog, and the property at 137 uses
   * brandOrange for the "Punched a moment ago" warning, so the two warnings differ in color.
   */
  internal val `lambda$1727419165`: @Composable () -> Unit = {
    Icon(Icons.Default.Warning, null, tint = statusAbsent)
  }

  internal val `lambda$842683358`: @Composable () -> Unit = {
    Text(tr("\u09b9\u09be\u099c\u09bf\u09b0\u09be \u099c\u09ae\u09be \u09b9\u09af\u09bc\u09a8\u09bf", "Attendance not saved"), fontWeight = FontWeight.Bold)
  }

  /**
   * Confirm and decline labels used as a pair of buttons.
   */
  internal val `lambda$_1633419061`: @Composable RowScope.() -> Unit = {
    Text(tr("\u09b9\u09cd\u09af\u09be\u0981, \u09a6\u09bf\u09a8", "Yes, record it"))
  }

  internal val `lambda$482112410`: @Composable RowScope.() -> Unit = {
    Text(tr("\u09a8\u09be", "No"))
  }

  internal val `lambda$1253393182`: @Composable () -> Unit = {
    Icon(Icons.Default.Warning, null, tint = brandOrange)
  }

  internal val `lambda$368657375`: @Composable () -> Unit = {
    Text(tr("\u098f\u0995\u099f\u09c1 \u0986\u0997\u09c7 \u09b9\u09be\u099c\u09bf\u09b0\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7", "Punched a moment ago"), fontWeight = FontWeight.Bold)
  }

  /**
   * Fixed English with no tr call, like the Cancel label below.
   */
  internal val `lambda$1423852810`: @Composable RowScope.() -> Unit = {
    Text("Exit")
  }

  internal val `lambda$_1957507365`: @Composable RowScope.() -> Unit = {
    Text("Cancel")
  }

  /**
   * The lock icon here is tinted brandSkyBlue and pairs with the "Exit kiosk" title below it.
   */
  internal val `lambda$933418199`: @Composable () -> Unit = {
    Icon(Icons.Default.Lock, null, tint = brandSkyBlue)
  }

  internal val `lambda$_2022785674`: @Composable () -> Unit = {
    Text("Exit kiosk", fontWeight = FontWeight.Bold)
  }
}
