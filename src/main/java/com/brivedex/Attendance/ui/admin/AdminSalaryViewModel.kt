/*
 * Drives an admin salary screen. It pages filtered salary slips from the repository into one UI
 * state, runs admin actions, previews and generates salaries, downloads and shares slip files, and
 * exports reports as CSV, PDF or PNG. Filter setters update their flows and then reload page 1,
 * and loadPage reads the filter values when it builds each request. The loaded list lives in
 * currentItems, and each successful page also replaces the month, branch and employee option
 * lists. Every successful action, generation or mark-paid call ends in load(true), so the list is
 * fetched again from the server, and all user feedback goes through one snackbar flow.
 */
package com.brivedex.Attendance.ui.admin

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivedex.Attendance.data.model.AdminGenerateSalaryDto
import com.brivedex.Attendance.data.model.AdminMarkSalaryPaidDto
import com.brivedex.Attendance.data.model.EmployeeItem
import com.brivedex.Attendance.data.model.SalaryAdminActionDto
import com.brivedex.Attendance.data.model.SalaryMonthOption
import com.brivedex.Attendance.data.model.SalaryPreview
import com.brivedex.Attendance.data.model.SalarySlipModel
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.repository.AttendanceRepository
import com.brivedex.Attendance.ui.salary.SalaryPreviewState
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Combines a fetched page with the list already shown and drops duplicates by key. On reset the
 * incoming page replaces everything; otherwise it is appended. distinctBy keeps the first
 * occurrence, so an item already shown wins over a later copy: existing ids 1, 2, 3 plus incoming
 * 3, 4 give 1, 2, 3, 4, and the earlier 3 is kept. On reset, duplicates inside the incoming page
 * are still removed.
 */
fun <T, K> mergeUniqueSalaryPage(
    existing: List<T>,
    incoming: List<T>,
    reset: Boolean,
    keySelector: (T) -> K
): List<T> {
    val source = if (reset) incoming else existing + incoming
    return source.distinctBy { item -> keySelector(item) }
}

/**
 * True only when the server reported more pages, no page load is running and the last load-more
 * did not fail. A non-null error blocks further paging until a new load clears it.
 */
fun canLoadNextSalaryPage(hasMore: Boolean, isLoading: Boolean, error: String?): Boolean {
    return hasMore && !isLoading && error == null
}

/**
 * Keeps all screen state in private MutableStateFlows and exposes them read-only. All network and
 * file work runs in viewModelScope coroutines, so it is cancelled when the ViewModel is cleared.
 */
class AdminSalaryViewModel(
    private val companyId: Int,
    private val repository: AttendanceRepository,
) : ViewModel() {

    /**
     * Starts in Loading because init triggers the first page load at once.
     */
    private val _uiState = MutableStateFlow<AdminSalaryUiState>(AdminSalaryUiState.Loading)
    val uiState: StateFlow<AdminSalaryUiState> = _uiState.asStateFlow()

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    /**
     * Holds one message at a time. A StateFlow does not emit a value equal to its current one, so
     * clearSnackbar must run before an identical message can be shown again.
     */
    private val _snackbar = MutableStateFlow<String?>(null)
    val snackbar: StateFlow<String?> = _snackbar.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    // null = No Filter
    private val _statusFilter = MutableStateFlow<String?>(null)
    val statusFilter: StateFlow<String?> = _statusFilter.asStateFlow()

    /**
     * Month key sent to the server; null means all months.
     */
    private val _monthFilter = MutableStateFlow<String?>(null)
    val monthFilter: StateFlow<String?> = _monthFilter.asStateFlow()

    private val _branchFilter = MutableStateFlow<Int?>(null)
    val branchFilter: StateFlow<Int?> = _branchFilter.asStateFlow()

    private val _employeeFilter = MutableStateFlow<Long?>(null)
    val employeeFilter: StateFlow<Long?> = _employeeFilter.asStateFlow()

    /**
     * This list and the two option lists below are replaced from every successful page response,
     * so they follow what the server returns for the current filters.
     */
    private val _monthOptions = MutableStateFlow<List<SalaryMonthOption>>(emptyList())
    val monthOptions: StateFlow<List<SalaryMonthOption>> = _monthOptions.asStateFlow()

    private val _branchOptions = MutableStateFlow<List<SalaryBranchOption>>(emptyList())
    val branchOptions: StateFlow<List<SalaryBranchOption>> = _branchOptions.asStateFlow()

    private val _employeeOptions = MutableStateFlow<List<SalaryEmployeeOption>>(emptyList())
    val employeeOptions: StateFlow<List<SalaryEmployeeOption>> = _employeeOptions.asStateFlow()

    /**
     * Total number of matching records reported by the server, which can exceed the number of
     * items loaded so far.
     */
    private val _totalCount = MutableStateFlow(0)
    val totalCount: StateFlow<Int> = _totalCount.asStateFlow()

    private val _hasMore = MutableStateFlow(false)
    val hasMore: StateFlow<Boolean> = _hasMore.asStateFlow()

    private val _isLoadingMore = MutableStateFlow(false)
    val isLoadingMore: StateFlow<Boolean> = _isLoadingMore.asStateFlow()

    private val _loadMoreError = MutableStateFlow<String?>(null)
    val loadMoreError: StateFlow<String?> = _loadMoreError.asStateFlow()

    /**
     * Page number the server returned last; loadNextPage requests the one after it.
     */
    private var currentPage = 0
    /**
     * Every slip loaded since the last reset, without duplicate ids. It is the list placed into
     * Success, and it decides between Empty and Success.
     */
    private var currentItems = emptyList<SalarySlipModel>()
    /**
     * Pending debounced search reload, replaced on each keystroke.
     */
    private var searchJob: Job? = null
    /**
     * Only one page request runs at a time. Starting another cancels this one, so an older
     * response cannot overwrite the results for newer filters.
     */
    private var pageLoadJob: Job? = null

    private val _employees = MutableStateFlow<List<EmployeeItem>>(emptyList())
    val employees: StateFlow<List<EmployeeItem>> = _employees.asStateFlow()

    /**
     * Raw preview data kept alongside the preview state. Both are cleared together before a new
     * preview request and by clearGeneratePreview.
     */
    private val _generatePreview = MutableStateFlow<SalaryPreview?>(null)
    val generatePreview: StateFlow<SalaryPreview?> = _generatePreview.asStateFlow()

    private val _generatePreviewState =
        MutableStateFlow<SalaryPreviewState>(SalaryPreviewState.Idle)
    val generatePreviewState: StateFlow<SalaryPreviewState> =
        _generatePreviewState.asStateFlow()

    /**
     * Shared by preview loading and salary generation, so either one marks the generate flow as
     * busy.
     */
    private val _isGenerating = MutableStateFlow(false)
    val isGenerating: StateFlow<Boolean> = _isGenerating.asStateFlow()

    /**
     * Id of the slip being downloaded, so one row can show progress; null when idle.
     */
    private val _downloadingId = MutableStateFlow<Long?>(null)
    val downloadingId: StateFlow<Long?> = _downloadingId.asStateFlow()

    init {
        load()
        loadEmployees()
    }

    /**
     * Always restarts from page 1 and replaces the list. isRefresh only chooses between the
     * refresh indicator and the full Loading state.
     */
    fun load(isRefresh: Boolean = false) = loadPage(1, reset = true, showRefresh = isRefresh)

    /**
     * Ignored while a page is loading or when the server reported no further pages.
     */
    fun loadNextPage() {
        if (_isLoadingMore.value || !_hasMore.value) return
        loadPage(currentPage + 1, reset = false, showRefresh = false)
    }

    /**
     * Debounces typing. Each call cancels the pending job, so only a query left unchanged for 350
     * ms triggers a reload. The flow value updates at once so the text field stays in sync.
     */
    fun setSearch(q: String) {
        _searchQuery.value = q
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            delay(350)
            load(true)
        }
    }

    fun setFilter(status: String?) {
        _statusFilter.value = status
        load(true)
    }

    /**
     * Also clears the branch and employee choices, whose option lists are rebuilt from the next
     * response for the new month.
     */
    fun setMonthFilter(monthKey: String?) {
        _monthFilter.value = monthKey
        _branchFilter.value = null
        _employeeFilter.value = null
        load(true)
    }

    /**
     * Clears the employee choice but keeps the month.
     */
    fun setBranchFilter(branchId: Int?) {
        _branchFilter.value = branchId
        _employeeFilter.value = null
        load(true)
    }

    fun setEmployeeFilter(employeeId: Long?) {
        _employeeFilter.value = employeeId
        load(true)
    }

    /**
     * Drops the month, branch and employee filters in one reload; the search text and status
     * filter stay.
     */
    fun clearStructuredFilters() {
        _monthFilter.value = null
        _branchFilter.value = null
        _employeeFilter.value = null
        load(true)
    }

    /**
     * Shared loader for the first page, refresh and paging. Filter values are read inside the
     * coroutine when the request is built, so any change made before that point is included.
     */
    private fun loadPage(page: Int, reset: Boolean, showRefresh: Boolean) {
        // Same guard as loadNextPage, so any non-reset call is refused while paging is busy or
        // finished.
        if (!reset && (_isLoadingMore.value || !_hasMore.value)) return
        pageLoadJob?.cancel()
        pageLoadJob = viewModelScope.launch {
            if (reset) {
                _loadMoreError.value = null
                // With items already on screen, a refresh keeps them visible and only shows the
                // refreshing indicator; otherwise the whole state becomes Loading.
                if (showRefresh && currentItems.isNotEmpty()) {
                    _isRefreshing.value = true
                } else {
                    _uiState.value = AdminSalaryUiState.Loading
                }
            } else {
                _isLoadingMore.value = true
                _loadMoreError.value = null
            }

            val result = repository.getSalaryPage(
                companyId = companyId,
                page = page,
                status = _statusFilter.value,
                search = _searchQuery.value.trim().ifEmpty { null },
                monthKey = _monthFilter.value,
                branchId = _branchFilter.value,
                employeeId = _employeeFilter.value,
            )
            if (result is NetworkResult.Success) {
                val pageResult = result.data
                // Stores the page number echoed by the server rather than the one requested.
                currentPage = pageResult.page
                currentItems = mergeUniqueSalaryPage(
                    existing = currentItems,
                    incoming = pageResult.items,
                    reset = reset,
                    keySelector = { it.id },
                )
                _totalCount.value = pageResult.totalCount
                _hasMore.value = pageResult.hasMore
                _monthOptions.value = pageResult.months.map {
                    SalaryMonthOption(it.key, it.label)
                }
                _branchOptions.value = pageResult.branches.map {
                    // Branch ids are narrowed to Int for the filter. A blank name falls back to a
                    // label built from the id, for example Branch 7 for id 7.
                    SalaryBranchOption(it.id.toInt(), it.name.ifBlank { "Branch ${it.id}" })
                }
                _employeeOptions.value = pageResult.employees.map {
                    SalaryEmployeeOption(it.id, it.name.ifBlank { "Employee ${it.id}" })
                }
                // Decided from the merged list, not from this page alone, so a later page with no
                // rows keeps Success.
                _uiState.value = if (currentItems.isEmpty()) {
                    AdminSalaryUiState.Empty
                } else {
                    AdminSalaryUiState.Success(currentItems)
                }
            } else if (result is NetworkResult.Error) {
                // A failed load-more keeps the loaded list and only sets loadMoreError, which also
                // stops canLoadNextSalaryPage. A failed reset, or any failure with nothing loaded,
                // replaces the screen with Error.
                if (!reset && currentItems.isNotEmpty()) {
                    _loadMoreError.value = result.message
                } else {
                    _uiState.value = AdminSalaryUiState.Error(result.message)
                }
            }
            // Both flags are cleared after any result, including result types other than Success
            // and Error.
            _isRefreshing.value = false
            _isLoadingMore.value = false
        }
    }

    /**
     * Sends one admin action with optional salary adjustments. On success it shows a message
     * chosen from the action code and reloads page 1; on failure it only shows the error.
     */
    fun adminAction(
        salaryId: Long, action: String, note: String?,
        commission: Double? = null, advance: Double? = null,
        bonusPct: Double? = null, bonusAmt: Double? = null,
        clmaDays: Int? = null, clmaAmt: Double? = null,
        round: Double? = null, grandSalary: Double? = null,
    ) {
        viewModelScope.launch {
            val result = repository.adminSalaryAction(
                SalaryAdminActionDto(salaryId, action, note, commission, advance, bonusPct, bonusAmt, clmaDays, clmaAmt, round, grandSalary)
            )
            if (result is NetworkResult.Success) {
                // Action codes not listed here still succeed, with the generic Done message.
                _snackbar.value = when (action) {
                    "APPROVE" -> "Salary approved."
                    "SEND_FOR_APPROVAL" -> "Sent to employee for confirmation."
                    "REJECT" -> "Salary rejected."
                    "FINAL_APPROVE" -> "Final approval granted."
                    "DELETE" -> "Salary record deleted."
                    else -> "Done."
                }
                load(true)
            } else if (result is NetworkResult.Error) {
                _snackbar.value = "Failed: ${result.message}"
            }
        }
    }

    // DTO-based overload
    fun adminAction(dto: SalaryAdminActionDto) = adminAction(
        salaryId        = dto.SalaryId,
        action          = dto.Action,
        note            = dto.AdminNote,
        commission      = dto.Commission,
        advance         = dto.Advance,
        bonusPct        = dto.BonusPercentage,
        bonusAmt        = dto.BonusAmount,
        clmaDays        = dto.ClMaDay,
        clmaAmt         = dto.CLMAAmount,
        round           = dto.Round,
        grandSalary     = dto.GrandSalary,
    )

    /**
     * Fetches employees once at creation, keeping only active ones sorted case-insensitively by
     * first name. A failure is only reported through the snackbar, and the list stays empty.
     */
    private fun loadEmployees() {
        viewModelScope.launch {
            when (val result = repository.getSalaryEmployees()) {
                is NetworkResult.Success -> {
                    _employees.value = result.data
                        .filter { it.isActive }
                        .sortedBy { it.firstName.lowercase() }
                }

                is NetworkResult.Error -> {
                    _snackbar.value = "Employee list failed: ${result.message}"
                }

                else -> Unit
            }
        }
    }

    /**
     * Clears the previous preview and shows Loading before the request, so an old preview is not
     * shown for a new employee or month.
     */
    fun loadGeneratePreview(employeeId: Long, month: String) {
        viewModelScope.launch {
            _isGenerating.value = true
            _generatePreview.value = null
            _generatePreviewState.value = SalaryPreviewState.Loading

            when (val result = repository.getAdminSalaryPreview(employeeId, month)) {
                is NetworkResult.Success -> {
                    _generatePreview.value = result.data
                    _generatePreviewState.value = SalaryPreviewState.Ready(result.data)
                }

                is NetworkResult.Error -> {
                    // HTTP 409 becomes Conflict, so the UI can handle it separately; every other
                    // failure becomes Error.
                    _generatePreviewState.value = if (result.code == 409) {
                        SalaryPreviewState.Conflict(result.message)
                    } else {
                        SalaryPreviewState.Error(result.message)
                    }
                }

                else -> Unit
            }
            _isGenerating.value = false
        }
    }

    fun clearGeneratePreview() {
        _generatePreview.value = null
        _generatePreviewState.value = SalaryPreviewState.Idle
    }

    /**
     * Creates a salary from the DTO and reports the outcome through onComplete, which is called
     * only for Success or Error results. On success the preview is reset to Idle and the list
     * reloads.
     */
    fun generateAutoApproved(
        dto: AdminGenerateSalaryDto,
        onComplete: (Boolean) -> Unit,
    ) {
        viewModelScope.launch {
            _isGenerating.value = true
            when (val result = repository.adminGenerateSalary(dto)) {
                is NetworkResult.Success -> {
                    _snackbar.value = "Salary generated and auto-approved."
                    clearGeneratePreview()
                    load(true)
                    onComplete(true)
                }

                is NetworkResult.Error -> {
                    _snackbar.value = "Generate failed: ${result.message}"
                    // The preview is discarded and its state set to Error, with the server message
                    // appended.
                    _generatePreview.value = null
                    _generatePreviewState.value = SalaryPreviewState.Error(
                        "Could not create salary. ${result.message}"
                    )
                    onComplete(false)
                }

                else -> Unit
            }
            _isGenerating.value = false
        }
    }

    /**
     * Marks all the given ids as paid in one request, stamped with the device's current local time
     * and no zone offset.
     */
    fun adminMarkPaid(salaryIds: List<Long>, paymentNote: String?) {
        viewModelScope.launch {
            // Locale.ENGLISH keeps ASCII digits whatever the device language.
            val paidDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(Date())
            val result = repository.adminMarkSalaryPaid(
                AdminMarkSalaryPaidDto(
                    SalaryIds = salaryIds,
                    PaidAt = paidDate,
                    PaymentNote = paymentNote,
                )
            )
            if (result is NetworkResult.Success) {
                _snackbar.value = "Salary marked as paid."
                load(true)
            } else if (result is NetworkResult.Error) {
                _snackbar.value = "Failed: ${result.message}"
            }
        }
    }

    /**
     * Saves a downloaded slip to app-specific external storage, or to internal storage when that
     * is unavailable, and can then open a share sheet. downloadingId is set for the whole
     * operation and cleared afterwards whatever the result.
     */
    fun downloadSlip(
        salaryId: Long,
        fileName: String,
        context: Context,
        shareAfterSave: Boolean = false,
    ) {
        viewModelScope.launch {
            _downloadingId.value = salaryId

            when (val result = repository.downloadSalarySlip(salaryId)) {
                is NetworkResult.Success -> {
                    try {
                        // getExternalFilesDir returns null when external storage is not available,
                        // hence the filesDir fallback.
                        val dir = context.getExternalFilesDir("SalarySlips")
                            ?: context.filesDir
                        dir.mkdirs()
                        val file = File(dir, fileName)
                        // outputStream truncates an existing file of the same name, so downloading
                        // again replaces it.
                        file.outputStream().use { output ->
                            output.write(result.data.bytes())
                        }
                        if (shareAfterSave) {
                            sharePdf(context, file)
                            _snackbar.value = "Salary slip ready to share."
                        } else {
                            _snackbar.value = "Saved to ${file.absolutePath}"
                        }
                    } catch (e: Exception) {
                        // Covers failures in both file writing and sharing, reported with the
                        // exception message.
                        _snackbar.value = "Save failed: ${e.message}"
                    }
                }

                is NetworkResult.Error -> {
                    _snackbar.value = "Download failed: ${result.message}"
                }

                else -> Unit
            }

            _downloadingId.value = null
        }
    }

    /**
     * Same as downloadSlip with sharing turned on.
     */
    fun shareSlip(
        salaryId: Long,
        fileName: String,
        context: Context,
    ) = downloadSlip(salaryId, fileName, context, shareAfterSave = true)

    /**
     * The authority must match a FileProvider declared for this package with the .provider suffix.
     * Otherwise getUriForFile throws IllegalArgumentException, which the callers' catch blocks
     * report.
     */
    private fun sharePdf(context: Context, file: File) {
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.provider",
            file,
        )
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TEXT, "Salary slip")
            // Grants the receiving app temporary read access to the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity.
        context.startActivity(
            Intent.createChooser(intent, "Share salary slip")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /**
     * The passed items only decide the early exit. The report itself is built from a fresh fetch
     * of every page that matches the current filters, so it can hold more rows than the screen has
     * loaded.
     */
    fun exportSalaryReport(
        items: List<SalarySlipModel>,
        format: SalaryReportFormat,
        context: Context,
        shareAfterCreate: Boolean,
    ) {
        if (items.isEmpty()) {
            _snackbar.value = "No salary records match the current filter."
            return
        }

        viewModelScope.launch {
            _snackbar.value = "Preparing complete salary report..."
            // A paging error returns before any file is created.
            when (val pagedItems = loadAllFilteredSalaryReportPages()) {
                is NetworkResult.Success -> {
                    val reportItems = pagedItems.data
                    if (reportItems.isEmpty()) {
                        _snackbar.value = "No salary records match the current filter."
                        return@launch
                    }
                    try {
                        // Reports go into a Reports subfolder of the slip directory, created if
                        // needed.
                        val directory = File(
                            context.getExternalFilesDir("SalarySlips") ?: context.filesDir,
                            "Reports",
                        ).apply { mkdirs() }
                        // The file name carries the time to the minute plus the format's
                        // extension. The EXCEL format writes comma-separated text.
                        val timestamp = SimpleDateFormat("yyyyMMdd_HHmm", Locale.ENGLISH)
                            .format(Date())
                        val file = File(directory, "Salary_Report_$timestamp.${format.extension}")
                        when (format) {
                            SalaryReportFormat.EXCEL -> writeSalaryCsv(file, reportItems)
                            SalaryReportFormat.PDF -> writeSalaryPdf(file, reportItems)
                            SalaryReportFormat.IMAGE -> writeSalaryImage(file, reportItems)
                        }
                        if (shareAfterCreate) {
                            shareReportFile(context, file, format)
                            _snackbar.value = "Salary report ready to share."
                        } else {
                            _snackbar.value = "Salary report saved to ${file.absolutePath}"
                        }
                    } catch (error: Exception) {
                        _snackbar.value = "Report export failed: ${error.message}"
                    }
                }
                is NetworkResult.Error -> {
                    _snackbar.value = "Report export failed: ${pagedItems.message}"
                }
                else -> Unit
            }
        }
    }

    /**
     * Walks pages from 1 until the server reports no more, collecting all items, then removes
     * duplicates by id. Any error result ends the walk and is returned as it is.
     */
    private suspend fun loadAllFilteredSalaryReportPages(): NetworkResult<List<SalarySlipModel>> {
        val allItems = mutableListOf<SalarySlipModel>()
        // Filters are captured once so every page uses the same query
        val search = _searchQuery.value.trim().ifEmpty { null }
        val status = _statusFilter.value
        val monthKey = _monthFilter.value
        val branchId = _branchFilter.value
        val employeeId = _employeeFilter.value
        var pageNumber = 1
        while (true) {
            when (
                val result = repository.getSalaryPage(
                    companyId = companyId,
                    page = pageNumber,
                    search = search,
                    status = status,
                    monthKey = monthKey,
                    branchId = branchId,
                    employeeId = employeeId,
                )
            ) {
                is NetworkResult.Success -> {
                    allItems += result.data.items
                    if (!result.data.hasMore) break
                    // A page that claims more data but has no rows would make the loop run
                    // forever, so it is treated as an error.
                    if (result.data.items.isEmpty()) {
                        return NetworkResult.Error("The server returned an incomplete salary page.")
                    }
                    pageNumber += 1
                }
                is NetworkResult.Error -> {
                    return result
                }
                else -> return NetworkResult.Error("Could not prepare the salary report.")
            }
        }
        return NetworkResult.Success(allItems.distinctBy { it.id })
    }

    private fun shareReportFile(context: Context, file: File, format: SalaryReportFormat) {
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = format.mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, "Salary report")
            putExtra(Intent.EXTRA_TEXT, "Salary report exported from AttendXPro.")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(
            Intent.createChooser(intent, "Share salary report")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }

    /**
     * Writes a header row and one row per item, with every field quoted. Money columns use two
     * decimals with a dot, so 1234.5 becomes 1234.50.
     */
    private fun writeSalaryCsv(file: File, items: List<SalarySlipModel>) {
        val content = buildString {
            appendLine("Month,Employee,Branch,Status,Salary Date,Basic Salary,OT,Commission,Bonus,CL/MA,Advance,Net Salary,Grand Salary")
            items.forEach { item ->
                appendLine(listOf(
                    item.monthName, item.employeeName, item.branchName, salaryReportStatus(item),
                    item.salaryDate, item.basicSalary.moneyPlain(), item.otAmount.moneyPlain(),
                    item.commission.moneyPlain(), item.bonusAmount.moneyPlain(),
                    item.clmaAmount.moneyPlain(), item.advance.moneyPlain(),
                    item.totalSalary.moneyPlain(), item.grandSalary.moneyPlain(),
                ).joinToString(",") { it.csvEscape() })
            }
        }
        file.writeText(content)
    }

    /**
     * Draws a landscape A4 report, 842 by 595 points, row by row. A new page starts whenever the
     * next row's baseline would fall more than 40 points short of the bottom edge.
     */
    private fun writeSalaryPdf(file: File, items: List<SalarySlipModel>) {
        val pdf = PdfDocument()
        val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(21, 101, 192)
            textSize = 20f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        val headerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(15, 23, 42)
            textSize = 10.5f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        val bodyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(51, 65, 85)
            textSize = 9.5f
        }
        val mutedPaint = Paint(bodyPaint).apply { color = Color.rgb(100, 116, 139) }
        val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(226, 232, 240)
            strokeWidth = 1f
        }
        val highlightPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(224, 242, 254)
        }
        val pageWidth = 842
        val pageHeight = 595
        val margin = 32f
        // Column widths in points, one per table column in order. Each label or value starts at
        // the running sum of widths plus a 6-point inset.
        val columns = listOf(42f, 122f, 112f, 86f, 76f, 72f, 72f, 82f)
        var pageNumber = 1
        var page = pdf.startPage(PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create())
        var canvas = page.canvas
        // y is the baseline for the next text line; the report header returns 92, where the table
        // header goes.
        var y = drawReportHeader(canvas, margin, titlePaint, mutedPaint, items)

        // These local functions capture page, canvas and y by reference, so newPage updates the
        // same variables the row loop keeps drawing into.
        fun drawTableHeader() {
            canvas.drawRect(margin, y - 15f, pageWidth - margin, y + 7f, highlightPaint)
            var x = margin + 6f
            listOf("Month", "Employee", "Branch", "Status", "Basic", "Adjust", "Advance", "Grand")
                .forEachIndexed { index, label ->
                    canvas.drawText(label, x, y, headerPaint)
                    x += columns[index]
                }
            y += 18f
        }

        // Finishes the current page before starting the next one, then repeats the report and
        // table headers. The table header ends at y 110 and rows come every 20 points, so rows
        // from y 110 through 550 fit. Each page holds 23 rows before y 570 exceeds the 555 limit.
        fun newPage() {
            pdf.finishPage(page)
            pageNumber += 1
            page = pdf.startPage(PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create())
            canvas = page.canvas
            y = drawReportHeader(canvas, margin, titlePaint, mutedPaint, items)
            drawTableHeader()
        }

        drawTableHeader()
        items.forEach { item ->
            if (y > pageHeight - 40f) {
                newPage()
            }
            canvas.drawLine(margin, y + 5f, pageWidth - margin, y + 5f, linePaint)
            // The Adjust column is commission plus bonus plus CL/MA plus overtime; the advance
            // stays in its own column.
            val adjustments = item.commission + item.bonusAmount + item.clmaAmount + item.otAmount
            var x = margin + 6f
            // Each cell is cut to 22 characters, and the eighth column, Grand, uses the bold
            // header paint.
            listOf(
                item.monthName,
                item.employeeName,
                item.branchName,
                salaryReportStatus(item),
                item.basicSalary.moneyPlain(),
                adjustments.moneyPlain(),
                item.advance.moneyPlain(),
                item.grandSalary.moneyPlain(),
            ).forEachIndexed { index, value ->
                canvas.drawText(value.take(22), x, y, if (index == 7) headerPaint else bodyPaint)
                x += columns[index]
            }
            y += 20f
        }

        // The last page must be finished before writeTo, and the document is closed afterwards to
        // free its resources.
        pdf.finishPage(page)
        FileOutputStream(file).use { pdf.writeTo(it) }
        pdf.close()
    }

    /**
     * Paints the page white, then draws the title and a summary of the record count and the grand
     * total over all items, the same on every page. Returns the baseline where the table starts.
     */
    private fun drawReportHeader(
        canvas: Canvas,
        margin: Float,
        titlePaint: Paint,
        mutedPaint: Paint,
        items: List<SalarySlipModel>,
    ): Float {
        canvas.drawColor(Color.WHITE)
        canvas.drawText("AttendXPro Salary Report", margin, 42f, titlePaint)
        val total = items.sumOf { it.grandSalary }
        canvas.drawText(
            "${items.size} salary records • Total ${total.moneyDisplay()}",
            margin,
            62f,
            mutedPaint,
        )
        return 92f
    }

    /**
     * Renders a PNG 1080 pixels wide, with one 58-pixel row per item below a 220-pixel header. The
     * height is clamped to 720 through 12000: 5 items still get 720 pixels, while 300 items are
     * cut to 12000, so only (12000 - 220) / 58 = 203 rows are drawn. The summary line still counts
     * all items.
     */
    private fun writeSalaryImage(file: File, items: List<SalarySlipModel>) {
        val width = 1080
        val rowHeight = 58
        val baseHeight = 220
        val height = (baseHeight + items.size * rowHeight).coerceIn(720, 12_000)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.color = Color.WHITE
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(21, 101, 192)
            textSize = 38f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        val bodyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(30, 41, 59); textSize = 24f }
        val mutedPaint = Paint(bodyPaint).apply { color = Color.rgb(100, 116, 139); textSize = 21f }
        val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(226, 232, 240); strokeWidth = 2f }
        val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(224, 242, 254) }
        canvas.drawText("AttendXPro Salary Report", 48f, 64f, titlePaint)
        canvas.drawText(
            "${items.size} records • Total ${items.sumOf { it.grandSalary }.moneyDisplay()}",
            48f,
            100f,
            mutedPaint,
        )
        canvas.drawRect(48f, 130f, width - 48f, 180f, fillPaint)
        canvas.drawText("Employee", 68f, 162f, bodyPaint)
        canvas.drawText("Status", 490f, 162f, bodyPaint)
        canvas.drawText("Grand Salary", 760f, 162f, bodyPaint)
        var rowTop = baseHeight.toFloat()
        // Draws only as many rows as fit in the clamped height.
        items.take((height - baseHeight) / rowHeight).forEach { item ->
            canvas.drawText(item.employeeName.take(24), 68f, rowTop, bodyPaint)
            canvas.drawText("${item.monthName} • ${item.branchName}".take(34), 68f, rowTop + 26f, mutedPaint)
            canvas.drawText(salaryReportStatus(item).take(18), 490f, rowTop, mutedPaint)
            canvas.drawText(item.grandSalary.moneyDisplay(), 760f, rowTop, bodyPaint)
            canvas.drawLine(48f, rowTop + 38f, width - 48f, rowTop + 38f, linePaint)
            rowTop += rowHeight
        }
        // PNG is lossless, so the quality argument has no effect. recycle then frees the bitmap's
        // pixel memory.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        bitmap.recycle()
    }

    /**
     * Maps the server approval code to a label. A null or blank code, or any code not listed,
     * reads Generated.
     */
    private fun salaryReportStatus(item: SalarySlipModel) = when (
        item.salaryApprovalStatus?.takeIf { it.isNotBlank() } ?: "GENERATED"
    ) {
        "ADMIN_FINAL_APPROVED" -> "Final Approved"
        "EMPLOYEE_REQUESTED" -> "Employee Confirmed"
        "ADMIN_APPROVED" -> "Admin Approved"
        "PENDING" -> "Awaiting Admin"
        "REJECTED" -> "Rejected"
        "PAID" -> "Paid"
        else -> "Generated"
    }

    /**
     * Wraps the value in quotes and doubles any inner quotes, so He said "hi" becomes "He said
     * ""hi""" and commas inside a field stay in one cell.
     */
    private fun String.csvEscape(): String = "\"${replace("\"", "\"\"")}\""
    private fun Double.moneyPlain(): String = String.format(Locale.ENGLISH, "%.2f", this)
    /**
     * Display form with thousands separators, for example 1234567.5 becomes Rs. 1,234,567.50.
     */
    private fun Double.moneyDisplay(): String = "Rs. ${String.format(Locale.ENGLISH, "%,.2f", this)}"

    /**
     * Resets to null, meaning no message is pending.
     */
    fun clearSnackbar() {
        _snackbar.value = null
    }
}
