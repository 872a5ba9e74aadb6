/*
 * Holds the salary screen state for one employee and runs salary actions against the repository.
 * Most public actions launch a coroutine in viewModelScope, make one repository call, and map its
 * NetworkResult onto separate StateFlows for the list, the refresh spinner, snackbar text,
 * download progress, the salary preview and the rejected-salary editor. Successful changes call
 * load(true), so the list refreshes without being replaced by a Loading state. Snackbar and
 * download values stay set until clearSnackbar or clearDownload is called.
 */
package com.brivedex.Attendance.ui.salary

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivedex.Attendance.data.model.RejectedSalaryEditModel
import com.brivedex.Attendance.data.model.SalaryResubmitRejectedRequestDto
import com.brivedex.Attendance.data.model.SalarySlipModel
import com.brivedex.Attendance.data.model.SalarySubmitRequestDto
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.repository.AttendanceRepository
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * empId is used only by load; every other call is keyed by a salaryId, a month or a request DTO.
 */
class SalaryViewModel(
    private val empId: String,
    private val repository: AttendanceRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow<SalaryUiState>(SalaryUiState.Loading)
    val uiState: StateFlow<SalaryUiState> = _uiState.asStateFlow()

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    /**
     * Set the value back to null once it has been shown, because StateFlow ignores a new value
     * equal to the current one, so the same message twice in a row would not emit again.
     */
    private val _snackbar = MutableStateFlow<String?>(null)
    val snackbar: StateFlow<String?> = _snackbar.asStateFlow()

    private val _downloadState = MutableStateFlow<DownloadState>(DownloadState.Idle)
    val downloadState: StateFlow<DownloadState> = _downloadState.asStateFlow()

    private val _previewState = MutableStateFlow<SalaryPreviewState>(SalaryPreviewState.Idle)
    val previewState: StateFlow<SalaryPreviewState> = _previewState.asStateFlow()

    /** Rejected salary edit flow */
    private val _rejectedEdit = MutableStateFlow<RejectedSalaryEditModel?>(null)
    val rejectedEdit: StateFlow<RejectedSalaryEditModel?> = _rejectedEdit.asStateFlow()

    private val _isRejectedEditLoading = MutableStateFlow(false)
    val isRejectedEditLoading: StateFlow<Boolean> = _isRejectedEditLoading.asStateFlow()

    fun resetPreview() {
        _previewState.value = SalaryPreviewState.Idle
    }

    /**
     * Property initializers and init blocks run in source order, so this runs after all the flows
     * above exist; moved above them, load would touch an uninitialized _uiState.
     */
    init { load() }

    fun load(isRefresh: Boolean = false) {
        viewModelScope.launch {
            // A refresh keeps the current list visible and only turns on the spinner, while a
            // first load replaces the list state with Loading.
            if (isRefresh) _isRefreshing.value = true
            else _uiState.value = SalaryUiState.Loading

            when (val r = repository.getMySalaries(empId)) {
                is NetworkResult.Success -> {
                    // Each slip sorts by its monthKey string, or by monthName when monthKey is
                    // blank, newest first. Slips with equal keys are then ordered by salaryDate,
                    // also descending.
                    val sorted = r.data.sortedWith(
                        compareByDescending<SalarySlipModel> {
                            if (it.monthKey.isBlank()) it.monthName else it.monthKey
                        }.thenByDescending { it.salaryDate }
                    )
                    _uiState.value = if (sorted.isEmpty()) SalaryUiState.Empty
                    else SalaryUiState.Success(sorted)
                }
                is NetworkResult.Error ->
                    _uiState.value = SalaryUiState.Error(r.message)
                else -> {}
            }
            // This runs after every outcome, including the ignored else branch, so the spinner
            // always stops, even after a non-refresh load.
            _isRefreshing.value = false
        }
    }

    fun requestApproval(salaryId: Long, note: String?) {
        viewModelScope.launch {
            when (val r = repository.requestSalaryApproval(salaryId, note)) {
                is NetworkResult.Success -> {
                    _snackbar.value = "Approval request sent successfully."
                    // load launches its own coroutine, so the snackbar appears before the
                    // refreshed list arrives.
                    load(true)
                }
                is NetworkResult.Error -> _snackbar.value = "Failed: ${r.message}"
                else -> {}
            }
        }
    }

    /** Load a rejected salary for editing */
    fun loadRejectedForEdit(salaryId: Long) {
        viewModelScope.launch {
            // The loading flag is shared with resubmitRejectedSalary.
            _isRejectedEditLoading.value = true
            when (val r = repository.getRejectedSalaryForEdit(salaryId)) {
                is NetworkResult.Success -> _rejectedEdit.value = r.data
                is NetworkResult.Error   -> _snackbar.value = "Failed: ${r.message}"
                else -> {}
            }
            // The flag is reset after success, error and the ignored branch alike.
            _isRejectedEditLoading.value = false
        }
    }

    /**
     * A null value means no rejected salary is open for editing.
     */
    fun closeRejectedEdit() { _rejectedEdit.value = null }

    /** Resubmit a rejected salary with corrections */
    fun resubmitRejectedSalary(dto: SalaryResubmitRejectedRequestDto) {
        viewModelScope.launch {
            _isRejectedEditLoading.value = true
            when (val r = repository.resubmitRejectedSalary(dto)) {
                is NetworkResult.Success -> {
                    _snackbar.value = "Salary updated and re-requested."
                    // The editor is cleared only on success, so after a failure the loaded model
                    // stays in place for another attempt.
                    _rejectedEdit.value = null
                    load(true)
                }
                is NetworkResult.Error -> _snackbar.value = "Failed: ${r.message}"
                else -> {}
            }
            _isRejectedEditLoading.value = false
        }
    }

    fun fetchSalaryPreview(month: String) {
        viewModelScope.launch {
            _previewState.value = SalaryPreviewState.Loading
            when (val r = repository.getSalaryPreview(month)) {
                is NetworkResult.Success -> _previewState.value = SalaryPreviewState.Ready(r.data)
                is NetworkResult.Error -> {
                    // A 409 response becomes a separate Conflict state carrying the server
                    // message, while any other code, for example 500, becomes a plain Error.
                    if (r.code == 409)
                        _previewState.value = SalaryPreviewState.Conflict(r.message)
                    else
                        _previewState.value = SalaryPreviewState.Error(r.message)
                }
                else -> {}
            }
        }
    }

    fun submitSalaryRequest(dto: SalarySubmitRequestDto) {
        viewModelScope.launch {
            when (val r = repository.submitSalaryRequest(dto)) {
                is NetworkResult.Success -> {
                    _snackbar.value = "Salary request submitted for admin approval."
                    // The preview returns to Idle only on success. After a failure it stays Ready,
                    // so the same data can be submitted again.
                    _previewState.value = SalaryPreviewState.Idle
                    load(true)
                }
                is NetworkResult.Error -> _snackbar.value = "Failed: ${r.message}"
                else -> {}
            }
        }
    }

    /**
     * Unlike submitSalaryRequest, this path never touches previewState.
     */
    fun createRequest(month: String, basicSalary: Double, note: String?) {
        viewModelScope.launch {
            when (val r = repository.createSalaryRequest(month, basicSalary, note)) {
                is NetworkResult.Success -> {
                    _snackbar.value = "Salary request submitted for admin approval."
                    load(true)
                }
                is NetworkResult.Error -> _snackbar.value = "Failed: ${r.message}"
                else -> {}
            }
        }
    }

    fun markAsPaid(salaryId: Long, paymentNote: String?) {
        viewModelScope.launch {
            when (val r = repository.empMarkSalaryAsPaid(salaryId, paymentNote)) {
                is NetworkResult.Success -> {
                    _snackbar.value = "Salary marked as paid."
                    load(true)
                }
                is NetworkResult.Error -> _snackbar.value = "Failed: ${r.message}"
                else -> {}
            }
        }
    }

    fun downloadSlip(salaryId: Long, fileName: String, context: Context, shareAfterSave: Boolean = false) {
        viewModelScope.launch {
            _downloadState.value = DownloadState.Downloading
            when (val r = repository.downloadSalarySlip(salaryId)) {
                is NetworkResult.Success -> {
                    try {
                        // getExternalFilesDir returns null when external storage is unavailable,
                        // so the app's internal files directory is used instead. mkdirs simply
                        // returns false when the directory already exists.
                        val dir = context.getExternalFilesDir("SalarySlips") ?: context.filesDir
                        dir.mkdirs()
                        val file = File(dir, fileName)
                        // FileOutputStream truncates an existing file of the same name, so a
                        // repeated download overwrites it. use closes the stream even if the write
                        // throws.
                        FileOutputStream(file).use { it.write(r.data.bytes()) }
                        // A shared slip goes straight back to Idle instead of Done, so nothing is
                        // left for clearDownload to reset.
                        if (shareAfterSave) {
                            // ── Share immediately, skip Done state ──
                            sharePdf(context, file)
                            _downloadState.value = DownloadState.Idle
                            _snackbar.value = "Salary slip ready to share."
                        } else {
                            _downloadState.value = DownloadState.Done(file)
                            _snackbar.value = "Saved to ${file.absolutePath}"
                        }
                    } catch (e: Exception) {
                        // Any exception from writing the file or starting the share lands here and
                        // resets the download state, so the UI never stays in Downloading.
                        _downloadState.value = DownloadState.Idle
                        _snackbar.value = "Save failed: ${e.message}"
                    }
                }
                is NetworkResult.Error -> {
                    _downloadState.value = DownloadState.Idle
                    _snackbar.value = "Download failed: ${r.message}"
                }
                else -> {}
            }
        }
    }

    /**
     * Each share downloads and writes the slip again rather than reusing a file saved earlier.
     */
    fun shareSlip(salaryId: Long, fileName: String, context: Context) {
        downloadSlip(salaryId, fileName, context, shareAfterSave = true)
    }

    private fun sharePdf(context: Context, file: File) {
        // The authority must match a FileProvider declared as the package name plus ".provider",
        // or getUriForFile throws, which is caught in downloadSlip.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
        context.startActivity(
            Intent(Intent.ACTION_SEND).apply {
                type = "application/pdf"
                putExtra(Intent.EXTRA_STREAM, uri)
                // NEW_TASK is needed because the given context may not be an Activity. The read
                // grant lets the chosen app open the content URI.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }.let { Intent.createChooser(it, "Share salary slip").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
        )
    }

    fun clearSnackbar()  { _snackbar.value = null }
    /**
     * Call this after the UI has handled a Done state, so the same file is not acted on twice.
     */
    fun clearDownload()  { _downloadState.value = DownloadState.Idle }
}
