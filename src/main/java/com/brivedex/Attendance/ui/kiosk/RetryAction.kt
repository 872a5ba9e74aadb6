/*
 * Turns KioskViewModel.retry into a bound no-argument callback for kiosk UI.
 */
package com.brivedex.Attendance.ui.kiosk

@Suppress("NOTHING_TO_INLINE", "KotlinRedundantDiagnosticSuppress")
internal inline fun RetryAction(viewModel: KioskViewModel): () -> Unit = viewModel::retry
