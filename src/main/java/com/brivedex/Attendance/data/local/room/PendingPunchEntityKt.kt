@file:JvmName("PendingPunchEntityKt")

package com.brivedex.Attendance.data.local.room

/**
 * Stored verbatim in syncStatus; rows already saved keep the old string.
 */
const val STATUS_PENDING = "PENDING"

const val STATUS_SYNCING = "SYNCING"

const val STATUS_FAILED = "FAILED"
