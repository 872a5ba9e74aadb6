/*
 * Shows a snackbar telling the user to choose work days and a schedule before continuing, and
 * suspends until the message is dismissed.
 */
package com.brivedex.Attendance.ui.admin

import androidx.compose.material3.SnackbarHostState

internal suspend fun showChooseWorkDaysMessage(snackbar: SnackbarHostState) {
    snackbar.showSnackbar("Choose work days and a schedule before continuing.")
}
