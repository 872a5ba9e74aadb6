package com.brivedex.Attendance.ui.kiosk

/**
 * Bound to this viewModel; calls dismissResult. Every punch result dialog dismisses through it.
 */
@Suppress("NOTHING_TO_INLINE", "KotlinRedundantDiagnosticSuppress")
internal inline fun DismissResultAction(viewModel: KioskViewModel): () -> Unit = viewModel::dismissResult
