/*
 * Implements PendingLateReasonDao on a Room database, turning each call into SQL against the
 * pending_late_reasons table. Writes use two statement adapters: one inserts a row only when its
 * clientPunchId is not already stored, and the other rewrites every column of the row with that
 * id. Deletes use one-off prepared statements. Reads select one user's rows by status, oldest
 * createdAt first. The awaiting-input read is a Flow that re-runs when the table changes, while
 * the pending-sync list is read once per call.
 */
package com.brivedex.Attendance.data.local.room

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress(
    "NAME_SHADOWING", "UNNECESSARY_NOT_NULL_ASSERTION", "ktlint:standard:function-naming"
)
/**
 * Holds only the database handle, and each operation gets its connection through a Room helper for
 * that one call, so the instance keeps no per-query state between calls.
 */
class PendingLateReasonDao_Impl(
    private val db: RoomDatabase,
) : PendingLateReasonDao {

    /**
     * Binds the eight entity fields in the column order of the INSERT. Because of OR IGNORE,
     * inserting an existing clientPunchId leaves the stored row, including its status and note, as
     * it was.
     */
    private val insertAdapterOfPendingLateReasonEntity =
        object : EntityInsertAdapter<PendingLateReasonEntity>() {
            override fun createQuery(): String =
                "INSERT OR IGNORE INTO `pending_late_reasons` (`clientPunchId`,`userId`,`lateByMinutes`,`reasonType`,`note`,`status`,`lastError`,`createdAt`) VALUES (?,?,?,?,?,?,?,?)"

            override fun bind(statement: SQLiteStatement, entity: PendingLateReasonEntity) {
                statement.bindText(1, entity.clientPunchId)
                statement.bindText(2, entity.userId)
                // The Int is widened to Long for binding and narrowed back with toInt when rows
                // are read.
                statement.bindLong(3, entity.lateByMinutes.toLong())
                val _tmpReasonType = entity.reasonType
                // The three optional text columns are bound as SQL NULL when the field is null, so
                // a row that is still awaiting input stores no reason type rather than an empty
                // string.
                if (_tmpReasonType == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmpReasonType)
                }
                val _tmpNote = entity.note
                if (_tmpNote == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindText(5, _tmpNote)
                }
                statement.bindText(6, entity.status)
                val _tmpLastError = entity.lastError
                if (_tmpLastError == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindText(7, _tmpLastError)
                }
                statement.bindLong(8, entity.createdAt)
            }
        }

    /**
     * Rewrites all eight columns of the row whose clientPunchId matches. If no row matches, the
     * statement changes nothing.
     */
    private val updateAdapterOfPendingLateReasonEntity =
        object : EntityDeleteOrUpdateAdapter<PendingLateReasonEntity>() {
            override fun createQuery(): String =
                "UPDATE OR ABORT `pending_late_reasons` SET `clientPunchId` = ?,`userId` = ?,`lateByMinutes` = ?,`reasonType` = ?,`note` = ?,`status` = ?,`lastError` = ?,`createdAt` = ? WHERE `clientPunchId` = ?"

            override fun bind(statement: SQLiteStatement, entity: PendingLateReasonEntity) {
                statement.bindText(1, entity.clientPunchId)
                statement.bindText(2, entity.userId)
                statement.bindLong(3, entity.lateByMinutes.toLong())
                val _tmpReasonType = entity.reasonType
                if (_tmpReasonType == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmpReasonType)
                }
                val _tmpNote = entity.note
                if (_tmpNote == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindText(5, _tmpNote)
                }
                statement.bindText(6, entity.status)
                val _tmpLastError = entity.lastError
                if (_tmpLastError == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindText(7, _tmpLastError)
                }
                statement.bindLong(8, entity.createdAt)
                // Parameter 9 feeds the WHERE clause, so the id is bound twice: once as the new
                // value and once to find the row. The key therefore never changes through this
                // adapter.
                statement.bindText(9, entity.clientPunchId)
            }
        }

    /**
     * Runs as a write inside a transaction. A conflicting id is skipped by the database, not
     * reported, so a later status change must go through update.
     */
    override suspend fun insertIfAbsent(item: PendingLateReasonEntity): Unit =
        performSuspending(db, false, true) { _connection ->
            insertAdapterOfPendingLateReasonEntity.insert(_connection, item)
        }

    /**
     * The affected-row count from handle is not returned, so a caller cannot tell whether a
     * matching row existed.
     */
    override suspend fun update(item: PendingLateReasonEntity): Unit =
        performSuspending(db, false, true) { _connection ->
            updateAdapterOfPendingLateReasonEntity.handle(_connection, item)
        }

    /**
     * Emits the oldest AWAITING_INPUT row for the user, or null when there is none. The flow
     * watches the whole table, so a write to any row, even one for another user, re-runs the
     * query. For example, with rows created at 1000 and 2000 it emits the 1000 row, and after that
     * row is deleted it emits the 2000 row.
     */
    override fun observeAwaitingInput(userId: String): Flow<PendingLateReasonEntity?> {
        // The status literal must match LATE_REASON_AWAITING_INPUT for rows created with the
        // entity default to be found.
        val _sql =
            "SELECT * FROM pending_late_reasons WHERE userId = ? AND status = 'AWAITING_INPUT' ORDER BY createdAt ASC LIMIT 1"
        return createFlow(
            db, false, arrayOf("pending_late_reasons")
        ) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                var _argIndex = 1
                _stmt.bindText(_argIndex, userId)
                // Column positions are looked up by name on each run. A column missing from the
                // result throws here, before any value is read.
                val _columnIndexOfClientPunchId = getColumnIndexOrThrow(_stmt, "clientPunchId")
                val _columnIndexOfUserId = getColumnIndexOrThrow(_stmt, "userId")
                val _columnIndexOfLateByMinutes = getColumnIndexOrThrow(_stmt, "lateByMinutes")
                val _columnIndexOfReasonType = getColumnIndexOrThrow(_stmt, "reasonType")
                val _columnIndexOfNote = getColumnIndexOrThrow(_stmt, "note")
                val _columnIndexOfStatus = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfLastError = getColumnIndexOrThrow(_stmt, "lastError")
                val _columnIndexOfCreatedAt = getColumnIndexOrThrow(_stmt, "createdAt")
                // Steps at most once. LIMIT 1 caps the result anyway, and an empty result leaves
                // the value null.
                val _result: PendingLateReasonEntity?
                if (_stmt.step()) {
                    val _tmpClientPunchId: String
                    _tmpClientPunchId = _stmt.getText(_columnIndexOfClientPunchId)
                    val _tmpUserId: String
                    _tmpUserId = _stmt.getText(_columnIndexOfUserId)
                    val _tmpLateByMinutes: Int
                    // toInt keeps only the low 32 bits if a stored value exceeds the Int range.
                    _tmpLateByMinutes = _stmt.getLong(_columnIndexOfLateByMinutes).toInt()
                    val _tmpReasonType: String?
                    if (_stmt.isNull(_columnIndexOfReasonType)) {
                        _tmpReasonType = null
                    } else {
                        _tmpReasonType = _stmt.getText(_columnIndexOfReasonType)
                    }
                    val _tmpNote: String?
                    if (_stmt.isNull(_columnIndexOfNote)) {
                        _tmpNote = null
                    } else {
                        _tmpNote = _stmt.getText(_columnIndexOfNote)
                    }
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    val _tmpLastError: String?
                    if (_stmt.isNull(_columnIndexOfLastError)) {
                        _tmpLastError = null
                    } else {
                        _tmpLastError = _stmt.getText(_columnIndexOfLastError)
                    }
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    _result = PendingLateReasonEntity(
                        clientPunchId = _tmpClientPunchId,
                        userId = _tmpUserId,
                        lateByMinutes = _tmpLateByMinutes,
                        reasonType = _tmpReasonType,
                        note = _tmpNote,
                        status = _tmpStatus,
                        lastError = _tmpLastError,
                        createdAt = _tmpCreatedAt,
                    )
                } else {
                    _result = null
                }
                _result
            } finally {
                // Closing in finally releases the statement even when a column lookup or read
                // throws.
                _stmt.close()
            }
        }
    }

    /**
     * Reads once without a transaction and returns every PENDING_SYNC row for the user, oldest
     * first. It returns an empty list, never null, when nothing is queued.
     */
    override suspend fun getPendingSync(userId: String): List<PendingLateReasonEntity> {
        val _sql =
            "SELECT * FROM pending_late_reasons WHERE userId = ? AND status = 'PENDING_SYNC' ORDER BY createdAt ASC"
        return performSuspending(db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                var _argIndex = 1
                _stmt.bindText(_argIndex, userId)
                val _columnIndexOfClientPunchId = getColumnIndexOrThrow(_stmt, "clientPunchId")
                val _columnIndexOfUserId = getColumnIndexOrThrow(_stmt, "userId")
                val _columnIndexOfLateByMinutes = getColumnIndexOrThrow(_stmt, "lateByMinutes")
                val _columnIndexOfReasonType = getColumnIndexOrThrow(_stmt, "reasonType")
                val _columnIndexOfNote = getColumnIndexOrThrow(_stmt, "note")
                val _columnIndexOfStatus = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfLastError = getColumnIndexOrThrow(_stmt, "lastError")
                val _columnIndexOfCreatedAt = getColumnIndexOrThrow(_stmt, "createdAt")
                // Rows are appended in cursor order, so the list keeps the createdAt ascending
                // order from the query.
                val _result = mutableListOf<PendingLateReasonEntity>()
                while (_stmt.step()) {
                    val _item: PendingLateReasonEntity
                    val _tmpClientPunchId: String
                    _tmpClientPunchId = _stmt.getText(_columnIndexOfClientPunchId)
                    val _tmpUserId: String
                    _tmpUserId = _stmt.getText(_columnIndexOfUserId)
                    val _tmpLateByMinutes: Int
                    _tmpLateByMinutes = _stmt.getLong(_columnIndexOfLateByMinutes).toInt()
                    val _tmpReasonType: String?
                    if (_stmt.isNull(_columnIndexOfReasonType)) {
                        _tmpReasonType = null
                    } else {
                        _tmpReasonType = _stmt.getText(_columnIndexOfReasonType)
                    }
                    val _tmpNote: String?
                    if (_stmt.isNull(_columnIndexOfNote)) {
                        _tmpNote = null
                    } else {
                        _tmpNote = _stmt.getText(_columnIndexOfNote)
                    }
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    val _tmpLastError: String?
                    if (_stmt.isNull(_columnIndexOfLastError)) {
                        _tmpLastError = null
                    } else {
                        _tmpLastError = _stmt.getText(_columnIndexOfLastError)
                    }
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    _item = PendingLateReasonEntity(
                        clientPunchId = _tmpClientPunchId,
                        userId = _tmpUserId,
                        lateByMinutes = _tmpLateByMinutes,
                        reasonType = _tmpReasonType,
                        note = _tmpNote,
                        status = _tmpStatus,
                        lastError = _tmpLastError,
                        createdAt = _tmpCreatedAt,
                    )
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes the single row with this id. An unknown id deletes nothing and does not throw.
     */
    override suspend fun delete(clientPunchId: String) {
        val _sql = "DELETE FROM pending_late_reasons WHERE clientPunchId = ?"
        return performSuspending(db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                var _argIndex = 1
                _stmt.bindText(_argIndex, clientPunchId)
                // One step executes the DELETE. Its Boolean result is not needed, since a DELETE
                // yields no rows.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes the user's rows in both states, awaiting input and pending sync. A flow observing
     * this user then emits null.
     */
    override suspend fun clearForUser(userId: String) {
        val _sql = "DELETE FROM pending_late_reasons WHERE userId = ?"
        return performSuspending(db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                var _argIndex = 1
                _stmt.bindText(_argIndex, userId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Empties the table for every user and status. Each observing flow re-runs its query and emits
     * null.
     */
    override suspend fun clearAll() {
        val _sql = "DELETE FROM pending_late_reasons"
        return performSuspending(db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    companion object {
        /**
         * The list is empty because every column maps straight to String, Int or Long, so no type
         * converter classes are required.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
