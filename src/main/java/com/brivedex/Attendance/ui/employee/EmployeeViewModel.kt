/*
 * Holds the employee screens' state in StateFlows and runs every repository call inside
 * viewModelScope. The read calls (loadEmployees, loadBranches, loadSchedules and
 * loadEmployeeDetail) write their results into their own flows. The write calls first set uiState
 * to Loading, then to Success or Error with the message from the server, and most of them start a
 * fresh employee list load afterwards. Create and update also apply a photo change once the record
 * is saved, and report a photo failure separately through their callback. All operations share
 * uiState, so whichever call writes last decides what the UI sees until resetUiState runs.
 */
package com.brivedex.Attendance.ui.employee

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivedex.Attendance.data.model.BranchOption
import com.brivedex.Attendance.data.model.CreateAccountRequest
import com.brivedex.Attendance.data.model.CreateEmployeeRequest
import com.brivedex.Attendance.data.model.EmployeeDetail
import com.brivedex.Attendance.data.model.EmployeeItem
import com.brivedex.Attendance.data.model.ScheduleOption
import com.brivedex.Attendance.data.model.UpdateEmployeeRequest
import com.brivedex.Attendance.data.remote.NetworkResult
import com.brivedex.Attendance.data.repository.EmployeeRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

/**
 * Every network call goes through repository and comes back as a NetworkResult. Any variant other
 * than Success or Error is ignored throughout.
 */
class EmployeeViewModel(
    private val repository:EmployeeRepository
):ViewModel() {
    /**
     * Starts Idle. A Success or Error value stays here until the next operation overwrites it or
     * resetUiState is called.
     */
    private val _uiState=MutableStateFlow<EmployeeUiState>(EmployeeUiState.Idle)
    val uiState:StateFlow<EmployeeUiState> = _uiState
    /**
     * Replaced as a whole on each successful load. A failed load keeps the previous list, which is
     * empty before the first success.
     */
    private val _employees=MutableStateFlow<List<EmployeeItem>>(emptyList())
    val employees:StateFlow<List<EmployeeItem>> =_employees

    private val _branches = MutableStateFlow<List<BranchOption>>(emptyList())
    val branches: StateFlow<List<BranchOption>> = _branches

    private val _schedules = MutableStateFlow<List<ScheduleOption>>(emptyList())
    val schedules: StateFlow<List<ScheduleOption>> = _schedules

    private val _selectedEmployee = MutableStateFlow<EmployeeDetail?>(null)
    val selectedEmployee: StateFlow<EmployeeDetail?> = _selectedEmployee

    /**
     * True only while loadAll waits for its three loads.
     */
    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing

    /* ---------------- LOAD EMPLOYEES ---------------- */

    fun loadEmployees(): Job {

        // Returns the Job so loadAll can wait on it. This call never sets Loading, but a failure
        // still writes Error into the shared uiState.
        return viewModelScope.launch {

            when(val result = repository.getEmployees()){

                is NetworkResult.Success -> {

                    _employees.value=result.data

                }

                is NetworkResult.Error -> {

                    _uiState.value=
                        EmployeeUiState.Error(result.message)

                }

                else->{}

            }

        }

    }

    /* ---------------- LOAD BRANCHES + SCHEDULES ---------------- */

    fun loadBranches(): Job {
        return viewModelScope.launch {
            // A failure leaves the previous branch list in place and shows no error. loadSchedules
            // below works the same way.
            when (val result = repository.getBranches()) {
                is NetworkResult.Success -> _branches.value = result.data
                else -> {}
            }
        }
    }

    fun loadSchedules(): Job {
        return viewModelScope.launch {
            when (val result = repository.getSchedules()) {
                is NetworkResult.Success -> _schedules.value = result.data
                else -> {}
            }
        }
    }

    /**
     * Starts loading the employee list, branches and schedules. Branch and
     * schedule failures are ignored; only an employee list failure is reported.
     */
    fun loadAll() {
        viewModelScope.launch {
            _isRefreshing.value = true
            // Each load is already running in viewModelScope when joinAll is reached, so the three
            // run at the same time. joinAll only waits, which means isRefreshing turns false after
            // the slowest of them finishes.
            joinAll(loadEmployees(), loadBranches(), loadSchedules())
            _isRefreshing.value = false
        }
    }

    /* ---------------- LOAD DETAILS ---------------- */

    fun loadEmployeeDetail(id: Long) {
        viewModelScope.launch {
            // If the fetch fails, selectedEmployee keeps whatever it held before, which may be a
            // different employee.
            _uiState.value = EmployeeUiState.Loading
            when (val result = repository.getEmployeeDetail(id)) {
                is NetworkResult.Success -> {
                    _selectedEmployee.value = result.data
                    _uiState.value = EmployeeUiState.Idle
                }
                is NetworkResult.Error -> {
                    _uiState.value = EmployeeUiState.Error(result.message)
                }
                else -> {}
            }
        }
    }

    /* ---------------- PROFILE WRITES ---------------- */

    /**
     * Creates the employee, then applies [photo] if the response carries an
     * employee id. [onSuccess] fires with the photo error message, or null;
     * a photo failure is reported without failing the creation itself.
     */
    fun createEmployee(
        request: CreateEmployeeRequest,
        photo: EmployeePhotoChange = EmployeePhotoChange.Unchanged,
        onSuccess: (photoError: String?) -> Unit
    ) {
        viewModelScope.launch {
            _uiState.value = EmployeeUiState.Loading
            when (val result = repository.createEmployee(request)) {
                is NetworkResult.Success -> {
                    // The create response may carry no id. In that case the photo step is skipped
                    // and photoError is null.
                    val id = result.data.employeeId
                    val photoError = if (id != null) {
                        // This call suspends until the photo upload or delete finishes, so the
                        // Success state and the onSuccess callback both come after it.
                        applyPhotoChange(id, photo)
                    } else {
                        null
                    }
                    _uiState.value = EmployeeUiState.Success(result.data.message)
                    // The list reload is launched but not awaited, so onSuccess runs before the
                    // refreshed list arrives.
                    loadEmployees()
                    onSuccess(photoError)
                }
                is NetworkResult.Error ->
                    _uiState.value = EmployeeUiState.Error(result.message)
                else -> {}
            }
        }
    }

    fun updateEmployee(
        request: UpdateEmployeeRequest,
        photo: EmployeePhotoChange = EmployeePhotoChange.Unchanged,
        onSuccess: (photoError: String?) -> Unit
    ) {
        viewModelScope.launch {
            _uiState.value = EmployeeUiState.Loading
            when (val result = repository.updateEmployee(request)) {
                is NetworkResult.Success -> {
                    // An update always knows its id from the request, so the photo change is
                    // always attempted here. With Unchanged, the step returns null without calling
                    // the repository.
                    val photoError = applyPhotoChange(request.employeeId, photo)
                    _uiState.value = EmployeeUiState.Success(result.data.message)
                    loadEmployees()
                    onSuccess(photoError)
                }
                is NetworkResult.Error ->
                    _uiState.value = EmployeeUiState.Error(result.message)
                else -> {}
            }
        }
    }

    /**
     * Soft deactivate/activate.
     */
    fun setActive(employeeId: Long, isActive: Boolean) {
        viewModelScope.launch {
            _uiState.value = EmployeeUiState.Loading
            when (val result = repository.setEmployeeActive(employeeId, isActive)) {
                is NetworkResult.Success -> {
                    _uiState.value = EmployeeUiState.Success(result.data.message)
                    loadEmployees()
                    // Only the employee list is reloaded, so the cached detail is patched by hand,
                    // and only when it is the same employee. For example, if the detail for id 7
                    // is showing, setActive(7, false) sets its isActive to false, while
                    // setActive(9, false) leaves it untouched.
                    _selectedEmployee.value?.let {
                        if (it.employeeId == employeeId) {
                            _selectedEmployee.value = it.copy(isActive = isActive)
                        }
                    }
                }
                is NetworkResult.Error ->
                    _uiState.value = EmployeeUiState.Error(result.message)
                else -> {}
            }
        }
    }

    /**
     * Toggles live location tracking.
     */
    fun setLiveTracking(employeeId: Long, isEnabled: Boolean) {
        viewModelScope.launch {
            _uiState.value = EmployeeUiState.Loading
            when (val result = repository.setEmployeeLiveTracking(employeeId, isEnabled)) {
                is NetworkResult.Success -> {
                    _uiState.value = EmployeeUiState.Success(result.data.message)
                    loadEmployees()
                    // Same guard as in setActive: the detail is patched only when it shows the
                    // employee that was changed.
                    _selectedEmployee.value?.let {
                        if (it.employeeId == employeeId) {
                            // The switch is kept in the detail's liveTrackingEnabled field, so the
                            // local copy matches the value that was just sent.
                            _selectedEmployee.value = it.copy(liveTrackingEnabled = isEnabled)
                        }
                    }
                }
                is NetworkResult.Error ->
                    _uiState.value = EmployeeUiState.Error(result.message)
                else -> {}
            }
        }
    }

    /* Creates an attendance login account. */
    fun createAccount(request: CreateAccountRequest, onSuccess: () -> Unit) {
        viewModelScope.launch {
            _uiState.value = EmployeeUiState.Loading
            when (val result = repository.createAccount(request)) {
                is NetworkResult.Success -> {
                    // Unlike the other writes, this one does not reload the employee list or touch
                    // selectedEmployee.
                    _uiState.value = EmployeeUiState.Success(result.data.message)
                    onSuccess()
                }
                is NetworkResult.Error ->
                    _uiState.value = EmployeeUiState.Error(result.message)
                else -> {}
            }
        }
    }

    /* Resets the password of the employee's existing account. */
    fun resetPassword(employeeId: Long, onSuccess: () -> Unit) {
        viewModelScope.launch {
            _uiState.value = EmployeeUiState.Loading
            when (val result = repository.resetPassword(employeeId)) {
                is NetworkResult.Success -> {
                    _uiState.value = EmployeeUiState.Success(result.data.message)
                    onSuccess()
                }
                is NetworkResult.Error ->
                    _uiState.value = EmployeeUiState.Error(result.message)
                else -> {}
            }
        }
    }

    /* Permanently deletes the employee and clears the selection. */
    fun permanentDelete(employeeId: Long, onSuccess: () -> Unit) {
        viewModelScope.launch {
            _uiState.value = EmployeeUiState.Loading
            when (val result = repository.permanentDeleteEmployee(employeeId)) {
                is NetworkResult.Success -> {
                    // Clears the selection whatever employee it held, without checking it against
                    // employeeId.
                    _selectedEmployee.value = null
                    _uiState.value = EmployeeUiState.Success(result.data.message)
                    loadEmployees()
                    onSuccess()
                }
                is NetworkResult.Error ->
                    _uiState.value = EmployeeUiState.Error(result.message)
                else -> {}
            }
        }
    }

    /* ---------------- HELPERS ---------------- */

    /**
     * Applies an [EmployeePhotoChange] after the employee exists on the backend.
     * Returns an error message for the photo step only, or null.
     */
    private suspend fun applyPhotoChange(
        employeeId: Long,
        photo: EmployeePhotoChange
    ): String? = when (photo) {
        is EmployeePhotoChange.Unchanged -> null
        is EmployeePhotoChange.Remove -> {
            // A failed delete is turned into a message that says the employee itself was saved.
            // For example, a server message "timeout" becomes "Employee saved, but the photo was
            // not: timeout". Success returns null.
            val result = repository.deletePhoto(employeeId)
            if (result is NetworkResult.Error) "Employee saved, but the photo was not: ${result.message}" else null
        }
        is EmployeePhotoChange.Replace -> {
            // Sends the already encoded JPEG bytes from the Replace change. A failure gets the
            // same prefix as a failed delete.
            val result = repository.uploadPhoto(employeeId, photo.jpegBytes)
            if (result is NetworkResult.Error) "Employee saved, but the photo was not: ${result.message}" else null
        }
    }

    /**
     * The UI calls this after showing a Success or Error, so that the same state is not handled
     * twice.
     */
    fun resetUiState(){
        _uiState.value=EmployeeUiState.Idle
    }

    /**
     * Empties the detail state. The next loadEmployeeDetail fills it again.
     */
    fun clearSelectedEmployee(){
        _selectedEmployee.value=null
    }
}
