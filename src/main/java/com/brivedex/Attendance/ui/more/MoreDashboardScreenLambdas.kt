/*
 * Holds ready-made composable lambdas for sign-out, notification-language and offline-queue
 * controls: a full-width sign-out row, dialog icons, titles, body text, and button labels. Each is
 * stored as a value so a caller can pass it straight into a content slot instead of writing the
 * same content inline. Lambdas with a RowScope receiver match the content slot of Material3
 * buttons, and the plain ones match slots such as a dialog's icon, title or text. None of them
 * keeps state or needs a call order, and all labels are fixed English strings.
 */
package com.brivedex.Attendance.ui.more

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivedex.Attendance.ui.theme.BrandBlue

/**
 * The body ignores the ColumnScope receiver and lays out a single Row, so the receiver only lets
 * this value go where column-scoped content is expected; fillMaxWidth with Arrangement.Center
 * keeps the icon and label centred across the full width.
 */
internal val signOutRowContent: @Composable ColumnScope.() -> Unit = {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    // The icon has a null contentDescription because the "Sign Out" text beside it
                    // already names the action, and it shares the label's red tint so both read as
                    // one action.
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ExitToApp,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = Color(0xFFEF4444)
                    )
                    // A 10dp gap separates the 20dp icon from the label.
                    Spacer(Modifier.width(10.dp))
                    Text(
                        "Sign Out",
                        color = Color(0xFFEF4444),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
}

/**
 * This repeats the row's red, bold "Sign Out" styling in RowScope form, so a button using it looks
 * like the row.
 */
internal val signOutTextButtonLambda: @Composable RowScope.() -> Unit = {
            Text("Sign Out", color = Color(0xFFEF4444), fontWeight = FontWeight.Bold)
}

internal val cancelTextButtonLambda: @Composable RowScope.() -> Unit = {
                Text("Cancel")
}

/**
 * Same red ExitToApp icon as the row, with no size set, so the hosting slot decides its size.
 */
internal val signOutIconLambda: @Composable () -> Unit = {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ExitToApp,
                    contentDescription = null,
                    tint = Color(0xFFEF4444)
                )
}

internal val signOutTextLambda: @Composable () -> Unit = { Text("Sign Out", fontWeight = FontWeight.Bold) }

internal val signOutConfirmTextLambda: @Composable () -> Unit = { Text("Are you sure you want to sign out?") }

internal val languageIconLambda: @Composable () -> Unit = {
                Icon(
                    imageVector = Icons.Default.Language,
                    contentDescription = null,
                    tint = BrandBlue
                )
}

internal val notificationLanguageTextLambda: @Composable () -> Unit = { Text("Notification language", fontWeight = FontWeight.Bold) }

internal val closeTextButtonLambda: @Composable RowScope.() -> Unit = { Text("Close") }

/**
 * The text and arrow are white, and this Row draws no background, so they only show up on a darker
 * surface supplied by whatever hosts this lambda.
 */
internal val openRowLambda: @Composable () -> Unit = {
                    Row(
                        Modifier.padding(horizontal = 10.dp, vertical = 7.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Text("Open", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.width(4.dp))
                        // The 15dp arrow sits 4dp after the 12sp label, which keeps the pill
                        // compact.
                        Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null, modifier = Modifier.size(15.dp), tint = Color.White)
                    }
}

internal val offlineQueueTextLambda: @Composable () -> Unit = { Text("Offline Queue", fontWeight = FontWeight.Bold) }

/**
 * The RowScope of the hosting button lays out the 16dp sync icon, a 6dp gap and the label side by
 * side.
 */
internal val syncNowButtonLambda: @Composable RowScope.() -> Unit = {
                            Icon(Icons.Default.Sync, contentDescription = null, modifier = Modifier.size(16.dp))
                            Spacer(Modifier.width(6.dp))
                            Text("Sync Now")
}

/**
 * This uses 0xFFDC2626, a different red from the sign-out controls' 0xFFEF4444.
 */
internal val clearQueueTextButtonLambda: @Composable RowScope.() -> Unit = {
                                Text("Clear Queue", color = Color(0xFFDC2626), fontWeight = FontWeight.Bold)
}

internal val closeDialogButtonLambda: @Composable RowScope.() -> Unit = { Text("Close") }

internal val deleteIconLambda: @Composable () -> Unit = { Icon(Icons.Default.Delete, contentDescription = null, tint = Color(0xFFDC2626)) }

internal val clearOfflineQueueTextLambda: @Composable () -> Unit = { Text("Clear offline queue?", fontWeight = FontWeight.Bold) }

internal val clearQueueButtonLambda: @Composable RowScope.() -> Unit = { Text("Clear Queue") }

internal val cancelDialogButtonLambda: @Composable RowScope.() -> Unit = { Text("Cancel") }
