/*
 * Supplies ready-made Compose content lambdas for the team attendance screens: loading
 * placeholders, icons, button labels and list spacing. Each value is built once when the object is
 * first accessed and then handed to lists, rows, buttons and top bars as their content slot. The
 * receiver type of each lambda decides where it fits: LazyItemScope ones go into lazy lists,
 * RowScope ones into button bodies, ColumnScope into column-style containers, and plain ones into
 * icon slots. None reads state or parameters, so every use draws the same output.
 */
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
object ComposableSingletonsTeamAttendanceScreenKt {
    /**
     * The Int index from the lazy list is ignored, so each placeholder row looks the same however
     * many are requested.
     */
    internal val shimmerItem: @Composable (LazyItemScope.(Int) -> Unit) = @Composable { ShimmerEmployeeRow() }

    /**
     * The height is set before the padding, so the outer slot stays 80dp and the shimmer area
     * inside is 72dp.
     */
    internal val shimmerDayCard: @Composable (LazyItemScope.(Int) -> Unit) = @Composable { ShimmerBox(Modifier.fillMaxWidth().height(80.dp).padding(vertical = 4.dp)) }

    internal val backIcon: @Composable (() -> Unit) = @Composable {
        // A content description is given here, unlike the null descriptions on the purely
        // decorative icons below.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White)
    }

    /**
     * Imitates an avatar followed by two lines of text while the real row loads.
     */
    internal val shimmerCard: @Composable (ColumnScope.() -> Unit) = @Composable {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            ShimmerBox(Modifier.size(42.dp).clip(CircleShape))
            Spacer(Modifier.width(12.dp))
            // Weight gives this column the width left after the 42dp circle and 12dp spacer, so
            // the bars are fractions of that remainder: from a 278dp remainder, 0.55 gives about
            // 153dp and 0.35 about 97dp.
            Column(Modifier.weight(1f)) {
                ShimmerBox(Modifier.fillMaxWidth(0.55f).height(14.dp))
                Spacer(Modifier.height(6.dp))
                ShimmerBox(Modifier.fillMaxWidth(0.35f).height(11.dp))
            }
        }
    }

    internal val mapIcon: @Composable (() -> Unit) = @Composable {
        Icon(Icons.Default.Map, contentDescription = null, modifier = Modifier.size(20.dp), tint = BrandSkyBlue)
    }

    internal val chevronIcon: @Composable (() -> Unit) = @Composable {
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = null, tint = BrandSkyBlueDark)
    }

    /**
     * With no Int index, this fits a single list item, such as trailing space at the end of a
     * list.
     */
    internal val spacer24: @Composable (LazyItemScope.() -> Unit) = @Composable { Spacer(modifier = Modifier.height(24.dp)) }

    /**
     * The RowScope receiver matches button content, so the icon, the 6dp gap and the label lay out
     * left to right.
     */
    internal val mapButtonContent: @Composable RowScope.() -> Unit = @Composable {
        Icon(Icons.Default.Map, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.White)
        Spacer(modifier = Modifier.width(6.dp))
        Text("Map", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    internal val todayText: @Composable RowScope.() -> Unit = @Composable {
        Text("Today", fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    internal val okText: @Composable RowScope.() -> Unit = @Composable { Text("OK") }

    internal val cancelText: @Composable RowScope.() -> Unit = @Composable { Text("Cancel") }

    internal val backIconMid: @Composable (() -> Unit) = @Composable {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White)
    }

    internal val backIconSmall: @Composable (() -> Unit) = @Composable {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White)
    }

    internal val retryText: @Composable RowScope.() -> Unit = @Composable { Text("Retry") }

    /**
     * Draws the same labelled white arrow as backIcon for another navigation icon slot.
     */
    internal val backIconLate: @Composable (() -> Unit) = @Composable {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White)
    }
}
