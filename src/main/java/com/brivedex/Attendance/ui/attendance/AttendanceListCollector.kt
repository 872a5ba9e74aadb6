package com.brivedex.Attendance.ui.attendance

import android.util.Log
import com.brivedex.Attendance.data.model.AttendanceGroupModel

internal class AttendanceListCollector(
    private val cacheKey: String,
    private val viewModel: AttendanceViewModel
) {
    suspend operator fun invoke(list: List<AttendanceGroupModel>?) {
        Log.d("AttendanceVM", "Flow emitted for $cacheKey: records=${list?.size}")
        // Read before the set changes, so it shows whether this key had been seen before this
        // emission.
        val alreadyAutoLoaded = viewModel.hasAutoLoaded.contains(cacheKey)

        viewModel._uiState.value = when {
            // A null list counts as not yet loaded, so it shows as loading rather than empty.
            list == null -> AttendanceUiState.Loading
            list.isEmpty() -> AttendanceUiState.Empty
            else -> AttendanceUiState.Success(list)
        }

        // First emission for this key: remember it and fetch from the network once.
        if (!alreadyAutoLoaded) {
            viewModel.hasAutoLoaded.add(cacheKey)
            // Evict the oldest key once more months than allowed are tracked
            if (viewModel.hasAutoLoaded.size > viewModel.MAX_CACHED_MONTHS) {
                // Drops whichever key first() returns once the count passes MAX_CACHED_MONTHS;
                // that key auto-loads again on a later emission.
                viewModel.hasAutoLoaded.remove(viewModel.hasAutoLoaded.first())
            }
            viewModel.loadAttendance(false)
        }
    }
}
