/*
 * Declares the Room database that holds the attendance cache and three pending queues: punches,
 * late reasons and live locations. It hands out one shared instance. The companion object owns
 * that instance, and also the migrations that carry an existing file from any version between 1
 * and 11 up to 12. Room chooses and runs these migrations in order when it opens the database.
 * Most migrations add columns or create tables in a form that can run again without error, and
 * they ignore failures of individual ALTER statements. Two of them empty the pending queues.
 */
package com.brivedex.Attendance.data.local.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * The version must equal the highest migration end, 12. No destructive fallback is configured, so
 * if a stored version has no registered path up to 12, Room fails to open the file instead of
 * recreating it.
 */
@Database(
    entities = [
        AttendanceCacheEntity::class,
        PendingPunchEntity::class,
        PendingLateReasonEntity::class,
        PendingLiveLocationEntity::class
    ],
    version = 12,
    exportSchema = false
)
abstract class AttendanceDatabase : RoomDatabase() {
    abstract fun attendanceDao(): AttendanceDao
    abstract fun pendingPunchDao(): PendingPunchDao
    abstract fun pendingLateReasonDao(): PendingLateReasonDao
    abstract fun pendingLiveLocationDao(): PendingLiveLocationDao

    companion object {
        /**
         * Volatile makes a fully built instance written under the lock visible to threads that
         * read INSTANCE without taking the lock.
         */
        @Volatile
        private var INSTANCE: AttendanceDatabase? = null

        /**
         * The column is NOT NULL, so SQLite requires a default to add it to existing rows. Old
         * cache rows therefore read back with lastUpdated 0.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Add lastUpdated column to attendance_cache
                try {
                    db.execSQL("ALTER TABLE attendance_cache ADD COLUMN lastUpdated INTEGER NOT NULL DEFAULT 0")
                } catch (e: Exception) {
                    // Column might already exist
                }
            }
        }

        /**
         * Room takes the migration that reaches furthest from the current version, so a version-1
         * file runs this one instead of 1→2 followed by 2→3. It must therefore do the work of
         * both.
         */
        private val MIGRATION_1_3 = object : Migration(1, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Add lastUpdated column to attendance_cache
                try {
                    db.execSQL("ALTER TABLE attendance_cache ADD COLUMN lastUpdated INTEGER NOT NULL DEFAULT 0")
                } catch (e: Exception) {
                    // Column might already exist
                }
                // This table definition duplicates MIGRATION_2_3. Room checks migrated tables
                // against the entities on open, so both copies have to keep matching
                // PendingPunchEntity.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS pending_punches (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        userId TEXT NOT NULL,
                        companyId TEXT NOT NULL,
                        latitude REAL NOT NULL,
                        longitude REAL NOT NULL,
                        ip TEXT NOT NULL,
                        address TEXT NOT NULL,
                        timestamp INTEGER NOT NULL,
                        retryCount INTEGER NOT NULL DEFAULT 0
                    )
                """.trimIndent())
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS pending_punches (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        userId TEXT NOT NULL,
                        companyId TEXT NOT NULL,
                        latitude REAL NOT NULL,
                        longitude REAL NOT NULL,
                        ip TEXT NOT NULL,
                        address TEXT NOT NULL,
                        timestamp INTEGER NOT NULL,
                        retryCount INTEGER NOT NULL DEFAULT 0
                    )
                """.trimIndent())
            }
        }

        /**
         * Each column is added in its own try, so one failing ALTER does not skip the rest. Every
         * new column is nullable or has a default, because SQLite cannot add a NOT NULL column
         * without one.
         */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    db.execSQL("ALTER TABLE pending_punches ADD COLUMN clientPunchId TEXT")
                } catch (e: Exception) {
                    // Column might already exist
                }
                try {
                    db.execSQL("ALTER TABLE pending_punches ADD COLUMN syncStatus TEXT NOT NULL DEFAULT 'PENDING'")
                } catch (e: Exception) {
                    // Column might already exist
                }
                try {
                    db.execSQL("ALTER TABLE pending_punches ADD COLUMN lastError TEXT")
                } catch (e: Exception) {
                    // Column might already exist
                }
                try {
                    db.execSQL("ALTER TABLE pending_punches ADD COLUMN lastAttemptAt INTEGER")
                } catch (e: Exception) {
                    // Column might already exist
                }
                try {
                    db.execSQL("ALTER TABLE pending_punches ADD COLUMN nextAttemptAt INTEGER NOT NULL DEFAULT 0")
                } catch (e: Exception) {
                    // Column might already exist
                }

                // Existing rows get a NULL clientPunchId. SQLite treats NULLs as distinct in a
                // unique index, so the index builds over any number of old rows. Two equal
                // non-null ids would make this unguarded statement throw and fail the migration.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_pending_punches_clientPunchId ON pending_punches(clientPunchId)")
            }
        }

        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // clientPunchId is the primary key, so there is at most one pending late reason
                // per punch id.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS pending_late_reasons (
                        clientPunchId TEXT NOT NULL PRIMARY KEY,
                        userId TEXT NOT NULL,
                        lateByMinutes INTEGER NOT NULL,
                        reasonType TEXT,
                        note TEXT,
                        status TEXT NOT NULL,
                        lastError TEXT,
                        createdAt INTEGER NOT NULL
                    )
                """.trimIndent())
            }
        }

        /**
         * isOutsideOfficePunch holds a boolean as INTEGER 0 or 1, and rows already queued get 0.
         * The other new columns are nullable, and each ALTER ignores its own failure.
         */
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    db.execSQL("ALTER TABLE pending_punches ADD COLUMN isOutsideOfficePunch INTEGER NOT NULL DEFAULT 0")
                } catch (e: Exception) {}
                try {
                    db.execSQL("ALTER TABLE pending_punches ADD COLUMN selfieBase64 TEXT")
                } catch (e: Exception) {}
                try {
                    db.execSQL("ALTER TABLE pending_punches ADD COLUMN selfieContentType TEXT")
                } catch (e: Exception) {}
                try {
                    db.execSQL("ALTER TABLE pending_punches ADD COLUMN outsideOfficeReason TEXT")
                } catch (e: Exception) {}
                try {
                    db.execSQL("ALTER TABLE pending_punches ADD COLUMN gpsAccuracyMeters REAL")
                } catch (e: Exception) {}
                try {
                    db.execSQL("ALTER TABLE pending_punches ADD COLUMN deviceInfo TEXT")
                } catch (e: Exception) {}
            }
        }

        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try { db.execSQL("ALTER TABLE pending_punches ADD COLUMN wifiSsid TEXT") } catch (e: Exception) {}
                try { db.execSQL("ALTER TABLE pending_punches ADD COLUMN wifiBssid TEXT") } catch (e: Exception) {}
                try { db.execSQL("ALTER TABLE pending_punches ADD COLUMN officeValidationMode TEXT") } catch (e: Exception) {}
            }
        }

        // Drops all queued punches and late reasons.
        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("DELETE FROM pending_punches")
                db.execSQL("DELETE FROM pending_late_reasons")
            }
        }

        /**
         * This step clears both queues again, so a file going from 7 to 12 runs the deletes twice
         * and its queues end up empty either way.
         */
        private val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("DELETE FROM pending_punches")
                db.execSQL("DELETE FROM pending_late_reasons")
            }
        }

        private val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The statements run one at a time, and each ignores its own failure.
                // selfieChallengePassed is the only NOT NULL column here, so it needs DEFAULT 0
                // for existing rows.
                for (stmt in listOf(
                    "ALTER TABLE pending_punches ADD COLUMN selfieChallengeType TEXT",
                    "ALTER TABLE pending_punches ADD COLUMN selfieChallengePassed INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE pending_punches ADD COLUMN selfieChallengePassedAtUtc TEXT",
                    "ALTER TABLE pending_punches ADD COLUMN selfieFaceConfidence REAL"
                )) {
                    try { db.execSQL(stmt) } catch (e: Exception) {}
                }
            }
        }

        // No-op migration: version bump only.
        private val MIGRATION_10_11 = object : Migration(10, 11) {
            // This step must still be registered. Without a path from 10 to 11, Room would find no
            // route from 10 to 12 and refuse to open a version-10 file.
            override fun migrate(db: SupportSQLiteDatabase) {
                // No schema change.
            }
        }

        private val MIGRATION_11_12 = object : Migration(11, 12) {
            // The table has its own retry fields (retryCount, syncStatus, lastError,
            // lastAttemptAt, nextAttemptAt), which mirror the pending_punches columns added in
            // MIGRATION_3_4.
            override fun migrate(db: SupportSQLiteDatabase) {
                // Offline queue for live location updates.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS pending_live_locations (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        activeAttendanceId INTEGER,
                        latitude REAL NOT NULL,
                        longitude REAL NOT NULL,
                        accuracyMeters REAL,
                        address TEXT,
                        capturedAtUtc TEXT NOT NULL,
                        createdAt INTEGER NOT NULL,
                        retryCount INTEGER NOT NULL DEFAULT 0,
                        syncStatus TEXT NOT NULL DEFAULT 'PENDING',
                        lastError TEXT,
                        lastAttemptAt INTEGER,
                        nextAttemptAt INTEGER NOT NULL DEFAULT 0
                    )
                """.trimIndent())
                // The index names follow Room's index_<table>_<columns> pattern. Room compares
                // them against the entity's declared indices when it opens the database, so
                // renaming either side breaks validation.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_pending_live_locations_activeAttendanceId_capturedAtUtc ON pending_live_locations(activeAttendanceId, capturedAtUtc)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_pending_live_locations_syncStatus_nextAttemptAt ON pending_live_locations(syncStatus, nextAttemptAt)")
            }
        }

        /**
         * Returns the single process-wide instance. The first call builds it while holding the
         * companion's lock, and later calls return INSTANCE without locking.
         */
        fun getDatabase(context: Context): AttendanceDatabase {
            // synchronized is inline, so the return inside the block returns from getDatabase
            // itself.
            return INSTANCE ?: synchronized(this) {
                // Another thread may have built it while this one waited for the lock.
                INSTANCE?.let { return it }
                // applicationContext keeps the long-lived database from holding on to whichever
                // Activity or Service called first.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AttendanceDatabase::class.java,
                    "attendance_database"
                )
                .addMigrations(
                    MIGRATION_1_2, MIGRATION_1_3,
                    MIGRATION_2_3, MIGRATION_3_4,
                    MIGRATION_4_5,
                    MIGRATION_5_6,
                    MIGRATION_6_7,
                    MIGRATION_7_8,
                    MIGRATION_8_9,
                    MIGRATION_9_10,
                    MIGRATION_10_11,
                    MIGRATION_11_12
                )
                .build()
                // The field is assigned only after build() finishes, so other threads never see a
                // partly configured database through INSTANCE.
                INSTANCE = instance
                instance
            }
        }
    }
}
