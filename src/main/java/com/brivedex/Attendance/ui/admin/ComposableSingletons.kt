/*
 * Holds ready-made composable lambdas (screen titles, field labels, icons and button contents) for
 * the alarm, attendance-entry, branch/holiday and work-schedule admin screens, so a screen passes
 * a stored lambda into a slot instead of writing a new one inline. Each lambda's type fits the
 * slot it is meant for: a RowScope receiver for button content rows, a LazyItemScope receiver for
 * lazy-list items, and a plain no-argument lambda for title, label and icon slots. None of the
 * lambdas holds state or takes parameters; theme colors are looked up only when a lambda runs
 * inside a composition. Nothing here depends on call order.
 */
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
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.FilterAltOff
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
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
 * Groups the alarm-settings pieces: its title, toolbar icons, delete confirmation, edit/delete
 * buttons and the name, time and minutes field labels. As an object, its vals are built once, on
 * first access, and every screen that reads one gets that same lambda instance.
 */
internal object ComposableSingletons {
  /**
   * Uses 18.sp with ExtraBold, the same styling as BranchesAndHolidaysTitle further down; keeping
   * the two screen titles alike means changing both.
   */
  val `alarmSettingsTitle` =
      @Composable { Text("Alarm Settings", fontSize = 18.sp, fontWeight = FontWeight.ExtraBold) }

  /**
   * The AutoMirrored arrow flips direction in right-to-left layouts, and "Back" is the text
   * accessibility services read for the icon.
   */
  val `backIcon` = @Composable { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }

  val `refreshIcon` = @Composable { Icon(Icons.Default.Refresh, "Refresh") }

  val `addAlarmIcon` = @Composable { Icon(Icons.Default.Add, "Add alarm") }

  /**
   * The RowScope receiver means this lambda can only be invoked inside a Row, such as a Button or
   * TextButton content slot, not as a plain title or label.
   */
  val `addFirstAlarmButtonText`: @Composable RowScope.() -> Unit = { Text("Add first alarm") }

  val `deleteAlarmQuestion` = @Composable { Text("Delete alarm?") }

  /**
   * MaterialTheme.colorScheme.error is read each time the lambda composes, so the red follows
   * whatever theme encloses the button instead of a fixed color literal.
   */
  val `deleteButtonText`: @Composable RowScope.() -> Unit =
      { Text("Delete", color = MaterialTheme.colorScheme.error) }

  /**
   * Renders the same "Cancel" text as cancelDialogButtonText, but the two are separate instances,
   * so editing one leaves the other unchanged.
   */
  val `cancelButtonText`: @Composable RowScope.() -> Unit = { Text("Cancel") }

  /**
   * Lays out a 17dp icon, a 4dp gap and the text, so the text begins 21dp after the icon's left
   * edge; the icon has no content description because the adjacent "Edit" text already names the
   * action.
   */
  val `editButtonContent`: @Composable RowScope.() -> Unit =
      {
        Icon(Icons.Default.Edit, null, Modifier.size(17.dp))
        Spacer(Modifier.width(4.dp))
        Text("Edit")
      }

  /**
   * Icon tint and text both use the theme error color, so they stay matched when the theme
   * changes; the 17dp plus 4dp spacing mirrors editButtonContent.
   */
  val `deleteButtonContent`: @Composable RowScope.() -> Unit =
      {
        Icon(Icons.Default.Delete, null, Modifier.size(17.dp), tint = MaterialTheme.colorScheme.error)
        Spacer(Modifier.width(4.dp))
        Text("Delete", color = MaterialTheme.colorScheme.error)
      }

  val `alarmNameLabel` = @Composable { Text("Alarm name") }

  /**
   * The 24-hour HH:mm format appears only in the label text; this lambda does no parsing or
   * checking of what the user types.
   */
  val `timeLabel` = @Composable { Text("Time (24-hour HH:mm)") }

  val `minutesLabel` = @Composable { Text("Minutes") }

  val `saveButtonText`: @Composable RowScope.() -> Unit = { Text("Save") }

  /**
   * Same text as cancelButtonText; both carry the RowScope receiver needed by dialog button slots.
   */
  val `cancelDialogButtonText`: @Composable RowScope.() -> Unit = { Text("Cancel") }

  /**
   * Nested object reached as ComposableSingletons.ManualPunch; it is initialized on its own first
   * access, not along with the outer object.
   */
  internal object ManualPunch {
      val addAttendanceTitle: @Composable () -> Unit = { Text("Add Attendance", fontWeight = FontWeight.ExtraBold) }
      val backIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
      val searchIcon: @Composable () -> Unit = { Icon(Icons.Default.Search, null) }
      val searchEmployeeLabel: @Composable () -> Unit = { Text("Search employee") }
      /**
       * Semicolons keep the icon, 7dp spacer and text on one line; the 17dp icon plus 7dp gap puts
       * the text 24dp from the icon's left edge.
       */
      val copyFromAnotherDayButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Default.ContentCopy, null, Modifier.size(17.dp)); Spacer(Modifier.width(7.dp)); Text("Copy from another day") }
      val reasonForChangesLabel: @Composable () -> Unit = { Text("Reason for changes") }
      /**
       * Only displays the requirement as text; this lambda does not check whether a reason was
       * entered.
       */
      val shortReasonRequiredText: @Composable () -> Unit = { Text("A short reason is required when changing saved attendance.") }
      val noteOptionalLabel: @Composable () -> Unit = { Text("Note (optional)") }
      /**
       * Tinted with a fixed color literal rather than a theme color, so it stays the same in every
       * theme; the same literal appears on the delete icon and discard label in
       * ScheduleSingletons.
       */
      val removeWorkPeriodIcon: @Composable () -> Unit = { Icon(Icons.Default.DeleteOutline, "Remove work period", Modifier.size(19.dp), tint = Color(0xFFDC2626)) }
      /**
       * Uses the same 19dp icon size as removeWorkPeriodIcon, so add and remove controls match;
       * the text starts 26dp from the icon's left edge.
       */
      val addAnotherWorkPeriodButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Default.Add, null, Modifier.size(19.dp)); Spacer(Modifier.width(7.dp)); Text("Add another work period", fontWeight = FontWeight.Bold) }
      /**
       * Renders the same text as noteOptionalLabel; each is a separate instance, so wording
       * changes must be made in both.
       */
      val noteOptionalLabelAlt: @Composable () -> Unit = { Text("Note (optional)") }
      val chooseButtonContent: @Composable RowScope.() -> Unit = { Text("Choose") }
      val cancelButtonContent: @Composable RowScope.() -> Unit = { Text("Cancel") }
      /**
       * Plain lambda with no receiver for a dialog title slot, unlike chooseTimeButtonContent,
       * which needs a RowScope.
       */
      val chooseTimeLabel: @Composable () -> Unit = { Text("Choose time") }
      val chooseTimeButtonContent: @Composable RowScope.() -> Unit = { Text("Choose") }
      val cancelTimeButtonContent: @Composable RowScope.() -> Unit = { Text("Cancel") }
      /**
       * "Close" is the accessibility description, since the icon is shown without any text.
       */
      val closeIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, "Close") }
      /**
       * Same icon as searchIcon; the null description leaves the field label as the spoken name.
       */
      val searchEmployeeIcon: @Composable () -> Unit = { Icon(Icons.Default.Search, null) }
      val searchEmployeeFieldLabel: @Composable () -> Unit = { Text("Search employee") }
      /**
       * An 18dp icon and 8dp gap, slightly larger than the 17dp and 7dp used by
       * copyFromAnotherDayButtonContent.
       */
      val useTheseTimesButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Default.ContentCopy, null, Modifier.size(18.dp)); Spacer(Modifier.width(8.dp)); Text("Use These Times", fontWeight = FontWeight.Bold) }
      val changeButtonContent: @Composable RowScope.() -> Unit = { Text("Change", fontWeight = FontWeight.Bold) }
  }
}

/**
 * Top-level vals, not inside any object, are referenced by name from anywhere in this package
 * without a qualifier.
 */
val BranchesAndHolidaysTitle: @Composable () -> Unit = { Text("Branches & Holidays", fontSize = 18.sp, fontWeight = FontWeight.ExtraBold) }

val BranchBackIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }

val BranchRefreshIcon: @Composable () -> Unit = { Icon(Icons.Default.Refresh, "Refresh") }

val CreateIcon: @Composable () -> Unit = { Icon(Icons.Default.Add, "Create") }

/**
 * Sized at 18dp to match ClearSearchIcon, so the search field's leading and trailing icons line
 * up.
 */
val BranchSearchIcon: @Composable () -> Unit = { Icon(Icons.Default.Search, null, Modifier.size(18.dp)) }

/**
 * Unlike the search icon, this one carries a description because it is the only cue for a clear
 * action.
 */
val ClearSearchIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, "Clear search", Modifier.size(18.dp)) }

val AllBranchesText: @Composable () -> Unit = { Text("All branches") }

/**
 * RowScope receiver for a button slot; the AutoMirrored arrows swap sides in right-to-left
 * layouts, so "previous" keeps pointing backward.
 */
val PreviousYearIcon: @Composable RowScope.() -> Unit = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "Previous year") }

val NextYearIcon: @Composable RowScope.() -> Unit = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "Next year") }

/**
 * The 16dp icon has a null description, so it relies on the button around it for meaning.
 */
val ClearFilterIcon: @Composable RowScope.() -> Unit = { Icon(Icons.Default.FilterAltOff, null, Modifier.size(16.dp)) }

/**
 * LazyItemScope receiver fits a lazy list item block; it hands EmptyMasterData a title string and
 * an explanatory message string.
 */
val NoBranchesItem: @Composable LazyItemScope.() -> Unit = { EmptyMasterData("No branches found", "Create a branch to assign employees and office rules.") }

/**
 * Same shape as NoBranchesItem, with holiday wording.
 */
val NoHolidaysItem: @Composable LazyItemScope.() -> Unit = { EmptyMasterData("No holidays found", "Create branch-wise holidays for attendance and salary calculation.") }

val EditBranchIcon: @Composable () -> Unit = { Icon(Icons.Default.Edit, "Edit branch") }

/**
 * This red literal differs from the one used on delete icons in ManualPunch and
 * ScheduleSingletons, so the two delete reds do not match.
 */
val DeleteBranchIcon: @Composable () -> Unit = { Icon(Icons.Default.Delete, "Delete branch", tint = Color(0xFFEF4444)) }

val EditHolidayIcon: @Composable () -> Unit = { Icon(Icons.Default.Edit, "Edit holiday") }

val DeleteHolidayIcon: @Composable () -> Unit = { Icon(Icons.Default.Delete, "Delete holiday", tint = Color(0xFFEF4444)) }

/**
 * The asterisk marks the field as required only in the label text.
 */
val BranchNameLabel: @Composable () -> Unit = { Text("Branch name *") }

val InvoiceHeading1Label: @Composable () -> Unit = { Text("Invoice heading 1 (optional)") }

val InvoiceHeading2Label: @Composable () -> Unit = { Text("Invoice heading 2 (optional)") }

val ContactNumberLabel: @Composable () -> Unit = { Text("Contact number (optional)") }

val ConfirmAttendanceText: @Composable () -> Unit = { Text("How to confirm office attendance") }

/**
 * Label only; this lambda does no IP format checking.
 */
val OfficePublicIpLabel: @Composable () -> Unit = { Text("Office public IP") }

val OptionalUntilConfiguredText: @Composable () -> Unit = { Text("Optional until office attendance is configured") }

val OfficeWifiNameLabel: @Composable () -> Unit = { Text("Office Wi-Fi name (SSID)") }

val AccessPointIdLabel: @Composable () -> Unit = { Text("Access point ID (BSSID)") }

val IdentifiesRouterText: @Composable () -> Unit = { Text("Identifies the exact office router") }

val CancelTextButtonLabel: @Composable RowScope.() -> Unit = { Text("Cancel") }

val BranchRequiredLabel: @Composable () -> Unit = { Text("Branch *") }

/**
 * Padding comes before size in the modifier chain, so a 20dp icon sits inside 9dp padding on every
 * side, taking 38dp overall, tinted with the brand orange.
 */
val CalendarMonthIcon: @Composable () -> Unit = { Icon(Icons.Default.CalendarMonth, null, Modifier.padding(9.dp).size(20.dp), tint = brandOrange) }

val HolidayNameRequiredLabel: @Composable () -> Unit = { Text("Holiday name or occasion *") }

/**
 * Example text only, not a default value for the field.
 */
val HolidayNameExampleText: @Composable () -> Unit = { Text("Example: Independence Day") }

/**
 * One of three "Cancel" labels in this top-level group (with CancelTextButtonLabel and
 * CancelTextButtonLabelAlt); each must be edited separately.
 */
val BranchCancelButtonLabel: @Composable RowScope.() -> Unit = { Text("Cancel") }

val UseDateButtonLabel: @Composable RowScope.() -> Unit = { Text("Use date") }

val CancelTextButtonLabelAlt: @Composable RowScope.() -> Unit = { Text("Cancel") }

/**
 * RowScope receiver, so it is meant for a button slot, such as a dialog's confirm or dismiss
 * button.
 */
val CloseTextButtonLabel: @Composable RowScope.() -> Unit = { Text("Close") }


/**
 * Gathers the work-schedule screen's pieces: the impact-review and delete dialogs, toolbar, search
 * field, list loading state, schedule card buttons, discard-changes dialog and editor field
 * labels. Like the other objects, its vals are created once on first access.
 */
internal object ScheduleSingletons {

/**
* Button label
*/
val updateWorkHoursLabel: @Composable RowScope.() -> Unit = {
                Text("Update Work Hours")
            }

/**
* Button label
*/
val createSeparateLabel: @Composable RowScope.() -> Unit = {
            Text("Create Separate")
        }

/**
* Button label
*/
val impactCancelLabel: @Composable RowScope.() -> Unit = {
            Text("Cancel")
        }

/**
* Dialog icon
*/
val impactWarningIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.Warning,
                contentDescription = null,
                tint = brandOrange
            )
        }

/**
* Dialog title
*/
val impactTitle: @Composable () -> Unit = {
            Text(
                text = "Review employee impact",
                fontWeight = FontWeight.ExtraBold
            )
        }

/**
* Button label
*/
val deleteLabel: @Composable RowScope.() -> Unit = { Text("Delete") }

/**
* Button label
*/
val keepItLabel: @Composable RowScope.() -> Unit = { Text("Keep It") }

/**
* Dialog icon
*/
val deleteDialogIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.DeleteOutline,
                contentDescription = null,
                tint = Color(0xFFDC2626)
            )
        }

/**
* Dialog title
*/
val deleteDialogTitle: @Composable () -> Unit = {
            Text("Delete work schedule?", fontWeight = FontWeight.ExtraBold)
        }

/**
* Screen title
*/
val screenTitle: @Composable () -> Unit = {
                        Text(
                            text = "Work Schedules",
                            fontWeight = FontWeight.ExtraBold
                        )
                    }

/**
* Back button icon.
*/
val backIcon: @Composable () -> Unit = {
                            Icon(
                                Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = "Back"
                            )
                        }

/**
* Refresh button icon.
*/
val refreshIcon: @Composable () -> Unit = {
                            Icon(
                                Icons.Default.Refresh,
                                contentDescription = "Refresh"
                            )
                        }

/**
* Button content
*/
val addScheduleButtonContent: @Composable RowScope.() -> Unit = {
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
val searchIcon: @Composable () -> Unit = {
                Icon(
                    Icons.Default.Search,
                    contentDescription = null
                )
            }

/**
* Clear search icon.
*/
val clearSearchIcon: @Composable () -> Unit = {
                        Icon(
                            Icons.Default.Close,
                            contentDescription = "Clear"
                        )
                    }

/**
* Search placeholder.
*/
val searchPlaceholder: @Composable () -> Unit = { Text("Search work schedules") }

/**
* Retry button content
*/
val tryAgainButtonContent: @Composable RowScope.() -> Unit = {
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
val loadingItem: @Composable LazyItemScope.() -> Unit = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(140.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // With no progress value given, the indicator spins indefinitely; the
                    // surrounding Box, full width and 140dp tall with centered alignment, keeps it
                    // in the middle of the list slot.
                    CircularProgressIndicator(color = brandBlue)
                }
            }

/**
* Button label
*/
val createScheduleLabel: @Composable RowScope.() -> Unit = { Text("Create Work Schedule") }

/**
* Overnight label.
*/
val overnightLabel: @Composable () -> Unit = {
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
val editButtonContent: @Composable RowScope.() -> Unit = {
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
val copyButtonContent: @Composable RowScope.() -> Unit = {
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
val deleteIcon: @Composable () -> Unit = {
                            Icon(
                                imageVector = Icons.Default.DeleteOutline,
                                contentDescription = "Delete",
                                tint = Color(0xFFDC2626)
                            )
                        }

/**
* Title
*/
val discardTitle: @Composable () -> Unit = { Text("Discard changes?", fontWeight = FontWeight.ExtraBold) }

/**
* Confirmation message
*/
val discardMessage: @Composable () -> Unit = { Text("Your work schedule changes have not been saved.") }

/**
* Button label
*/
val discardLabel: @Composable RowScope.() -> Unit = { Text("Discard", color = Color(0xFFDC2626)) }

/**
* Button label
*/
val keepEditingLabel: @Composable RowScope.() -> Unit = { Text("Keep Editing") }

/**
* Close icon
*/
val closeIcon: @Composable () -> Unit = {
                    Icon(
                        Icons.Default.Close,
                        contentDescription = "Close"
                    )
                }

/**
* Schedule name label
*/
val nameLabel: @Composable () -> Unit = { Text("Work schedule name") }

/**
* Schedule name example
*/
val namePlaceholder: @Composable () -> Unit = { Text("Example: General Shift") }

/**
* Custom option label
*/
val customBreakLabel: @Composable () -> Unit = {
                Text(
                    text = "Custom",
                )
            }

/**
* Break input label
*/
val breakMinutesLabel: @Composable () -> Unit = {
                            Text(
                                text = "Break duration in minutes",
                            )
                        }

/**
* Dialog title
*/
val chooseTimeTitle: @Composable () -> Unit = { Text("Choose time") }

/**
* Button label
*/
val chooseTimeLabel: @Composable RowScope.() -> Unit = { Text("Choose") }

/**
* Button label
*/
val cancelTimeLabel: @Composable RowScope.() -> Unit = { Text("Cancel") }
}
