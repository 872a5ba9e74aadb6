package com.brivedex.Attendance.ui.team

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.Map
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivedex.Attendance.ui.components.ShimmerBox
import com.brivedex.Attendance.ui.theme.BrandSkyBlue
import com.brivedex.Attendance.ui.theme.BrandSkyBlueDark

/**
 * Holds singleton instances of the stateless Composable lambdas used by the team attendance screens.
 */
object `ComposableSingletons$TeamAttendanceScreenKt` {
    /**
     * The getter keeps this fixed JVM name, so callers bound to that name keep linking even if the
     * property itself is renamed.
     */
    @get:JvmName("getLambda\$_238757824\$app")
    internal val shimmerItem: @Composable (LazyItemScope.(Int) -> Unit) = @Composable { ShimmerEmployeeRow() }

    /**
     * The item index is ignored. The 4dp vertical padding sits inside the 80dp height, so each
     * shimmer block draws 72dp tall.
     */
    @get:JvmName("getLambda\$_398059783\$app")
    internal val shimmerFilter: @Composable (LazyItemScope.(Int) -> Unit) = @Composable { ShimmerBox(Modifier.fillMaxWidth().height(80.dp).padding(vertical = 4.dp)) }

    @get:JvmName("getLambda\$_289825978\$app")
    internal val backIcon: @Composable (() -> Unit) = @Composable {
        // "Back" is the label screen readers announce. The auto-mirrored arrow flips direction in
        // right-to-left layouts.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White)
    }

    @get:JvmName("getLambda\$1760043502\$app")
    internal val shimmerCard: @Composable (ColumnScope.() -> Unit) = @Composable {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Clipping after sizing turns the 42dp square into a circle.
            ShimmerBox(Modifier.size(42.dp).clip(CircleShape))
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text placeholders whatever width remains after the 42dp circle
            // and 12dp gap.
            Column(Modifier.weight(1f)) {
                // Bars at 55% and 35% of that width show a longer line above a shorter one.
                ShimmerBox(Modifier.fillMaxWidth(0.55f).height(14.dp))
                Spacer(Modifier.height(6.dp))
                ShimmerBox(Modifier.fillMaxWidth(0.35f).height(11.dp))
            }
        }
    }

    @get:JvmName("getLambda\$272144573\$app")
    internal val mapIcon: @Composable (() -> Unit) = @Composable {
        // A null description marks the icon as decorative, so accessibility services skip it.
        Icon(Icons.Default.Map, contentDescription = null, modifier = Modifier.size(20.dp), tint = BrandSkyBlue)
    }

    @get:JvmName("getLambda\$_1159839924\$app")
    internal val chevronIcon: @Composable (() -> Unit) = @Composable {
        // Being auto-mirrored, this left chevron points right in right-to-left layouts.
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = null, tint = BrandSkyBlueDark)
    }

    @get:JvmName("getLambda\$_2144998103\$app")
    internal val spacer24: @Composable (LazyItemScope.() -> Unit) = @Composable { Spacer(modifier = Modifier.height(24.dp)) }

    @get:JvmName("getLambda\$_31518186\$app")
    internal val mapButtonContent: @Composable RowScope.() -> Unit = @Composable {
        // The icon has no description because the "Map" text beside it already labels the button.
        Icon(Icons.Default.Map, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.White)
        Spacer(modifier = Modifier.width(6.dp))
        Text("Map", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    @get:JvmName("getLambda\$1873708437\$app")
    internal val todayText: @Composable RowScope.() -> Unit = @Composable {
        Text("Today", fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    @get:JvmName("getLambda\$_1223083460\$app")
    internal val okText: @Composable RowScope.() -> Unit = @Composable { Text("OK") }

    @get:JvmName("getLambda\$_724526658\$app")
    internal val cancelText: @Composable RowScope.() -> Unit = @Composable { Text("Cancel") }

    @get:JvmName("getLambda\$650033694\$app")
    internal val backIconMid: @Composable (() -> Unit) = @Composable {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White)
    }

    @get:JvmName("getLambda\$766791114\$app")
    internal val backIconSmall: @Composable (() -> Unit) = @Composable {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White)
    }

    @get:JvmName("getLambda\$_1012444299\$app")
    internal val retryText: @Composable RowScope.() -> Unit = @Composable { Text("Retry") }

    @get:JvmName("getLambda\$_1325123897\$app")
    internal val backIconLate: @Composable (() -> Unit) = @Composable {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White)
    }
}
