/*
 * Room implementation of AttendanceDatabase. It creates the four tables attendance_cache,
 * pending_punches, pending_late_reasons and pending_live_locations, checks that the schema on disk
 * matches the entity definitions, and hands out one lazily built DAO for each table group. Room
 * drives the open delegate: createAllTables builds a fresh file, the migrate hooks run around
 * upgrades, onValidateSchema compares expected and actual table info, and onOpen starts the
 * invalidation tracker. The same four table names appear in createAllTables, dropAllTables,
 * onValidateSchema, the tracker and clearAllTables, so a table change must be made in all of them
 * together.
 */
package com.brivedex.Attendance.data.local.room

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class AttendanceDatabase_Impl : AttendanceDatabase() {
  /**
   * Built on the first call to attendanceDao() and reused after that. Kotlin's default lazy is
   * synchronized, so two threads calling at the same time still share one instance. The other
   * three DAO fields follow the same pattern.
   */
  private val _attendanceDao: Lazy<AttendanceDao> = lazy {
    AttendanceDao_Impl(this)
  }

  private val _pendingPunchDao: Lazy<PendingPunchDao> = lazy {
    PendingPunchDao_Impl(this)
  }

  private val _pendingLateReasonDao: Lazy<PendingLateReasonDao> = lazy {
    PendingLateReasonDao_Impl(this)
  }

  private val _pendingLiveLocationDao: Lazy<PendingLiveLocationDao> = lazy {
    PendingLiveLocationDao_Impl(this)
  }

  /**
   * Version 12 is the schema version Room compares with the file's user version to decide whether
   * migrations run. The first hash is the same string that createAllTables writes into
   * room_master_table. Room compares the stored value on open, so it can detect a schema that
   * changed without a version bump.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(12,
        "45f316d0323960bfc956a9132c55231c", "e62b2008c42e231976ebe20a495c2a8b") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Keyed by a free text id rather than by empId, year and month. A cached month's records
        // live in one TEXT column, recordsJson, so SQL cannot query them row by row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `attendance_cache` (`id` TEXT NOT NULL, `empId` TEXT NOT NULL, `year` INTEGER NOT NULL, `month` INTEGER NOT NULL, `recordsJson` TEXT NOT NULL, `lastUpdated` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // AUTOINCREMENT stops SQLite from reusing the id of a deleted punch. Boolean fields such
        // as isOutsideOfficePunch and selfieChallengePassed are stored as INTEGER NOT NULL.
        // retryCount, lastAttemptAt and nextAttemptAt hold the retry schedule, and only
        // nextAttemptAt must be present.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pending_punches` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL, `companyId` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `ip` TEXT NOT NULL, `address` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `retryCount` INTEGER NOT NULL, `clientPunchId` TEXT, `syncStatus` TEXT NOT NULL, `lastError` TEXT, `lastAttemptAt` INTEGER, `nextAttemptAt` INTEGER NOT NULL, `isOutsideOfficePunch` INTEGER NOT NULL, `selfieBase64` TEXT, `selfieContentType` TEXT, `outsideOfficeReason` TEXT, `gpsAccuracyMeters` REAL, `deviceInfo` TEXT, `wifiSsid` TEXT, `wifiBssid` TEXT, `officeValidationMode` TEXT, `selfieChallengeType` TEXT, `selfieChallengePassed` INTEGER NOT NULL, `selfieChallengePassedAtUtc` TEXT, `selfieFaceConfidence` REAL)")
        // The unique index rejects a second row with the same clientPunchId. SQLite treats NULLs
        // as distinct in a unique index, so any number of rows may have a null clientPunchId.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_pending_punches_clientPunchId` ON `pending_punches` (`clientPunchId`)")
        // The primary key is clientPunchId, so there is at most one late reason per punch.
        // PendingLateReasonDao.insertIfAbsent depends on this key to ignore repeat inserts.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pending_late_reasons` (`clientPunchId` TEXT NOT NULL, `userId` TEXT NOT NULL, `lateByMinutes` INTEGER NOT NULL, `reasonType` TEXT, `note` TEXT, `status` TEXT NOT NULL, `lastError` TEXT, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`clientPunchId`))")
        // activeAttendanceId is nullable, so a location can be stored before it is tied to an
        // attendance record. capturedAtUtc is TEXT, so ordering by it compares strings rather than
        // numbers.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pending_live_locations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `activeAttendanceId` INTEGER, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `accuracyMeters` REAL, `address` TEXT, `capturedAtUtc` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `retryCount` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL, `lastError` TEXT, `lastAttemptAt` INTEGER, `nextAttemptAt` INTEGER NOT NULL)")
        // Column order matters: the index helps queries that filter on activeAttendanceId and then
        // order or range over capturedAtUtc, but not queries on capturedAtUtc alone.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_pending_live_locations_activeAttendanceId_capturedAtUtc` ON `pending_live_locations` (`activeAttendanceId`, `capturedAtUtc`)")
        // Supports picking due rows, that is, filtering on syncStatus and then comparing
        // nextAttemptAt.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_pending_live_locations_syncStatus_nextAttemptAt` ON `pending_live_locations` (`syncStatus`, `nextAttemptAt`)")
        // room_master_table keeps a single row under a fixed id. INSERT OR REPLACE overwrites that
        // row on every run instead of adding another, so it always holds the hash passed to the
        // delegate.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '45f316d0323960bfc956a9132c55231c')")
      }

      // Drops only the four entity tables and leaves room_master_table in place. Room calls this
      // when it falls back to a destructive migration and then recreates the tables with
      // createAllTables.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `attendance_cache`")
        connection.execSQL("DROP TABLE IF EXISTS `pending_punches`")
        connection.execSQL("DROP TABLE IF EXISTS `pending_late_reasons`")
        connection.execSQL("DROP TABLE IF EXISTS `pending_live_locations`")
      }

      // No seed rows are inserted when the file is first created.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Without this call the tracker never learns of writes. Flow-returning queries such as
      // observeAwaitingInput would then emit once and never again.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration step.
      public override fun onPreMigrate(connection: SQLiteConnection): Unit =
          dropFtsSyncTriggers(connection)

      // No extra work after migrations; validation happens separately in onValidateSchema.
      public override fun onPostMigrate(connection: SQLiteConnection): Unit = Unit

      // For each table it builds the expected TableInfo and reads the actual one from the
      // connection, then compares them. The first mismatch returns false with an Expected and
      // Found dump, and the later tables are not checked. Each Column takes the name, the declared
      // type, the not-null flag, the primary key position, the default value and its origin. For
      // example, id with position 1 is the first and only key column, and 0 means the column is
      // not part of the key.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsAttendanceCache: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAttendanceCache.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceCache.put("empId", TableInfo.Column("empId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceCache.put("year", TableInfo.Column("year", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceCache.put("month", TableInfo.Column("month", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceCache.put("recordsJson", TableInfo.Column("recordsJson", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttendanceCache.put("lastUpdated", TableInfo.Column("lastUpdated", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // attendance_cache declares no foreign keys and no indices, so the expected sets stay
        // empty.
        val _foreignKeysAttendanceCache: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAttendanceCache: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAttendanceCache: TableInfo = TableInfo("attendance_cache", _columnsAttendanceCache,
            _foreignKeysAttendanceCache, _indicesAttendanceCache)
        val _existingAttendanceCache: TableInfo = read(connection, "attendance_cache")
        if (!_infoAttendanceCache.equals(_existingAttendanceCache)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |attendance_cache(com.brivedex.Attendance.data.local.room.AttendanceCacheEntity).
              | Expected:
              |${_infoAttendanceCache}
              | Found:
              |${_existingAttendanceCache}
              """.trimMargin())
        }
        val _columnsPendingPunches: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPendingPunches.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPunches.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPunches.put("companyId", TableInfo.Column("companyId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPunches.put("latitude", TableInfo.Column("latitude", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPunches.put("longitude", TableInfo.Column("longitude", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPunches.put("ip", TableInfo.Column("ip", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPunches.put("address", TableInfo.Column("address", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPunches.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPunches.put("retryCount", TableInfo.Column("retryCount", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // false here matches the nullable `clientPunchId TEXT` in the CREATE statement. The flag
        // must agree with the SQL, or validation fails.
        _columnsPendingPunches.put("clientPunchId", TableInfo.Column("clientPunchId", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPunches.put("syncStatus", TableInfo.Column("syncStatus", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPunches.put("lastError", TableInfo.Column("lastError", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPunches.put("lastAttemptAt", TableInfo.Column("lastAttemptAt", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPunches.put("nextAttemptAt", TableInfo.Column("nextAttemptAt", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        // A boolean field validates as INTEGER with not-null true, matching how the CREATE
        // statement stores it.
        _columnsPendingPunches.put("isOutsideOfficePunch", TableInfo.Column("isOutsideOfficePunch",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPunches.put("selfieBase64", TableInfo.Column("selfieBase64", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPunches.put("selfieContentType", TableInfo.Column("selfieContentType", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPunches.put("outsideOfficeReason", TableInfo.Column("outsideOfficeReason",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPunches.put("gpsAccuracyMeters", TableInfo.Column("gpsAccuracyMeters", "REAL",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPunches.put("deviceInfo", TableInfo.Column("deviceInfo", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPunches.put("wifiSsid", TableInfo.Column("wifiSsid", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPunches.put("wifiBssid", TableInfo.Column("wifiBssid", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPunches.put("officeValidationMode", TableInfo.Column("officeValidationMode",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPunches.put("selfieChallengeType", TableInfo.Column("selfieChallengeType",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPunches.put("selfieChallengePassed", TableInfo.Column("selfieChallengePassed",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPunches.put("selfieChallengePassedAtUtc",
            TableInfo.Column("selfieChallengePassedAtUtc", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingPunches.put("selfieFaceConfidence", TableInfo.Column("selfieFaceConfidence",
            "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPendingPunches: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPendingPunches: MutableSet<TableInfo.Index> = mutableSetOf()
        // The expected index must match the created one in name, uniqueness, column list and ASC
        // order. Any difference makes pending_punches fail validation.
        _indicesPendingPunches.add(TableInfo.Index("index_pending_punches_clientPunchId", true,
            listOf("clientPunchId"), listOf("ASC")))
        val _infoPendingPunches: TableInfo = TableInfo("pending_punches", _columnsPendingPunches,
            _foreignKeysPendingPunches, _indicesPendingPunches)
        val _existingPendingPunches: TableInfo = read(connection, "pending_punches")
        if (!_infoPendingPunches.equals(_existingPendingPunches)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |pending_punches(com.brivedex.Attendance.data.local.room.PendingPunchEntity).
              | Expected:
              |${_infoPendingPunches}
              | Found:
              |${_existingPendingPunches}
              """.trimMargin())
        }
        val _columnsPendingLateReasons: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Position 1 makes clientPunchId the sole primary key column, matching PRIMARY
        // KEY(`clientPunchId`) in the CREATE statement.
        _columnsPendingLateReasons.put("clientPunchId", TableInfo.Column("clientPunchId", "TEXT",
            true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingLateReasons.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingLateReasons.put("lateByMinutes", TableInfo.Column("lateByMinutes", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingLateReasons.put("reasonType", TableInfo.Column("reasonType", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingLateReasons.put("note", TableInfo.Column("note", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingLateReasons.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingLateReasons.put("lastError", TableInfo.Column("lastError", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingLateReasons.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPendingLateReasons: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPendingLateReasons: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPendingLateReasons: TableInfo = TableInfo("pending_late_reasons",
            _columnsPendingLateReasons, _foreignKeysPendingLateReasons, _indicesPendingLateReasons)
        val _existingPendingLateReasons: TableInfo = read(connection, "pending_late_reasons")
        if (!_infoPendingLateReasons.equals(_existingPendingLateReasons)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |pending_late_reasons(com.brivedex.Attendance.data.local.room.PendingLateReasonEntity).
              | Expected:
              |${_infoPendingLateReasons}
              | Found:
              |${_existingPendingLateReasons}
              """.trimMargin())
        }
        val _columnsPendingLiveLocations: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPendingLiveLocations.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingLiveLocations.put("activeAttendanceId",
            TableInfo.Column("activeAttendanceId", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingLiveLocations.put("latitude", TableInfo.Column("latitude", "REAL", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingLiveLocations.put("longitude", TableInfo.Column("longitude", "REAL", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingLiveLocations.put("accuracyMeters", TableInfo.Column("accuracyMeters", "REAL",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingLiveLocations.put("address", TableInfo.Column("address", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingLiveLocations.put("capturedAtUtc", TableInfo.Column("capturedAtUtc", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingLiveLocations.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingLiveLocations.put("retryCount", TableInfo.Column("retryCount", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingLiveLocations.put("syncStatus", TableInfo.Column("syncStatus", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingLiveLocations.put("lastError", TableInfo.Column("lastError", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingLiveLocations.put("lastAttemptAt", TableInfo.Column("lastAttemptAt", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingLiveLocations.put("nextAttemptAt", TableInfo.Column("nextAttemptAt", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPendingLiveLocations: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPendingLiveLocations: MutableSet<TableInfo.Index> = mutableSetOf()
        // Both composite indices are non-unique. The column lists must keep the same order as in
        // their CREATE INDEX statements, for example activeAttendanceId before capturedAtUtc.
        _indicesPendingLiveLocations.add(TableInfo.Index("index_pending_live_locations_activeAttendanceId_capturedAtUtc",
            false, listOf("activeAttendanceId", "capturedAtUtc"), listOf("ASC", "ASC")))
        _indicesPendingLiveLocations.add(TableInfo.Index("index_pending_live_locations_syncStatus_nextAttemptAt",
            false, listOf("syncStatus", "nextAttemptAt"), listOf("ASC", "ASC")))
        val _infoPendingLiveLocations: TableInfo = TableInfo("pending_live_locations",
            _columnsPendingLiveLocations, _foreignKeysPendingLiveLocations,
            _indicesPendingLiveLocations)
        val _existingPendingLiveLocations: TableInfo = read(connection, "pending_live_locations")
        if (!_infoPendingLiveLocations.equals(_existingPendingLiveLocations)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |pending_live_locations(com.brivedex.Attendance.data.local.room.PendingLiveLocationEntity).
              | Expected:
              |${_infoPendingLiveLocations}
              | Found:
              |${_existingPendingLiveLocations}
              """.trimMargin())
        }
        // Reached only when all four tables matched.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * The shadow-table and view maps stay empty because no FTS tables or views are declared. Only
   * the four listed tables can trigger change notifications to observers.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "attendance_cache",
        "pending_punches", "pending_late_reasons", "pending_live_locations")
  }

  /**
   * The first argument, false, tells Room that no table has foreign keys, so it skips foreign-key
   * handling while it deletes rows from all four tables.
   */
  public override fun clearAllTables() {
    super.performClear(false, "attendance_cache", "pending_punches", "pending_late_reasons",
        "pending_live_locations")
  }

  /**
   * Each DAO reports the type converter classes its queries need. Room uses this map to check the
   * converters supplied when the database is built.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(AttendanceDao::class, AttendanceDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PendingPunchDao::class, PendingPunchDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PendingLateReasonDao::class,
        PendingLateReasonDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PendingLiveLocationDao::class,
        PendingLiveLocationDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs, so the set is always empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * No auto-migrations are defined, so any version upgrade must come from migrations registered
   * elsewhere or from the destructive fallback.
   */
  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the same DAO instance on every call.
   */
  public override fun attendanceDao(): AttendanceDao = _attendanceDao.value

  public override fun pendingPunchDao(): PendingPunchDao = _pendingPunchDao.value

  public override fun pendingLateReasonDao(): PendingLateReasonDao = _pendingLateReasonDao.value

  public override fun pendingLiveLocationDao(): PendingLiveLocationDao = _pendingLiveLocationDao.value
}
