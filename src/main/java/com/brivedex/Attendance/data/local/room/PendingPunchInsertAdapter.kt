/*
 * Stores one PendingPunchEntity as a new row of `pending_punches`. Room's EntityInsertAdapter
 * prepares the statement from createQuery and then calls bind for each entity it inserts.
 * createQuery lists 27 columns with one placeholder each, and bind fills placeholders 1 to 27 in
 * that same column order. Nullable fields become SQL NULL when absent, and booleans are stored as
 * 1 or 0. With OR ABORT, a constraint conflict fails the insert instead of replacing an existing
 * row.
 */
package com.brivedex.Attendance.data.local.room

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

/**
 * Has no state of its own, so one instance can be reused for any number of inserts.
 */
class PendingPunchInsertAdapter() : EntityInsertAdapter<PendingPunchEntity>() {
  // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new row id
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `pending_punches` (`id`,`userId`,`companyId`,`latitude`,`longitude`,`ip`,`address`,`timestamp`,`retryCount`,`clientPunchId`,`syncStatus`,`lastError`,`lastAttemptAt`,`nextAttemptAt`,`isOutsideOfficePunch`,`selfieBase64`,`selfieContentType`,`outsideOfficeReason`,`gpsAccuracyMeters`,`deviceInfo`,`wifiSsid`,`wifiBssid`,`officeValidationMode`,`selfieChallengeType`,`selfieChallengePassed`,`selfieChallengePassedAtUtc`,`selfieFaceConfidence`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * Placeholder n is filled from the field for the nth column in createQuery. Reordering either
   * list without the other puts values in the wrong columns. Most such mistakes raise no error,
   * because many neighbouring columns share a type.
   */
  protected override fun bind(statement: SQLiteStatement, entity: PendingPunchEntity) {
    // Only an id of exactly 0 is turned into NULL by the query. Any other value, such as 42, is
    // written as given.
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.userId)
    statement.bindText(3, entity.companyId)
    statement.bindDouble(4, entity.latitude)
    statement.bindDouble(5, entity.longitude)
    statement.bindText(6, entity.ip)
    statement.bindText(7, entity.address)
    statement.bindLong(8, entity.timestamp)
    // retryCount is an Int, and SQLite integers are bound through bindLong, so it is widened
    // first. For example, 3 is bound as 3L.
    statement.bindLong(9, entity.retryCount.toLong())
    // Each nullable field follows this pattern. For example, a clientPunchId of null binds NULL to
    // placeholder 10, while "abc" binds the text "abc".
    val _tmpClientPunchId: String? = entity.clientPunchId
    if (_tmpClientPunchId == null) {
      statement.bindNull(10)
    } else {
      statement.bindText(10, _tmpClientPunchId)
    }
    statement.bindText(11, entity.syncStatus)
    val _tmpLastError: String? = entity.lastError
    if (_tmpLastError == null) {
      statement.bindNull(12)
    } else {
      statement.bindText(12, _tmpLastError)
    }
    val _tmpLastAttemptAt: Long? = entity.lastAttemptAt
    if (_tmpLastAttemptAt == null) {
      statement.bindNull(13)
    } else {
      statement.bindLong(13, _tmpLastAttemptAt)
    }
    // nextAttemptAt is non-null, so it is always bound directly with no NULL branch.
    statement.bindLong(14, entity.nextAttemptAt)
    // Booleans are stored as integers. True binds 1 and false binds 0.
    val _tmp: Int = if (entity.isOutsideOfficePunch) 1 else 0
    statement.bindLong(15, _tmp.toLong())
    val _tmpSelfieBase64: String? = entity.selfieBase64
    if (_tmpSelfieBase64 == null) {
      statement.bindNull(16)
    } else {
      statement.bindText(16, _tmpSelfieBase64)
    }
    val _tmpSelfieContentType: String? = entity.selfieContentType
    if (_tmpSelfieContentType == null) {
      statement.bindNull(17)
    } else {
      statement.bindText(17, _tmpSelfieContentType)
    }
    val _tmpOutsideOfficeReason: String? = entity.outsideOfficeReason
    if (_tmpOutsideOfficeReason == null) {
      statement.bindNull(18)
    } else {
      statement.bindText(18, _tmpOutsideOfficeReason)
    }
    val _tmpGpsAccuracyMeters: Double? = entity.gpsAccuracyMeters
    if (_tmpGpsAccuracyMeters == null) {
      statement.bindNull(19)
    } else {
      statement.bindDouble(19, _tmpGpsAccuracyMeters)
    }
    val _tmpDeviceInfo: String? = entity.deviceInfo
    if (_tmpDeviceInfo == null) {
      statement.bindNull(20)
    } else {
      statement.bindText(20, _tmpDeviceInfo)
    }
    val _tmpWifiSsid: String? = entity.wifiSsid
    if (_tmpWifiSsid == null) {
      statement.bindNull(21)
    } else {
      statement.bindText(21, _tmpWifiSsid)
    }
    val _tmpWifiBssid: String? = entity.wifiBssid
    if (_tmpWifiBssid == null) {
      statement.bindNull(22)
    } else {
      statement.bindText(22, _tmpWifiBssid)
    }
    val _tmpOfficeValidationMode: String? = entity.officeValidationMode
    if (_tmpOfficeValidationMode == null) {
      statement.bindNull(23)
    } else {
      statement.bindText(23, _tmpOfficeValidationMode)
    }
    val _tmpSelfieChallengeType: String? = entity.selfieChallengeType
    if (_tmpSelfieChallengeType == null) {
      statement.bindNull(24)
    } else {
      statement.bindText(24, _tmpSelfieChallengeType)
    }
    // selfieChallengePassed uses the same 1/0 encoding as isOutsideOfficePunch.
    val _tmp_1: Int = if (entity.selfieChallengePassed) 1 else 0
    statement.bindLong(25, _tmp_1.toLong())
    val _tmpSelfieChallengePassedAtUtc: String? = entity.selfieChallengePassedAtUtc
    if (_tmpSelfieChallengePassedAtUtc == null) {
      statement.bindNull(26)
    } else {
      statement.bindText(26, _tmpSelfieChallengePassedAtUtc)
    }
    // This is the last placeholder, 27. A new column needs both a 28th name and `?` in createQuery
    // and a matching bind call here.
    val _tmpSelfieFaceConfidence: Double? = entity.selfieFaceConfidence
    if (_tmpSelfieFaceConfidence == null) {
      statement.bindNull(27)
    } else {
      statement.bindDouble(27, _tmpSelfieFaceConfidence)
    }
  }
}
