/*
 * Implements AttendanceDao on top of RoomDatabase. It binds entity fields and query arguments into
 * prepared SQLite statements and maps result columns back by name. Writes go through
 * performSuspending inside a write transaction. The read is wrapped by createFlow, so it re-runs
 * whenever attendance_cache changes. One insert adapter is built in init and reused for every
 * insert.
 */
package com.brivedex.Attendance.data.local.room

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class AttendanceDao_Impl(
  __db: RoomDatabase,
) : AttendanceDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfAttendanceCacheEntity: EntityInsertAdapter<AttendanceCacheEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfAttendanceCacheEntity = object : EntityInsertAdapter<AttendanceCacheEntity>() {
      // OR REPLACE implements the REPLACE conflict strategy: inserting an id that already exists
      // deletes the old row and writes the new one, so each id holds at most one cache row.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `attendance_cache` (`id`,`empId`,`year`,`month`,`recordsJson`,`lastUpdated`) VALUES (?,?,?,?,?,?)"

      // Positions are 1-based and must follow the column order in createQuery. Year and month are
      // widened to Long here and narrowed back with toInt on read.
      protected override fun bind(statement: SQLiteStatement, entity: AttendanceCacheEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.empId)
        statement.bindLong(3, entity.year.toLong())
        statement.bindLong(4, entity.month.toLong())
        statement.bindText(5, entity.recordsJson)
        statement.bindLong(6, entity.lastUpdated)
      }
    }
  }

  /**
   * The flags mean not read-only and run in a transaction, so the insert commits as a unit before
   * Flows that watch attendance_cache are re-run.
   */
  public override suspend fun insertCache(cacheEntity: AttendanceCacheEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAttendanceCacheEntity.insert(_connection, cacheEntity)
  }

  public override fun getAttendanceCache(id: String): Flow<AttendanceCacheEntity?> {
    val _sql: String = "SELECT * FROM attendance_cache WHERE id = ?"
    // The table list tells Room which table's changes re-run this block, so collectors receive a
    // fresh value after each insertCache or clearCache.
    return createFlow(__db, false, arrayOf("attendance_cache")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEmpId: Int = getColumnIndexOrThrow(_stmt, "empId")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfMonth: Int = getColumnIndexOrThrow(_stmt, "month")
        val _columnIndexOfRecordsJson: Int = getColumnIndexOrThrow(_stmt, "recordsJson")
        val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
        val _result: AttendanceCacheEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEmpId: String
          _tmpEmpId = _stmt.getText(_columnIndexOfEmpId)
          val _tmpYear: Int
          _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          val _tmpMonth: Int
          _tmpMonth = _stmt.getLong(_columnIndexOfMonth).toInt()
          val _tmpRecordsJson: String
          _tmpRecordsJson = _stmt.getText(_columnIndexOfRecordsJson)
          val _tmpLastUpdated: Long
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
          _result = AttendanceCacheEntity(_tmpId,_tmpEmpId,_tmpYear,_tmpMonth,_tmpRecordsJson,_tmpLastUpdated)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearCache(empId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM attendance_cache WHERE empId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, empId)
      // A single step runs the DELETE, which removes every cached month for that empId, not just
      // one id.
      _stmt.step()
    }
  }

  public companion object {
    /**
     * The list is empty because every entity field is String, Int or Long, and these map to SQLite
     * columns without a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
