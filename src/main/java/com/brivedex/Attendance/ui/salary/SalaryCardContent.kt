/*
 * Wraps SalaryCard for one slip and supplies it with five action objects. Each action forwards
 * this slip's id, or a file name built from the slip, to the view model.
 */
package com.brivedex.Attendance.ui.salary

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.brivedex.Attendance.data.model.SalarySlipModel

/** Card content for one slip inside its AnimatedVisibility; the callbacks are remembered per slip. */
@Composable
internal fun SalarySlipDetails(
    slip: SalarySlipModel,
    isDownloading: Boolean,
    vm: SalaryViewModel,
    context: Context,
) {
    // Each remember is keyed on exactly what its action captures, so a different slip, view model
    // or context builds a fresh action instead of reusing one bound to old values.
    SalaryCard(
        slip = slip,
        isDownloading = isDownloading,
        onRequestApproval = remember(vm, slip) { RequestApprovalCallback(vm, slip) },
        onLoadRejectedForEdit = remember(vm, slip) { LoadRejectedForEditAction(vm, slip) },
        onMarkAsPaid = remember(vm, slip) { MarkAsPaidCallback(vm, slip) },
        onDownload = remember(slip, vm, context) { DownloadSlipAction(slip, vm, context) },
        onShare = remember(slip, vm, context) { ShareSlipAction(slip, vm, context) },
    )
}
