/*
 * Holds fixed pieces of composable UI (titles, icons, button labels, field labels, hints and a
 * loading row) for an admin screen that approves classes and corrects class counts. Each piece is
 * a lambda stored in a val of the object, so every caller reuses the same instance rather than
 * building a new one on each recomposition. None of them reads outside state: text is hard-coded,
 * and the only colors come from the theme values brandBlue and statusAbsent. Lambdas with a
 * RowScope or LazyItemScope receiver can only be invoked where that receiver is present, such as a
 * row slot or a lazy list item. No call order is required.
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
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.brivedex.Attendance.ui.theme.brandBlue
import com.brivedex.Attendance.ui.theme.statusAbsent

/** Shared, non-capturing composable content used by the class approval screen. */
internal object ComposableSingletonsAdminClassApprovalScreen {
    internal val `lambda$-410520023`: @Composable () -> Unit = {
        Text(text = "Class Approvals",
            fontWeight = FontWeight.ExtraBold)
    }
    internal val `lambda$-2081660024`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
        )
    }
    /**
     * The only icon here given an explicit tint; the other icons keep Icon's default tint, taken
     * from the surrounding content color.
     */
    internal val `lambda$1799755036`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.DoneAll,
            contentDescription = "Select all",
            tint = brandBlue,
        )
    }
    internal val `lambda$-144464169`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = "Refresh",
        )
    }
    /**
     * The icon is sized to 18.dp and followed by a 5.dp gap before the label. Its
     * contentDescription is null because the adjacent "Add class" text already names the action
     * for accessibility services.
     */
    internal val `lambda$898027197`: @Composable RowScope.() -> Unit = {
        Icon(modifier = Modifier.size(18.dp),
            imageVector = Icons.Default.Add,
            contentDescription = null)
        Spacer(modifier = Modifier.`width`(5.dp))
        Text(text = "Add class",
            fontWeight = FontWeight.Bold)
    }
    /**
     * A null contentDescription leaves this icon unannounced by accessibility services.
     */
    internal val `lambda$-1987233173`: @Composable () -> Unit = {
        Icon(Icons.Default.Search,
            contentDescription = null)
    }
    internal val `lambda$-1148917724`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Clear",
        )
    }
    internal val `lambda$118081257`: @Composable () -> Unit = {
        Text(text = "Search employee, branch or subject")
    }
    /**
     * Spans the full width and is padded by 32.dp on every side, so the centered spinner sits in a
     * roomy block rather than hugging the list edges.
     */
    internal val `lambda$-39494807`: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(32.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(color = brandBlue)
        }
    }
    /**
     * Drawn in statusAbsent, the only text here that does not use the default text color.
     */
    internal val `lambda$2125667391`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Reject",
            color = statusAbsent,
            fontWeight = FontWeight.Bold
        )
    }
    internal val `lambda$1410767686`: @Composable () -> Unit = {
        Text(text = "Required")
    }
    internal val `lambda$-1785130556`: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }
    internal val `lambda$-1851415517`: @Composable () -> Unit = {
        Text(text = "Correct class count",
            fontWeight = FontWeight.ExtraBold)
    }
    internal val `lambda$229692852`: @Composable () -> Unit = {
        Text(text = "Approved classes")
    }
    internal val `lambda$-1157079637`: @Composable () -> Unit = {
        Text(text = "Reason for correction")
    }
    internal val `lambda$934284728`: @Composable () -> Unit = {
        Text(text = "Required \u00b7 visible to employee")
    }
    internal val `lambda$-1591913457`: @Composable RowScope.() -> Unit = {
        Text(text = "Approve",
            fontWeight = FontWeight.Bold)
    }
    internal val `lambda$-219074402`: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }
}
