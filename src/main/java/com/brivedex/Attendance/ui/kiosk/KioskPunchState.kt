/*
 * Models each stage of one kiosk punch as a sealed set of states. Every state except Idle carries
 * the employee involved.
 */
package com.brivedex.Attendance.ui.kiosk

import com.brivedex.Attendance.data.model.KioskEmployee

sealed interface KioskPunchState {
    object Idle : KioskPunchState
    data class Submitting(val employee: KioskEmployee) : KioskPunchState
    data class Success(
        val employee: KioskEmployee,
        val entryType: String,
        val time: String,
        val lateByMinutes: Int,
        val waitingForApproval: Boolean,
    ) : KioskPunchState
    /**
     * Holds the earlier entry, the minutes since it, and the type the next punch would record.
     */
    data class ConfirmRepeat(
        val employee: KioskEmployee,
        val existingType: String,
        val existingTime: String,
        val minutesAgo: Int,
        val nextType: String,
    ) : KioskPunchState
    /**
     * Holds two message texts and whether a retry is offered.
     */
    data class Failed(
        val employee: KioskEmployee,
        val messageBn: String,
        val messageEn: String,
        val canRetry: Boolean,
    ) : KioskPunchState
}
