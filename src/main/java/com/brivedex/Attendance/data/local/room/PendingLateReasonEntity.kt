package com.brivedex.Attendance.data.local.room

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Queue states for late-arrival reasons.
 *
 *  - [LATE_REASON_AWAITING_INPUT] -> waiting for the user to enter a reason.
 *  - [LATE_REASON_PENDING_SYNC] -> reason entered but not yet uploaded.
 */
const val LATE_REASON_AWAITING_INPUT = "AWAITING_INPUT"

const val LATE_REASON_PENDING_SYNC = "PENDING_SYNC"

/**
 * Status is plain text. Only the two constants above are queried, so any other value hides a row
 * from both status queries.
 */
@Entity(tableName = "pending_late_reasons")
data class PendingLateReasonEntity(
    @PrimaryKey
    val clientPunchId: String,
    val userId: String,
    val lateByMinutes: Int,
    /** Reason type, or null while still AWAITING_INPUT. */
    val reasonType: String? = null,
    val note: String? = null,
    val status: String = LATE_REASON_AWAITING_INPUT,
    val lastError: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
)
