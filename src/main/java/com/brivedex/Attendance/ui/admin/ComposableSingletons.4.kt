package com.brivedex.Attendance.ui.admin

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivedex.Attendance.ui.theme.brandBlue
import com.brivedex.Attendance.ui.theme.brandOrange

/**
 * Every member here is a single composable slot captured once at object initialization, so each
 * call site receives the same lambda instance on every recomposition, and Compose can treat that
 * argument as unchanged.
 */
internal object `ComposableSingletons$AdminScheduleManagementScreenKt` {

/**
* Button label
*/
val `lambda$688916689`: @Composable RowScope.() -> Unit = {
                Text("Update Work Hours")
            }

/**
* Button label
*/
val `lambda$1604137854`: @Composable RowScope.() -> Unit = {
            Text("Create Separate")
        }

/**
* Button label
*/
val `lambda$-1545867929`: @Composable RowScope.() -> Unit = {
            Text("Cancel")
        }

/**
* Dialog icon
*/
val `lambda$1870602142`: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Warning,
                contentDescription = null,
                tint = brandOrange
            )
        }

/**
* Dialog title
*/
val `lambda$490816829`: @Composable () -> Unit = {
            Text(
                text = "Review employee impact",
                fontWeight = FontWeight.ExtraBold
            )
        }

/**
* Button label
*/
val `lambda$833129485`: @Composable RowScope.() -> Unit = { Text("Delete") }

/**
* Button label
*/
val `lambda$692529438`: @Composable RowScope.() -> Unit = { Text("Keep It") }

/**
* Dialog icon
*/
val `lambda$-224857574`: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.DeleteOutline,
                contentDescription = null,
                tint = Color(0xFFDC2626)
            )
        }

/**
* Dialog title
*/
val `lambda$-342494343`: @Composable () -> Unit = {
            Text("Delete work schedule?", fontWeight = FontWeight.ExtraBold)
        }

/**
* Screen title
*/
val `lambda$-373275165`: @Composable () -> Unit = {
                        Text(
                            text = "Work Schedules",
                            fontWeight = FontWeight.ExtraBold
                        )
                    }

/**
* Back button icon.
*/
val `lambda$-1184830526`: @Composable () -> Unit = {
                            Icon(
                                Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = "Back"
                            )
                        }

/**
* Refresh button icon.
*/
val `lambda$1305997201`: @Composable () -> Unit = {
                            Icon(
                                Icons.Default.Refresh,
                                contentDescription = "Refresh"
                            )
                        }

/**
* Button content
*/
val `lambda$-1780566496`: @Composable RowScope.() -> Unit = {
                        Icon(
                            imageVector = Icons.Default.Add,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp)
                        )
                        Spacer(Modifier.width(7.dp))
                        Text(
                            text = "Add Work Schedule",
                            fontWeight = FontWeight.Bold
                        )
                    }

/**
* Search icon.
*/
val `lambda$-949657712`: @Composable () -> Unit = {
                Icon(
                    Icons.Default.Search,
                    contentDescription = null
                )
            }

/**
* Clear search icon.
*/
val `lambda$1940970545`: @Composable () -> Unit = {
                        Icon(
                            Icons.Default.Close,
                            contentDescription = "Clear"
                        )
                    }

/**
* Search placeholder.
*/
val `lambda$-1336816942`: @Composable () -> Unit = { Text("Search work schedules") }

/**
* Retry button content
*/
val `lambda$-1106022585`: @Composable RowScope.() -> Unit = {
                    Icon(
                        imageVector = Icons.Default.Refresh,
                        contentDescription = null,
                        modifier = Modifier.size(17.dp)
                    )
                    Spacer(Modifier.width(7.dp))
                    Text("Try Again")
                }

/**
* Loading indicator item
*/
val `lambda$2039331942`: @Composable LazyItemScope.() -> Unit = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(140.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The indicator has no progress value, so it spins indeterminately until the
                    // caller replaces this item. The box around it fills the row width and is a
                    // fixed 140 dp tall, which centers the spinner and keeps the list from
                    // collapsing to an empty row and then jumping when the loaded items arrive.
                    CircularProgressIndicator(color = brandBlue)
                }
            }

/**
* Button label
*/
val `lambda$1342470563`: @Composable RowScope.() -> Unit = { Text("Create Work Schedule") }

/**
* Overnight label.
*/
val `lambda$81322374`: @Composable () -> Unit = {
                    Text(
                        text = "Overnight",
                        modifier = Modifier.padding(horizontal = 9.dp, vertical = 5.dp),
                        color = brandOrange,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

/**
* Edit button content
*/
val `lambda$2053655417`: @Composable RowScope.() -> Unit = {
                        Icon(
                            imageVector = Icons.Default.Edit,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp)
                        )
                        Spacer(Modifier.width(6.dp))
                        Text("Edit")
                    }

/**
* Copy button content
*/
val `lambda$387440176`: @Composable RowScope.() -> Unit = {
                        Icon(
                            imageVector = Icons.Default.ContentCopy,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp)
                        )
                        Spacer(Modifier.width(6.dp))
                        Text("Copy")
                    }

/**
* Delete icon
*/
val `lambda$88884479`: @Composable () -> Unit = {
                            Icon(
                                imageVector = Icons.Default.DeleteOutline,
                                contentDescription = "Delete",
                                tint = Color(0xFFDC2626)
                            )
                        }

/**
* Title
*/
val `lambda$-359069038`: @Composable () -> Unit = { Text("Discard changes?", fontWeight = FontWeight.ExtraBold) }

/**
* Confirmation message
*/
val `lambda$1850055443`: @Composable () -> Unit = { Text("Your work schedule changes have not been saved.") }

/**
* Button label
*/
val `lambda$1691052683`: @Composable RowScope.() -> Unit = { Text("Discard", color = Color(0xFFDC2626)) }

/**
* Button label
*/
val `lambda$1814334349`: @Composable RowScope.() -> Unit = { Text("Keep Editing") }

/**
* Close icon
*/
val `lambda$1299741499`: @Composable () -> Unit = {
                    Icon(
                        Icons.Default.Close,
                        contentDescription = "Close"
                    )
                }

/**
* Schedule name label
*/
val `lambda$-1945277164`: @Composable () -> Unit = { Text("Work schedule name") }

/**
* Schedule name example
*/
val `lambda$-1232079245`: @Composable () -> Unit = { Text("Example: General Shift") }

/**
* Custom option label
*/
val `lambda$653874951`: @Composable () -> Unit = {
                Text(
                    text = "Custom",
                )
            }

/**
* Break input label
*/
val `lambda$-1049764571`: @Composable () -> Unit = {
                            Text(
                                text = "Break duration in minutes",
                            )
                        }

/**
* Dialog title
*/
val `lambda$-886097120`: @Composable () -> Unit = { Text("Choose time") }

/**
* Button label
*/
val `lambda$826713305`: @Composable RowScope.() -> Unit = { Text("Choose") }

/**
* Button label
*/
val `lambda$1494095195`: @Composable RowScope.() -> Unit = { Text("Cancel") }
}
