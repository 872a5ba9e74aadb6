/*
 * Holds fixed pieces of Compose UI (titles, icons, button contents, field labels and a loading
 * spinner) as stored lambdas for slot parameters that take composable content. None of them reads
 * state or takes arguments, so the object builds each one once and hands out that same instance
 * every time. The receiver type of each lambda decides where it fits: plain slots, row-shaped
 * content, or lazy-list items.
 */
package com.brivedex.Attendance.ui.classes

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Notes
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivedex.Attendance.ui.theme.brandBlue

// Shared composable lambdas of the classes screen; each captures nothing, so one instance serves
// every recomposition.
internal object ComposableSingletonsMyClassesScreenKt {
    internal val `lambda$_229373205`: @Composable () -> Unit = {
        Text("My Classes", fontWeight = FontWeight.ExtraBold)
    }

    /**
     * AutoMirrored flips the arrow in right-to-left layouts, and the "Back" description is what
     * screen readers announce.
     */
    internal val `lambda$_295804406`: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
    }

    internal val `lambda$1550054712`: @Composable () -> Unit = {
        Text("Request classes", fontWeight = FontWeight.Bold)
    }

    /**
     * A null content description marks the icon as decorative, so accessibility services skip it.
     */
    internal val `lambda$_1478841799`: @Composable () -> Unit = {
        Icon(Icons.Default.Add, null)
    }

    /**
     * The LazyItemScope receiver fits this into a lazy list item, and full width plus 32dp padding
     * centres the spinner across the row.
     */
    internal val `lambda$_1717813205`: @Composable LazyItemScope.() -> Unit = {
        Box(modifier = Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = brandBlue)
        }
    }

    internal val `lambda$1522960004`: @Composable () -> Unit = {
        Icon(Icons.Default.ChevronLeft, "Previous month", tint = brandBlue)
    }

    /**
     * RowScope content lays out a 16dp icon, a 6dp gap, then 13sp text side by side.
     */
    internal val `lambda$_400505212`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Edit, null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(6.dp))
        Text("Edit", fontSize = 13.sp)
    }

    /**
     * Uses the same 16dp, 6dp and 13sp sizes as the Edit content, so the two read as a matched
     * pair.
     */
    internal val `lambda$1357424045`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Delete, null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(6.dp))
        Text("Withdraw", fontSize = 13.sp)
    }

    internal val `lambda$885221298`: @Composable () -> Unit = {
        Text("Classes")
    }

    internal val `lambda$_1837402283`: @Composable () -> Unit = {
        Icon(Icons.Default.School, null)
    }

    /**
     * The label marks the field as optional.
     */
    internal val `lambda$_1685725161`: @Composable () -> Unit = {
        Text("Subject / batch (optional)")
    }

    internal val `lambda$474311564`: @Composable () -> Unit = {
        Icon(Icons.Default.Notes, null)
    }

    internal val `lambda$207137742`: @Composable () -> Unit = {
        Text("Note for admin (optional)")
    }

    /**
     * The RowScope receiver lets this fill a button's content slot.
     */
    internal val `lambda$320405591`: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }
}
