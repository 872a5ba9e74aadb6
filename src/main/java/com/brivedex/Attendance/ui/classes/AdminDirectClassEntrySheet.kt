/*
 * Shows a bottom sheet in which an admin picks an employee and records a number of
 * already-approved classes for them, backed by two pure helpers that compute the amount and check
 * the input. The sheet has two modes that depend on whether an employee is selected: a searchable
 * list of employees, then a form for date, count, optional type and notes, with a live amount
 * preview. All form state is remembered locally. The caller owns isSaving and closing the sheet:
 * pressing save only validates and then calls onSave, and nothing here dismisses the sheet after a
 * save.
 */
package com.brivedex.Attendance.ui.classes

import android.app.DatePickerDialog
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivedex.Attendance.data.model.AdminClassEmployeeOption
import com.brivedex.Attendance.ui.components.bringIntoViewOnFocus
import com.brivedex.Attendance.ui.components.imeAware
import com.brivedex.Attendance.ui.theme.BrandBlue
import com.brivedex.Attendance.ui.theme.BrandOrange
import com.brivedex.Attendance.ui.theme.DarkSurface
import com.brivedex.Attendance.ui.theme.StatusAbsent
import com.brivedex.Attendance.ui.theme.StatusPresent
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Formats the date on the date button as an abbreviated weekday, a two-digit day, an abbreviated
 * month and a four-digit year. Locale.US keeps the day and month names in English whatever the
 * device locale is.
 */
private val DirectEntryDateLabel = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy", Locale.US)

/**
 * Plain multiplication with no rounding, so 3 classes at 250.0 give 750.0. The sheet only calls
 * this once the count is within 1..50.
 */
public fun directClassAmount(classCount: Int, ratePerClass: Double): Double =
    classCount * ratePerClass

/**
 * The rules are checked in order and the first one that fails supplies the message. A blocked
 * employee with a count of 0 therefore gets the block reason, not the count message. A date equal
 * to today passes, because only a date strictly after today is rejected.
 */
public fun directClassValidationError(
    employee: AdminClassEmployeeOption,
    classCount: Int,
    date: LocalDate,
    today: LocalDate,
): String? = when {
    // If the employee carries no blockReason, the generic payroll-setup text is used instead.
    !employee.canAddApprovedClass -> employee.blockReason ?: "Complete payroll setup first."
    // The input field lets through at most two digits, so 51 to 99 can reach this point and are
    // rejected only here.
    classCount !in 1..50 -> "Enter between 1 and 50 classes."
    date.isAfter(today) -> "Classes cannot be added for a future date."
    else -> null
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
public fun AdminDirectClassEntrySheet(
    employees: List<AdminClassEmployeeOption>,
    isSaving: Boolean,
    isDark: Boolean,
    onDismiss: () -> Unit,
    onSave: (
        employeeId: Long,
        classDate: LocalDate,
        classCount: Int,
        classType: String,
        description: String,
    ) -> Unit,
) {
    // query, selected and validationError each keep their MutableState object as well as a
    // delegated var. The objects are handed to directEntryItemContent, while this function reads
    // and writes the vars.
    val queryState = remember { mutableStateOf("") }
    var query by queryState
    val selectedState = remember { mutableStateOf<AdminClassEmployeeOption?>(null) }
    var selected by selectedState
    // The default is the date at first composition. Because it is remembered, it stays fixed for
    // as long as the sheet stays open.
    var classDate by remember { mutableStateOf(LocalDate.now()) }
    var classCount by remember { mutableStateOf("1") }
    var classType by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    val errorState = remember { mutableStateOf<String?>(null) }
    var validationError by errorState
    val scheme = MaterialTheme.colorScheme
    // Blank text becomes 0, which fails the 1..50 range, hides the amount preview and highlights
    // no chip. Since the field keeps only digits, "05" parses as 5.
    val count = classCount.toIntOrNull() ?: 0
    // Matches on employee or branch name; only the first 40 matches are listed.
    val filtered = remember(employees, query) {
        // The query is trimmed, so a query of only spaces counts as blank and lists every
        // employee. The filter reruns only when employees or query changes.
        val text = query.trim()
        employees
            .filter { text.isBlank() || it.employeeName.contains(text, true) || (it.branchName.orEmpty().contains(text, true)) }
            .take(40)
    }
    val scrollState = rememberScrollState()
    val context = LocalContext.current

    // Swiping or tapping outside is ignored while saving. The close icon and Cancel are disabled
    // in that state too, so the sheet cannot be left mid-save.
    ModalBottomSheet(
        onDismissRequest = { if (!isSaving) onDismiss() },
        containerColor = if (isDark) DarkSurface else Color.White,
    ) {
        // The whole column scrolls only in form mode. In search mode the LazyColumn, capped at
        // 360dp, does its own scrolling. The padding comes after verticalScroll, so it sits inside
        // the scrolled content.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .imeAware()
                .let { if (selected != null) it.verticalScroll(scrollState) else it }
                .padding(horizontal = 20.dp)
                .padding(bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier.size(42.dp).background(BrandOrange.copy(0.12f), RoundedCornerShape(11.dp)),
                    contentAlignment = Alignment.Center,
                ) { Icon(Icons.Default.School, null, tint = BrandOrange) }
                Spacer(Modifier.width(10.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text("Add approved classes", fontSize = 19.sp, fontWeight = FontWeight.ExtraBold)
                    Text("Saved directly—no employee approval request needed", fontSize = 12.sp, color = scheme.onSurface.copy(0.58f))
                }
                IconButton(onClick = onDismiss, enabled = !isSaving) { Icon(Icons.Default.Close, null) }
            }

            // A local snapshot of the delegated var, so that employee can be smart-cast to
            // non-null in the else branch.
            val employee = selected
            if (employee == null) {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it.take(100) },
                    modifier = Modifier.fillMaxWidth().bringIntoViewOnFocus(),
                    label = { Text("Search employee") },
                    leadingIcon = { Icon(Icons.Default.Search, null) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                )
                if (filtered.isEmpty()) {
                    Surface(shape = RoundedCornerShape(12.dp), color = scheme.surfaceVariant.copy(0.45f)) {
                        // Tells an empty employee list apart from a search that matched nothing.
                        Text(
                            if (employees.isEmpty()) "No employees are available. Refresh and try again." else "No employee matches your search.",
                            modifier = Modifier.fillMaxWidth().padding(18.dp),
                            color = scheme.onSurface.copy(0.65f),
                        )
                    }
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth().heightIn(max = 360.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Keys read employeeId from each filtered option, so rows keep their
                        // identity as the filter narrows or widens.
                        items(
                            count = filtered.size,
                            key = DirectEntryItemKey({ (it as AdminClassEmployeeOption).employeeId }, filtered),
                            contentType = DirectEntryItemContentType(DirectEntryNoContentType(), filtered),
                            itemContent = directEntryItemContent(filtered, selectedState, queryState, errorState),
                        )
                    }
                }
            } else {
                // Change clears the selection and any error and returns to search mode. The query,
                // date, count, type and notes are left as they were.
                SelectedEmployeeCard(option = employee, onChange = { selected = null; validationError = null })

                // The platform picker counts months from zero, hence the minus 1 when opening it
                // and the plus 1 when reading the pick. Choosing a date clears any error shown.
                OutlinedButton(
                    onClick = {
                        DatePickerDialog(context, { _, y, m, d ->
                            classDate = LocalDate.of(y, m + 1, d)
                            validationError = null
                        }, classDate.year, classDate.monthValue - 1, classDate.dayOfMonth).apply {
                            // Future days are blocked in the picker. Save still checks the date
                            // against today on its own.
                            datePicker.maxDate = System.currentTimeMillis()
                        }.show()
                    },
                    modifier = Modifier.fillMaxWidth().height(56.dp),
                    shape = RoundedCornerShape(10.dp),
                ) {
                    Icon(Icons.Default.CalendarMonth, null, tint = BrandBlue)
                    Spacer(Modifier.width(10.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text("Class date", fontSize = 11.sp, color = scheme.onSurface.copy(0.55f))
                        Text(classDate.format(DirectEntryDateLabel), fontWeight = FontWeight.Bold, color = scheme.onSurface)
                    }
                }

                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = classCount,
                        onValueChange = { classCount = it.filter(Char::isDigit).take(2); validationError = null },
                        modifier = Modifier.weight(1f),
                        label = { Text("Classes") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                    )
                    // The quick chips set the count to 1, 2 or 3. A chip is highlighted when the
                    // parsed count equals it, so typing "02" also highlights 2.
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                        (1..3).forEach { chip ->
                            Surface(
                                modifier = Modifier.clickable { classCount = chip.toString(); validationError = null },
                                shape = RoundedCornerShape(9.dp),
                                color = if (count == chip) BrandBlue else BrandBlue.copy(0.09f),
                            ) {
                                Text(
                                    chip.toString(),
                                    modifier = Modifier.padding(12.dp),
                                    color = if (count == chip) Color.White else BrandBlue,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                        }
                    }
                }

                OutlinedTextField(
                    value = classType,
                    onValueChange = { classType = it.take(120) },
                    modifier = Modifier.fillMaxWidth().bringIntoViewOnFocus(),
                    label = { Text("Class name / type (optional)") },
                    leadingIcon = { Icon(Icons.Default.School, null) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                )
                OutlinedTextField(
                    value = description,
                    onValueChange = { description = it.take(300) },
                    modifier = Modifier.fillMaxWidth().bringIntoViewOnFocus(),
                    label = { Text("Notes for employee (optional)") },
                    leadingIcon = { Icon(Icons.Default.Edit, null) },
                    supportingText = { Text("Shown to the employee") },
                    minLines = 2,
                )

                // The preview follows the eligibility and count rules but not the date rule. A
                // count of 4 at a rate of 150.0 shows directClassAmount(4, 150.0) = 600.0, passed
                // through formatMoney.
                if (employee.canAddApprovedClass && count in 1..50) {
                    Surface(shape = RoundedCornerShape(10.dp), color = StatusPresent.copy(0.09f)) {
                        Row(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.CheckCircle, null, modifier = Modifier.size(18.dp), tint = StatusPresent)
                            Spacer(Modifier.width(8.dp))
                            Text("Approves ${formatMoney(directClassAmount(count, employee.perClassRate))} at ${formatMoney(employee.perClassRate)} per class", fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }

                // orEmpty is there because the exit animation can still draw this text after
                // validationError has become null.
                AnimatedVisibility(visible = validationError != null) {
                    Surface(shape = RoundedCornerShape(10.dp), color = StatusAbsent.copy(0.08f)) {
                        Row(modifier = Modifier.fillMaxWidth().padding(11.dp), verticalAlignment = Alignment.Top) {
                            Icon(Icons.Default.Warning, null, modifier = Modifier.size(18.dp), tint = StatusAbsent)
                            Spacer(Modifier.width(8.dp))
                            Text(validationError.orEmpty(), fontSize = 12.sp, color = StatusAbsent)
                        }
                    }
                }

                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    TextButton(onClick = onDismiss, modifier = Modifier.weight(1f), enabled = !isSaving) { Text("Cancel") }
                    // Validation uses today's date at the moment of the click. Storing the result
                    // also clears an old message when the input passes, and onSave runs only on a
                    // null result. Blocked employees get a disabled button.
                    Button(
                        onClick = {
                            val error = directClassValidationError(employee, count, classDate, LocalDate.now())
                            validationError = error
                            if (error == null) onSave(employee.employeeId, classDate, count, classType, description)
                        },
                        modifier = Modifier.weight(1.8f).height(50.dp),
                        enabled = !isSaving && employee.canAddApprovedClass,
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = BrandOrange),
                    ) {
                        Icon(Icons.Default.CheckCircle, null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(7.dp))
                        // The label follows the caller's isSaving, which also keeps the button
                        // disabled while a save is in progress.
                        Text(if (isSaving) "Saving…" else "Add & approve", fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/**
 * The row is tinted blue for employees who can take approved classes and in the absent colour for
 * those who cannot. For the latter the rate is still shown but labelled "Setup needed".
 */
@Composable
internal fun EmployeeChoiceRow(option: AdminClassEmployeeOption, onClick: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    val tone = if (option.canAddApprovedClass) BrandBlue else StatusAbsent
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(11.dp),
        color = scheme.surface,
        border = BorderStroke(1.dp, scheme.outline.copy(alpha = 0.13f)),
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.size(40.dp).background(tone.copy(0.10f), RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Default.Person, null, tint = tone) }
            Spacer(Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(option.employeeName, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(
                    listOfNotNull(option.branchName, if (option.isActive) null else "Inactive").joinToString(" • ").ifBlank { "No branch" },
                    fontSize = 11.sp,
                    color = scheme.onSurface.copy(0.55f),
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(formatMoney(option.perClassRate), fontSize = 12.sp, fontWeight = FontWeight.Bold, color = tone)
                Text(if (option.canAddApprovedClass) "per class" else "Setup needed", fontSize = 10.sp, color = tone)
            }
        }
    }
}

/**
 * Shown in form mode in place of the search list. It shows only the name and branch, without an
 * inactive marker, and its Change button passes control back to the sheet through onChange.
 */
@Composable
private fun SelectedEmployeeCard(option: AdminClassEmployeeOption, onChange: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    Surface(shape = RoundedCornerShape(12.dp), color = BrandBlue.copy(0.08f)) {
        Row(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Person, null, tint = BrandBlue)
            Spacer(Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(option.employeeName, fontWeight = FontWeight.ExtraBold)
                Text(option.branchName ?: "No branch", fontSize = 11.sp, color = scheme.onSurface.copy(0.56f))
            }
            TextButton(onClick = onChange) { Text("Change") }
        }
    }
}
