/*
 * Defines the Room table "pending_punches", which queues attendance punches stored on the device,
 * along with the three status strings its syncStatus column takes.
 */
package com.brivedex.Attendance.data.local.room

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * This is the default value of syncStatus, so every newly built row starts in this state.
 */
const val STATUS_PENDING = "PENDING"

const val STATUS_SYNCING = "SYNCING"

const val STATUS_FAILED = "FAILED"

/**
 * Room assigns the id when it is left at 0. A row built with only the required fields starts
 * PENDING, with retryCount 0 and nextAttemptAt 0, and with timestamp taken from the clock when the
 * object is constructed.
 */
@Entity(tableName = "pending_punches")
data class PendingPunchEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val userId: String,
    val companyId: String,
    val latitude: Double,
    val longitude: Double,
    val ip: String,
    val address: String,
    val timestamp: Long = System.currentTimeMillis(),
    val retryCount: Int = 0,
    val clientPunchId: String? = null,
    // PENDING / SYNCING / FAILED
    val syncStatus: String = STATUS_PENDING,
    val lastError: String? = null,
    val lastAttemptAt: Long? = null,
    val nextAttemptAt: Long = 0L,
    val isOutsideOfficePunch: Boolean = false,
    val selfieBase64: String? = null,
    val selfieContentType: String? = null,
    val outsideOfficeReason: String? = null,
    val gpsAccuracyMeters: Double? = null,
    val deviceInfo: String? = null,
    val wifiSsid: String? = null,
    val wifiBssid: String? = null,
    val officeValidationMode: String? = null,
    val selfieChallengeType: String? = null,
    val selfieChallengePassed: Boolean = false,
    val selfieChallengePassedAtUtc: String? = null,
    val selfieFaceConfidence: Double? = null
)
