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
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivedex.Attendance.ui.theme.brandBlue

// Shared composable lambdas of the classes screen, each kept under a fixed composition key.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$MyClassesScreenKt` {
    /**
     * The key is the composition group identity of this lambda, so each entry needs a distinct
     * one, and changing it drops remembered state under it. False marks it as untracked, which
     * fits because it captures nothing; a lambda that reads changing values would need tracking.
     * The cast exposes the instance as a plain function taking the Composer and the change flags.
     */
    internal val `lambda$_229373205`: (Composer, Int) -> Unit = composableLambdaInstance(-229373205, false, @Composable {
        Text("My Classes", fontWeight = FontWeight.ExtraBold)
    }) as (Composer, Int) -> Unit

    internal val `lambda$_295804406`: (Composer, Int) -> Unit = composableLambdaInstance(-295804406, false, @Composable {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
    }) as (Composer, Int) -> Unit

    internal val `lambda$1550054712`: (Composer, Int) -> Unit = composableLambdaInstance(1550054712, false, @Composable {
        Text("Request classes", fontWeight = FontWeight.Bold)
    }) as (Composer, Int) -> Unit

    /**
     * A null description makes screen readers skip the icon, so the label beside it must carry the
     * meaning.
     */
    internal val `lambda$_1478841799`: (Composer, Int) -> Unit = composableLambdaInstance(-1478841799, false, @Composable {
        Icon(Icons.Default.Add, null)
    }) as (Composer, Int) -> Unit

    /**
     * It runs as a lazy list item. Filling the width lets Center put the spinner in the middle of
     * the row, and the 32 dp padding keeps it off the list edges.
     */
    internal val `lambda$_1717813205`: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(-1717813205, false, @Composable fun LazyItemScope.() {
        Box(modifier = Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = brandBlue)
        }
    }) as (LazyItemScope, Composer, Int) -> Unit

    internal val `lambda$1522960004`: (Composer, Int) -> Unit = composableLambdaInstance(1522960004, false, @Composable {
        Icon(Icons.Default.ChevronLeft, "Previous month", tint = brandBlue)
    }) as (Composer, Int) -> Unit

    /**
     * The 16 dp icon and 6 dp gap are also used by the Withdraw button, so changing one makes the
     * two buttons differ.
     */
    internal val `lambda$_400505212`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-400505212, false, @Composable fun RowScope.() {
        Icon(Icons.Default.Edit, null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(6.dp))
        Text("Edit", fontSize = 13.sp)
    }) as (RowScope, Composer, Int) -> Unit

    internal val `lambda$1357424045`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1357424045, false, @Composable fun RowScope.() {
        Icon(Icons.Default.Delete, null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(6.dp))
        Text("Withdraw", fontSize = 13.sp)
    }) as (RowScope, Composer, Int) -> Unit

    internal val `lambda$885221298`: (Composer, Int) -> Unit = composableLambdaInstance(885221298, false, @Composable {
        Text("Classes")
    }) as (Composer, Int) -> Unit

    internal val `lambda$_1837402283`: (Composer, Int) -> Unit = composableLambdaInstance(-1837402283, false, @Composable {
        Icon(Icons.Default.School, null)
    }) as (Composer, Int) -> Unit

    internal val `lambda$_1685725161`: (Composer, Int) -> Unit = composableLambdaInstance(-1685725161, false, @Composable {
        Text("Subject / batch (optional)")
    }) as (Composer, Int) -> Unit

    internal val `lambda$474311564`: (Composer, Int) -> Unit = composableLambdaInstance(474311564, false, @Composable {
        Icon(Icons.Default.Notes, null)
    }) as (Composer, Int) -> Unit

    internal val `lambda$207137742`: (Composer, Int) -> Unit = composableLambdaInstance(207137742, false, @Composable {
        Text("Note for admin (optional)")
    }) as (Composer, Int) -> Unit

    /**
     * It uses a RowScope receiver because it is the content of a button row.
     */
    internal val `lambda$320405591`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(320405591, false, @Composable fun RowScope.() {
        Text("Cancel")
    }) as (RowScope, Composer, Int) -> Unit
}
