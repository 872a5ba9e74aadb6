/*
 * Keeps each user's offline punches in pending_punches and reads them back for sending, using
 * Room's connection API. A sender claims one punch at a time: getNextReady finds the due PENDING
 * row, markSyncing moves it to SYNCING only while it is still PENDING, and claimNext runs the
 * DAO's default claim in one transaction. After the send, the row is deleted, rewritten through
 * the update adapter, or returned to PENDING by retryFailed or resetInterrupted. Every SELECT *
 * maps its rows through readAll, and the two flows re-run their query when pending_punches
 * changes.
 */
package com.brivedex.Attendance.data.local.room

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Holds only the database and two adapters; both adapters are made once in init and reused by
 * every insert and update.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class PendingPunchDao_Impl(
  __db: RoomDatabase,
) : PendingPunchDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPendingPunchEntity: PendingPunchInsertAdapter

  private val __updateAdapterOfPendingPunchEntity: PendingPunchUpdateAdapter
  init {
    this.__db = __db
    this.__insertAdapterOfPendingPunchEntity = PendingPunchInsertAdapter()
    this.__updateAdapterOfPendingPunchEntity = PendingPunchUpdateAdapter()
  }

  /**
   * Returns the new row id.
   */
  public override suspend fun insert(punch: PendingPunchEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPendingPunchEntity.insertAndReturnId(_connection, punch)
  }

  /**
   * Writes the whole entity back through the update adapter in a write transaction. The repository
   * passes a copy of a row it read earlier, so the id is kept.
   */
  public override suspend fun update(punch: PendingPunchEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfPendingPunchEntity.handle(_connection, punch)
  }

  /**
   * Wraps the DAO's own default method, so the read and the mark share one transaction.
   */
  public override suspend fun claimNext(userId: String, now: Long): PendingPunchEntity? = performInTransactionSuspending(__db) {
    // A throw from the wrapped call rolls the transaction back, so a claim that fails midway
    // leaves no punch marked SYNCING.
    super.claimNext(userId, now)
  }

  public override suspend fun getAll(userId: String): List<PendingPunchEntity> {
    // Returns every row of the user in every status, including SYNCING and FAILED, oldest
    // timestamp first.
    val _sql: String = "SELECT * FROM pending_punches WHERE userId = ? ORDER BY timestamp ASC"
    // Read-only, and not wrapped in a transaction of its own.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        readAll(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun count(userId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM pending_punches WHERE userId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        // COUNT(*) yields one row even for a user with no punches, so such a user gets 0 from
        // getLong. The else branch covers a statement that yields no row.
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Re-runs whenever pending_punches changes.
   */
  public override fun countFlow(userId: String): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM pending_punches WHERE userId = ?"
    // The query runs on subscription and again after each change to pending_punches. Invalidation
    // is per table, so changes to other users' rows also trigger a run, though each run counts
    // only this user's rows.
    return createFlow(__db, false, arrayOf("pending_punches")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getNextReady(userId: String, now: Long): PendingPunchEntity? {
    // Only PENDING rows are picked, and only when nextAttemptAt <= now: oldest nextAttemptAt
    // first, then oldest timestamp. With now = 1000 and two PENDING rows both due at 0, captured
    // at 500 and 300, the row captured at 300 is returned. A row due at 1200 is skipped.
    val _sql: String = "SELECT * FROM pending_punches WHERE userId = ? AND syncStatus = 'PENDING' AND nextAttemptAt <= ? ORDER BY nextAttemptAt ASC, timestamp ASC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        _stmt.bindLong(2, now)
        // LIMIT 1 leaves at most one row for readAll, so firstOrNull gives null when nothing is
        // due.
        readAll(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the number of rows marked: 1 when the row was still PENDING, else 0.
   */
  public override suspend fun markSyncing(id: Long, now: Long): Int {
    // The status check in WHERE means that once a row has been marked, a later call for the same
    // id finds it SYNCING and gets 0.
    val _sql: String = "UPDATE pending_punches SET syncStatus = 'SYNCING', lastAttemptAt = ? WHERE id = ? AND syncStatus = 'PENDING'"
    return performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindLong(1, now)
        _stmt.bindLong(2, id)
        _stmt.step()
      }
      // This is read on the same connection after the statement has stepped and closed, so it
      // reports the rows this UPDATE changed.
      getTotalChangedRows(_connection)
    }
  }

  public override suspend fun retryFailed(userId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE pending_punches SET syncStatus = 'PENDING', nextAttemptAt = 0 WHERE userId = ? AND syncStatus IN ('SYNCING', 'FAILED')"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, userId)
      _stmt.step()
    }
  }

  public override suspend fun resetInterrupted(userId: String, staleBefore: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE pending_punches SET syncStatus = 'PENDING', nextAttemptAt = 0 WHERE userId = ? AND syncStatus = 'SYNCING' AND (lastAttemptAt IS NULL OR lastAttemptAt < ?)"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, userId)
      _stmt.bindLong(2, staleBefore)
      _stmt.step()
    }
  }

  public override suspend fun deleteById(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM pending_punches WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindLong(1, id)
      _stmt.step()
    }
  }

  public override suspend fun clearForUser(userId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM pending_punches WHERE userId = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, userId)
      _stmt.step()
    }
  }

  public override suspend fun clearAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM pending_punches"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public override fun getAllFlow(userId: String): Flow<List<PendingPunchEntity>> {
    val _sql: String = "SELECT * FROM pending_punches WHERE userId = ? ORDER BY timestamp ASC"
    // Runs the same query as getAll on subscription and after each change to pending_punches. Each
    // run emits the user's full list, ordered by timestamp.
    return createFlow(__db, false, arrayOf("pending_punches")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        readAll(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Maps every row of a SELECT * by column name, so the column order of the table does not matter.
   */
  private fun readAll(_stmt: SQLiteStatement): List<PendingPunchEntity> {
    // Each column position is looked up by name once, before stepping. A missing column throws,
    // and the caller's finally block still closes the statement.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
    val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
    val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
    val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
    val _columnIndexOfIp: Int = getColumnIndexOrThrow(_stmt, "ip")
    val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
    val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
    val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
    val _columnIndexOfClientPunchId: Int = getColumnIndexOrThrow(_stmt, "clientPunchId")
    val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
    val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
    val _columnIndexOfLastAttemptAt: Int = getColumnIndexOrThrow(_stmt, "lastAttemptAt")
    val _columnIndexOfNextAttemptAt: Int = getColumnIndexOrThrow(_stmt, "nextAttemptAt")
    val _columnIndexOfIsOutsideOfficePunch: Int = getColumnIndexOrThrow(_stmt, "isOutsideOfficePunch")
    val _columnIndexOfSelfieBase64: Int = getColumnIndexOrThrow(_stmt, "selfieBase64")
    val _columnIndexOfSelfieContentType: Int = getColumnIndexOrThrow(_stmt, "selfieContentType")
    val _columnIndexOfOutsideOfficeReason: Int = getColumnIndexOrThrow(_stmt, "outsideOfficeReason")
    val _columnIndexOfGpsAccuracyMeters: Int = getColumnIndexOrThrow(_stmt, "gpsAccuracyMeters")
    val _columnIndexOfDeviceInfo: Int = getColumnIndexOrThrow(_stmt, "deviceInfo")
    val _columnIndexOfWifiSsid: Int = getColumnIndexOrThrow(_stmt, "wifiSsid")
    val _columnIndexOfWifiBssid: Int = getColumnIndexOrThrow(_stmt, "wifiBssid")
    val _columnIndexOfOfficeValidationMode: Int = getColumnIndexOrThrow(_stmt, "officeValidationMode")
    val _columnIndexOfSelfieChallengeType: Int = getColumnIndexOrThrow(_stmt, "selfieChallengeType")
    val _columnIndexOfSelfieChallengePassed: Int = getColumnIndexOrThrow(_stmt, "selfieChallengePassed")
    val _columnIndexOfSelfieChallengePassedAtUtc: Int = getColumnIndexOrThrow(_stmt, "selfieChallengePassedAtUtc")
    val _columnIndexOfSelfieFaceConfidence: Int = getColumnIndexOrThrow(_stmt, "selfieFaceConfidence")
    val _result: MutableList<PendingPunchEntity> = mutableListOf()
    // Steps the statement, already bound by the caller, until no rows remain; a query with no rows
    // gives an empty list.
    while (_stmt.step()) {
      // Nullable columns read back as null where SQL NULL was bound; booleans are stored as 0/1.
      _result.add(PendingPunchEntity(
        id = _stmt.getLong(_columnIndexOfId),
        userId = _stmt.getText(_columnIndexOfUserId),
        companyId = _stmt.getText(_columnIndexOfCompanyId),
        latitude = _stmt.getDouble(_columnIndexOfLatitude),
        longitude = _stmt.getDouble(_columnIndexOfLongitude),
        ip = _stmt.getText(_columnIndexOfIp),
        address = _stmt.getText(_columnIndexOfAddress),
        timestamp = _stmt.getLong(_columnIndexOfTimestamp),
        retryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt(),
        clientPunchId = if (_stmt.isNull(_columnIndexOfClientPunchId)) null else _stmt.getText(_columnIndexOfClientPunchId),
        syncStatus = _stmt.getText(_columnIndexOfSyncStatus),
        lastError = if (_stmt.isNull(_columnIndexOfLastError)) null else _stmt.getText(_columnIndexOfLastError),
        lastAttemptAt = if (_stmt.isNull(_columnIndexOfLastAttemptAt)) null else _stmt.getLong(_columnIndexOfLastAttemptAt),
        nextAttemptAt = _stmt.getLong(_columnIndexOfNextAttemptAt),
        isOutsideOfficePunch = _stmt.getLong(_columnIndexOfIsOutsideOfficePunch).toInt() != 0,
        selfieBase64 = if (_stmt.isNull(_columnIndexOfSelfieBase64)) null else _stmt.getText(_columnIndexOfSelfieBase64),
        selfieContentType = if (_stmt.isNull(_columnIndexOfSelfieContentType)) null else _stmt.getText(_columnIndexOfSelfieContentType),
        outsideOfficeReason = if (_stmt.isNull(_columnIndexOfOutsideOfficeReason)) null else _stmt.getText(_columnIndexOfOutsideOfficeReason),
        gpsAccuracyMeters = if (_stmt.isNull(_columnIndexOfGpsAccuracyMeters)) null else _stmt.getDouble(_columnIndexOfGpsAccuracyMeters),
        deviceInfo = if (_stmt.isNull(_columnIndexOfDeviceInfo)) null else _stmt.getText(_columnIndexOfDeviceInfo),
        wifiSsid = if (_stmt.isNull(_columnIndexOfWifiSsid)) null else _stmt.getText(_columnIndexOfWifiSsid),
        wifiBssid = if (_stmt.isNull(_columnIndexOfWifiBssid)) null else _stmt.getText(_columnIndexOfWifiBssid),
        officeValidationMode = if (_stmt.isNull(_columnIndexOfOfficeValidationMode)) null else _stmt.getText(_columnIndexOfOfficeValidationMode),
        selfieChallengeType = if (_stmt.isNull(_columnIndexOfSelfieChallengeType)) null else _stmt.getText(_columnIndexOfSelfieChallengeType),
        selfieChallengePassed = _stmt.getLong(_columnIndexOfSelfieChallengePassed).toInt() != 0,
        selfieChallengePassedAtUtc = if (_stmt.isNull(_columnIndexOfSelfieChallengePassedAtUtc)) null else _stmt.getText(_columnIndexOfSelfieChallengePassedAtUtc),
        selfieFaceConfidence = if (_stmt.isNull(_columnIndexOfSelfieFaceConfidence)) null else _stmt.getDouble(_columnIndexOfSelfieFaceConfidence),
      ))
    }
    // The statement is left open here; each caller closes it in its own finally block.
    return _result
  }

  public companion object {
    /**
     * Tells Room this DAO needs no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
