package com.brivedex.Attendance.ui.kiosk

/**
 * Bound to this viewModel; calls dismissResult, like the other dialog dismiss actions.
 */
@Suppress("NOTHING_TO_INLINE", "KotlinRedundantDiagnosticSuppress")
internal inline fun DismissResultFromDialog12Action(viewModel: KioskViewModel): () -> Unit = viewModel::dismissResult
