/*
 * Keeps captured live-location points in pending_live_locations until they are sent, using Room's
 * connection API. A sender claims a batch: getReady finds due rows in PENDING or RETRYING,
 * markSyncing moves them to SYNCING, and claimReady runs the DAO's default claim inside one
 * transaction. After a send, rows are deleted by id or set to RETRYING with a new nextAttemptAt.
 * resetInterrupted returns SYNCING rows with an attempt older than a cutoff to PENDING.
 */
package com.brivedex.Attendance.data.local.room

import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Implements PendingLiveLocationDao with hand-written SQL. Its only state is the database and one
 * insert adapter, which is made once in init and reused by every insert.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class PendingLiveLocationDao_Impl(
  __db: RoomDatabase,
) : PendingLiveLocationDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPendingLiveLocationEntity: PendingLiveLocationInsertAdapter
  init {
    this.__db = __db
    this.__insertAdapterOfPendingLiveLocationEntity = PendingLiveLocationInsertAdapter()
  }

  /**
   * Returns the new row id.
   */
  public override suspend fun insert(point: PendingLiveLocationEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPendingLiveLocationEntity.insertAndReturnId(_connection, point)
  }

  /**
   * Wraps the DAO's own default method, so the read and the mark share one transaction.
   */
  public override suspend fun claimReady(now: Long, limit: Int): List<PendingLiveLocationEntity> = performInTransactionSuspending(__db) {
    // If the wrapped call throws, the transaction is rolled back, so rows marked inside it keep
    // their earlier status instead of staying half-claimed.
    super.claimReady(now, limit)
  }

  public override suspend fun getReady(now: Long, limit: Int): List<PendingLiveLocationEntity> {
    // Due rows come oldest nextAttemptAt first, and createdAt breaks ties. With now = 120, rows
    // due at 50 and 100 come back as 50 then 100, and a row due at 130 is left out. In SQLite a
    // negative limit means no upper bound.
    val _sql: String = "SELECT * FROM pending_live_locations WHERE syncStatus IN ('PENDING', 'RETRYING') AND nextAttemptAt <= ? ORDER BY nextAttemptAt ASC, createdAt ASC LIMIT ?"
    // The flags open a read-only connection, and the read is not wrapped in a transaction of its
    // own.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, now)
        _stmt.bindLong(2, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfActiveAttendanceId: Int = getColumnIndexOrThrow(_stmt, "activeAttendanceId")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfAccuracyMeters: Int = getColumnIndexOrThrow(_stmt, "accuracyMeters")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfCapturedAtUtc: Int = getColumnIndexOrThrow(_stmt, "capturedAtUtc")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfLastAttemptAt: Int = getColumnIndexOrThrow(_stmt, "lastAttemptAt")
        val _columnIndexOfNextAttemptAt: Int = getColumnIndexOrThrow(_stmt, "nextAttemptAt")
        val _result: MutableList<PendingLiveLocationEntity> = mutableListOf()
        // Nullable columns are checked with isNull before they are read, so SQL NULL becomes
        // Kotlin null rather than 0.
        while (_stmt.step()) {
          _result.add(PendingLiveLocationEntity(
            id = _stmt.getLong(_columnIndexOfId),
            activeAttendanceId = if (_stmt.isNull(_columnIndexOfActiveAttendanceId)) null else _stmt.getLong(_columnIndexOfActiveAttendanceId),
            latitude = _stmt.getDouble(_columnIndexOfLatitude),
            longitude = _stmt.getDouble(_columnIndexOfLongitude),
            accuracyMeters = if (_stmt.isNull(_columnIndexOfAccuracyMeters)) null else _stmt.getDouble(_columnIndexOfAccuracyMeters),
            address = if (_stmt.isNull(_columnIndexOfAddress)) null else _stmt.getText(_columnIndexOfAddress),
            capturedAtUtc = _stmt.getText(_columnIndexOfCapturedAtUtc),
            createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
            retryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt(),
            syncStatus = _stmt.getText(_columnIndexOfSyncStatus),
            lastError = if (_stmt.isNull(_columnIndexOfLastError)) null else _stmt.getText(_columnIndexOfLastError),
            lastAttemptAt = if (_stmt.isNull(_columnIndexOfLastAttemptAt)) null else _stmt.getLong(_columnIndexOfLastAttemptAt),
            nextAttemptAt = _stmt.getLong(_columnIndexOfNextAttemptAt),
          ))
        }
        _result
      } finally {
        // Runs even when getColumnIndexOrThrow throws on a missing column.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the number of rows marked.
   */
  public override suspend fun markSyncing(ids: List<Long>, now: Long): Int = performSuspending(__db, false, true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    // now is bound at index 1 and the ids follow it. For example, ids [7, 9] give IN (?,?), with 7
    // at index 2 and 9 at index 3. Rows already SYNCING, or in any other status, are neither
    // changed nor counted.
    _stringBuilder.append("UPDATE pending_live_locations SET syncStatus = 'SYNCING', lastAttemptAt = ? WHERE id IN (")
    // An empty id list gives IN (), which SQLite accepts and which matches no row.
    appendPlaceholders(_stringBuilder, ids.size)
    _stringBuilder.append(") AND syncStatus IN ('PENDING', 'RETRYING')")
    _connection.prepare(_stringBuilder.toString()).use { _stmt ->
      _stmt.bindLong(1, now)
      var _argIndex: Int = 2
      for (_item in ids) {
        _stmt.bindLong(_argIndex, _item)
        _argIndex++
      }
      _stmt.step()
    }
    // This is read on the same connection after the statement has stepped, so it counts the rows
    // this UPDATE changed. A result below ids.size means some ids were missing or not claimable.
    getTotalChangedRows(_connection)
  }

  /**
   * Deletes the listed rows whatever their status; unknown ids are ignored.
   */
  public override suspend fun deleteByIds(ids: List<Long>): Unit = performSuspending(__db, false, true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM pending_live_locations WHERE id IN (")
    appendPlaceholders(_stringBuilder, ids.size)
    _stringBuilder.append(")")
    _connection.prepare(_stringBuilder.toString()).use { _stmt ->
      var _argIndex: Int = 1
      for (_item in ids) {
        _stmt.bindLong(_argIndex, _item)
        _argIndex++
      }
      _stmt.step()
    }
  }

  public override suspend fun markRetry(ids: List<Long>, retryCount: Int, lastError: String?, nextAttemptAt: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    // Every listed row gets the same retryCount, lastError and nextAttemptAt. No status filter
    // applies, so a row in any status becomes RETRYING.
    _stringBuilder.append("UPDATE pending_live_locations SET syncStatus = 'RETRYING', retryCount = ?, lastError = ?, nextAttemptAt = ? WHERE id IN (")
    appendPlaceholders(_stringBuilder, ids.size)
    _stringBuilder.append(")")
    _connection.prepare(_stringBuilder.toString()).use { _stmt ->
      _stmt.bindLong(1, retryCount.toLong())
      if (lastError == null) {
        _stmt.bindNull(2)
      } else {
        _stmt.bindText(2, lastError)
      }
      _stmt.bindLong(3, nextAttemptAt)
      // The three SET values take indexes 1 to 3, so the ids start at 4.
      var _argIndex: Int = 4
      for (_item in ids) {
        _stmt.bindLong(_argIndex, _item)
        _argIndex++
      }
      _stmt.step()
    }
  }

  public override suspend fun resetInterrupted(staleBefore: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE pending_live_locations SET syncStatus = 'PENDING', nextAttemptAt = 0, lastError = null WHERE syncStatus = 'SYNCING' AND lastAttemptAt IS NOT NULL AND lastAttemptAt < ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindLong(1, staleBefore)
      _stmt.step()
    }
  }

  /**
   * Empties the whole table, with no filter.
   */
  public override suspend fun clearAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM pending_live_locations"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public companion object {
    /**
     * Tells Room this DAO needs no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
