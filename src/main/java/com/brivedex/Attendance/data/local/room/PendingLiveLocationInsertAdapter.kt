/*
 * Binds a PendingLiveLocationEntity to an INSERT for the pending_live_locations table, putting
 * each field at the parameter position that matches the column list in createQuery. Nullable
 * fields bind SQL NULL when absent, and retryCount is widened to Long.
 */
package com.brivedex.Attendance.data.local.room

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

class PendingLiveLocationInsertAdapter : EntityInsertAdapter<PendingLiveLocationEntity>() {
    /**
     * nullif(?, 0) turns an id of 0, the entity default, into NULL so that SQLite assigns a new
     * rowid. A nonzero id is inserted as given, and OR ABORT fails the statement if that id
     * already exists.
     */
    override fun createQuery(): String = "INSERT OR ABORT INTO `pending_live_locations` (`id`,`activeAttendanceId`,`latitude`,`longitude`,`accuracyMeters`,`address`,`capturedAtUtc`,`createdAt`,`retryCount`,`syncStatus`,`lastError`,`lastAttemptAt`,`nextAttemptAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)"

    override fun bind(
        statement: SQLiteStatement,
        entity: PendingLiveLocationEntity,
    ) {
        // Parameter indexes start at 1 and must stay in step with the column order above, or
        // values are written into the wrong columns.
        statement.bindLong(1, entity.id)
        val _tmpActiveAttendanceId = entity.activeAttendanceId
        if (_tmpActiveAttendanceId == null) {
            statement.bindNull(2)
        } else {
            statement.bindLong(2, _tmpActiveAttendanceId)
        }
        statement.bindDouble(3, entity.latitude)
        statement.bindDouble(4, entity.longitude)
        val _tmpAccuracyMeters = entity.accuracyMeters
        if (_tmpAccuracyMeters == null) {
            statement.bindNull(5)
        } else {
            statement.bindDouble(5, _tmpAccuracyMeters)
        }
        val _tmpAddress = entity.address
        if (_tmpAddress == null) {
            statement.bindNull(6)
        } else {
            statement.bindText(6, _tmpAddress)
        }
        statement.bindText(7, entity.capturedAtUtc)
        statement.bindLong(8, entity.createdAt)
        statement.bindLong(9, entity.retryCount.toLong())
        statement.bindText(10, entity.syncStatus)
        val _tmpLastError = entity.lastError
        if (_tmpLastError == null) {
            statement.bindNull(11)
        } else {
            statement.bindText(11, _tmpLastError)
        }
        val _tmpLastAttemptAt = entity.lastAttemptAt
        if (_tmpLastAttemptAt == null) {
            statement.bindNull(12)
        } else {
            statement.bindLong(12, _tmpLastAttemptAt)
        }
        statement.bindLong(13, entity.nextAttemptAt)
    }
}
