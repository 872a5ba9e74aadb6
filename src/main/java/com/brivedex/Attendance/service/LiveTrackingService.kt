/*
 * Runs a foreground location service that writes each fix to the local queue and then tries to
 * send the whole queue. onCreate posts the ongoing notice, promotes the service to the foreground
 * and registers the listener. Each fix is handled by record on an IO coroutine, and onDestroy
 * unregisters the listener and cancels that work. Callers run and end it through the companion's
 * start and stop.
 */
package com.brivedex.Attendance.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.brivedex.Attendance.R
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.local.room.AttendanceDatabase
import com.brivedex.Attendance.data.local.room.PendingLiveLocationEntity
import com.brivedex.Attendance.data.remote.RetrofitClient
import com.brivedex.Attendance.data.repository.AttendanceRepository
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Foreground location service of live tracking. Each fix is queued in pending_live_locations, and
 * the queue goes to the server in batches through PendingLiveLocationSyncer. When the server
 * refuses points for good (tracking off, or not clocked in), the service stops itself.
 */
class LiveTrackingService : Service() {

    /**
     * SupervisorJob keeps one failed insert or sync from cancelling the scope for later fixes; IO
     * suits the Room and network calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val locationManager by lazy { getSystemService(LocationManager::class.java)!! }
    private val database by lazy { AttendanceDatabase.getDatabase(this) }
    /**
     * First read inside record's coroutine, so it is built on an IO thread. RetrofitClient is set
     * up with the preferences before apiService is read.
     */
    private val repository by lazy {
        RetrofitClient.init(PreferenceManager(this))
        // Only location batches are sent from here, so no punch sync is ever asked for.
        AttendanceRepository(RetrofitClient.apiService, database.attendanceDao(), database.pendingPunchDao(), database.pendingLateReasonDao()) {}
    }
    /**
     * Fixes arrive on the main looper given to requestLocationUpdates, and record moves the work
     * off it.
     */
    private val listener = LocationListener { location -> record(location) }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Live tracking", NotificationManager.IMPORTANCE_LOW)
        )
        val open = PendingIntent.getActivity(
            this,
            0,
            Intent().setClassName(this, "com.brivedex.Attendance.MainActivity"),
            PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle("Live tracking is on")
            .setContentText("Your location is shared while you are clocked in.")
            .setOngoing(true)
            .setContentIntent(open)
            .build()
        // A service started with startForegroundService must call startForeground soon after, or
        // the system stops the app. The location type matches a location foreground service.
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        // GPS needs the precise grant; with approximate location only, the network provider is used.
        val provider = if (LiveTrackingPermissionGate.requirements(this).preciseLocationGranted) {
            LocationManager.GPS_PROVIDER
        } else {
            LocationManager.NETWORK_PROVIDER
        }
        try {
            // Without any location grant this call throws SecurityException, and the service then
            // stops at once.
            locationManager.requestLocationUpdates(provider, INTERVAL_MS, MIN_DISTANCE_METERS, listener, Looper.getMainLooper())
        } catch (_: SecurityException) {
            stopSelf()
        }
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, which runs onCreate
     * again.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        // Removing updates first stops new fixes before the scope is cancelled. A fix still being
        // saved or sent is cancelled along with the scope.
        locationManager.removeUpdates(listener)
        scope.cancel()
        super.onDestroy()
    }

    private fun record(location: Location) {
        scope.launch {
            // Each fix is stored before any send, with no attendance id or address. Accuracy is
            // kept only when the fix has one. The fix time, in epoch milliseconds, becomes
            // ISO-8601 UTC text: 0 becomes 1970-01-01T00:00:00Z.
            database.pendingLiveLocationDao().insert(
                PendingLiveLocationEntity(
                    activeAttendanceId = null,
                    latitude = location.latitude,
                    longitude = location.longitude,
                    accuracyMeters = location.accuracy.toDouble().takeIf { location.hasAccuracy() },
                    address = null,
                    capturedAtUtc = Instant.ofEpochMilli(location.time).toString()
                )
            )
            // Every fix triggers a sync of the whole queue, so points left unsent earlier go out
            // with the next fix.
            val result = PendingLiveLocationSyncer.sync(repository, database.pendingLiveLocationDao())
            // Only a Stopped result ends the service; any other result keeps it running.
            if (result is PendingLiveLocationSyncer.SyncResult.Stopped) stopSelf()
        }
    }

    companion object {
        private const val CHANNEL_ID = "live_tracking"
        private const val NOTIFICATION_ID = 7300
        // The server's default policy: a point every 5 minutes, or after 50 m of movement.
        private const val INTERVAL_MS = 300_000L
        private const val MIN_DISTANCE_METERS = 50f

        /**
         * Uses startForegroundService, which is why onCreate has to call startForeground.
         */
        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, LiveTrackingService::class.java))
        }

        /**
         * stopService leads to onDestroy, which removes the location listener.
         */
        fun stop(context: Context) {
            context.stopService(Intent(context, LiveTrackingService::class.java))
        }
    }
}
