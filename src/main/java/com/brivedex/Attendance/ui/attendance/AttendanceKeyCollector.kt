/*
 * Reacts to a month and token pair: an empty token sets an error state and stops; otherwise it
 * collects the repository's attendance flow for that month.
 */
package com.brivedex.Attendance.ui.attendance

import kotlinx.coroutines.flow.collectLatest

internal class AttendanceKeyCollector(
    private val viewModel: AttendanceViewModel
) {
    suspend operator fun invoke(pair: Pair<YearMonth, String>) {
        val (month, token) = pair
        val cacheKey = "${token}_${month.year}_${month.month}"

        if (token.isEmpty()) {
            viewModel._uiState.value =
                AttendanceUiState.Error("Session expired. Please login again.")
            return
        }

        // collectLatest cancels a handler that is still running when the flow emits again.
        viewModel.repository.getAttendanceFlow(token, month.year, month.month)
            .collectLatest(AttendanceListCollector(cacheKey, viewModel)::invoke)
    }
}
