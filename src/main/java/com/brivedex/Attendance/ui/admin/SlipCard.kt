package com.brivedex.Attendance.ui.admin

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.brivedex.Attendance.data.model.SalaryAdminActionDto
import com.brivedex.Attendance.data.model.SalarySlipModel

/** One slip's card inside its list item's entry animation, with the callbacks it hands on. */
@Composable
internal fun SlipCard(slip: SalarySlipModel, vm: AdminSalaryViewModel,
                        context: Context,
                        downloadingId: Long?,
) {
        val fileName = buildSalaryFileName(slip)
        // The card shows progress only for the slip currently being downloaded.
        val downloading = downloadingId == slip.id
        // Remembered per view model so the card gets the same action callback across
        // recompositions.
        val onAction: (SalaryAdminActionDto) -> Unit = remember(vm) { vm::adminAction }
        // Keyed on slip so the note is always marked against this slip's id.
        val onMarkPaid: (String) -> Unit = remember(vm, slip) { { note -> vm.adminMarkPaid(listOf(slip.id), note) } }
        // Also keyed on fileName and context, so a changed name or context rebuilds the callback.
        val onDownload: () -> Unit = remember(vm, slip, fileName, context) {
            { vm.downloadSlip(slip.id, fileName, context) }
        }
        val onShare: () -> Unit = remember(vm, slip, fileName, context) {
            { vm.shareSlip(slip.id, fileName, context) }
        }
        AdminSalaryCard(slip, downloading, onAction, onMarkPaid, onDownload, onShare)
}
