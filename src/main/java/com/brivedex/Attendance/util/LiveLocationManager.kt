/*
 * Tracks the device's location and network type and publishes both, plus a street address, as one
 * StateFlow for observers. startMonitoring registers a default-network callback and a
 * provider-change broadcast receiver that keep the network type and the location-enabled flag
 * current. stopMonitoring unregisters them, stops updates and cancels the coroutine scope.
 * startDetection seeds the state from a recent cached fix, asks for one high-accuracy fix, and
 * runs a high-accuracy and a balanced-power update stream at the same time. Every fix goes through
 * onNewLocation, which filters it with shouldAcceptLocation, writes the state and reverse-geocodes
 * on the IO scope once the position has moved over 50 m. The accepted fix and the last geocoded
 * point are shared by all these paths and are cleared on refresh or when location is switched back
 * on.
 */
package com.brivedex.Attendance.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.brivedex.Attendance.utils.NetworkType
import com.brivedex.Attendance.utils.NetworkUtils
import com.google.android.gms.location.Granularity
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class LiveLocationManager(val context: Context) {

    /**
     * A var so ensureScope can replace it after stopMonitoring cancels it; SupervisorJob keeps one
     * failed geocode coroutine from cancelling the others.
     */
    private var managerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val fusedClient = LocationServices.getFusedLocationProviderClient(context)
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val connectivityMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val _state = MutableStateFlow(
        LiveLocationState(
            networkType = NetworkUtils.getNetworkType(context)
        )
    )
    val state: StateFlow<LiveLocationState> = _state.asStateFlow()

    /**
     * Baseline that shouldAcceptLocation compares each new fix against; while null, the next fix
     * is always accepted.
     */
    private var lastAcceptedLocation: Location? = null
    /**
     * The point last sent for geocoding, recorded before the lookup finishes; it also decides
     * whether a finished lookup is still the latest.
     */
    private var lastGeocodedLat: Double? = null
    private var lastGeocodedLon: Double? = null
    /**
     * 120,000 ms: a cached last-known fix older than this is not used to seed the state.
     */
    private val recentLastKnownMaxAgeMs = 2 * 60 * 1000L
    /**
     * 30,000 ms: once the accepted fix is older than this, any new fix replaces it whatever its
     * accuracy.
     */
    private val staleFixAgeMs = 30 * 1000L
    /**
     * At or below this radius a fix clears isImprovingAccuracy and may replace the current one
     * from the high-accuracy path.
     */
    private val goodAccuracyMetres = 35.0F
    /**
     * A new fix whose radius is at least this much smaller than the accepted one always wins.
     */
    private val meaningfulAccuracyGainMetres = 8.0F

    /**
     * Asks for a fix every 2 s, at most once per second, with batches delayed no more than 4 s,
     * and does not hold back the first fix waiting for accuracy.
     */
    private val locationRequest = LocationRequest.Builder(
        Priority.PRIORITY_HIGH_ACCURACY,
        2000L
    )
        .setMinUpdateIntervalMillis(1000L)
        .setMaxUpdateDelayMillis(4000L)
        .setGranularity(Granularity.GRANULARITY_FINE)
        .setWaitForAccurateLocation(false)
        .build()

    private var locationCallback: LocationCallback? = null
    /**
     * Token for a pending getCurrentLocation call, kept so stopLocationUpdates can cancel it.
     */
    private var oneShotCancellation: CancellationTokenSource? = null

    /**
     * Fixes from this stream go through onNewLocation with preferAccuracy false, so they pass only
     * by being clearly more accurate, having moved, or replacing a stale fix.
     */
    private val networkLocationRequest = LocationRequest.Builder(
        Priority.PRIORITY_BALANCED_POWER_ACCURACY,
        2000L
    )
        .setMinUpdateIntervalMillis(1000L)
        .setMaxUpdateDelayMillis(5000L)
        .setWaitForAccurateLocation(false)
        .build()

    private var networkLocationCallback: LocationCallback? = null

    // Network change listener — detects WiFi / Mobile / None in real time
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            _state.value = _state.value.copy(networkType = NetworkUtils.getNetworkType(context))
        }
        // Sets NONE without querying, because the lost network was the default one.
        override fun onLost(network: Network) {
            _state.value = _state.value.copy(networkType = NetworkType.NONE)
        }
        // Capability changes can fire repeatedly; the state is written only when the derived type
        // differs.
        override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
            val type = NetworkUtils.getNetworkType(context)
            if (_state.value.networkType != type)
                _state.value = _state.value.copy(networkType = type)
        }
    }

    // Location provider broadcast receiver — real-time GPS state change
    private val locationReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent?) {
            if (intent?.action != LocationManager.PROVIDERS_CHANGED_ACTION) return
            // Only act if permission is already granted
            if (!hasLocationPermission()) return
            val enabled = isGpsEnabled()
            if (enabled) {
                // Detection is not restarted here; startDetection has to be called again to get
                // fixes.
                stopLocationUpdates()
                // Clearing the geocoded point and the last fix makes the next fix accepted and
                // geocoded afresh. The whole state is rebuilt, dropping old coordinates.
                lastGeocodedLat = null; lastGeocodedLon = null; lastAcceptedLocation = null
                _state.value = LiveLocationState(
                    isGpsEnabled      = true,
                    networkType       = NetworkUtils.getNetworkType(context)
                )
            } else {
                stopLocationUpdates()  // cancel ongoing updates first
                // Coordinates and address are dropped while location is off, so no stale position
                // is shown.
                _state.value = LiveLocationState(isGpsEnabled = false,
                    networkType = NetworkUtils.getNetworkType(context))
            }
        }
    }

    /**
     * Registration failures are swallowed, so if either fails the matching state field then
     * changes only on explicit calls.
     */
    fun startMonitoring() {
        ensureScope()
        // Register network callback
        try {
            connectivityMgr.registerDefaultNetworkCallback(networkCallback)
        } catch (_: Exception) {}
        // Register GPS provider-change broadcast receiver
        try {
            val filter = IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
            // From Android 13 a runtime receiver must declare whether it is exported; the older
            // overload takes no flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(locationReceiver, filter, Context.RECEIVER_EXPORTED)
            } else {
                @Suppress("UnspecifiedRegisterReceiverFlag")
                context.registerReceiver(locationReceiver, filter)
            }
        } catch (_: Exception) {}
        // Both values are read once now so the state is right before any callback or broadcast
        // arrives.
        _state.value = _state.value.copy(isGpsEnabled = isGpsEnabled(),
            networkType = NetworkUtils.getNetworkType(context))
    }

    /**
     * Listeners are removed before the scope is cancelled, so no callback writes after the stop
     * and pending address lookups are dropped.
     */
    fun stopMonitoring() {
        try { connectivityMgr.unregisterNetworkCallback(networkCallback) } catch (_: Exception) {}
        try { context.unregisterReceiver(locationReceiver) } catch (_: Exception) {}
        stopLocationUpdates()
        managerScope.cancel()
    }

    /**
     * A cancelled scope cannot run new coroutines, so geocoding would silently stop after
     * stopMonitoring without this.
     */
    private fun ensureScope() {
        if (!managerScope.isActive) {
            managerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        }
    }

    /**
     * True when either the GPS or the network provider is on, so isGpsEnabled in the state means
     * any of these location sources.
     */
    fun isGpsEnabled(): Boolean {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    fun openGpsSettings(ctx: Context) {
        // NEW_TASK lets this start from a non-Activity context.
        ctx.startActivity(
            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /**
     * Only resets; it does not start detection again.
     */
    fun refresh() {
        stopLocationUpdates()
        // The state is rebuilt without coordinates or address, so the next fix is accepted and
        // geocoded afresh.
        lastAcceptedLocation = null; lastGeocodedLat = null; lastGeocodedLon = null
        _state.value = LiveLocationState(
            isGpsEnabled       = isGpsEnabled(),
            networkType        = NetworkUtils.getNetworkType(context)
        )
    }

    /**
     * Unlike refresh, this keeps the last coordinates and address and only clears the progress
     * flags.
     */
    fun stopLocationDetection() {
        stopLocationUpdates()
        _state.value = _state.value.copy(
            isGpsEnabled = isGpsEnabled(),
            isLoading = false,
            isImprovingAccuracy = false,
            networkType = NetworkUtils.getNetworkType(context)
        )
    }

    private fun hasLocationPermission(): Boolean {
        val fine = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        val coarse = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        return fine || coarse
    }

    @SuppressLint("MissingPermission")
    fun startDetection() {
        // Without permission it returns silently and leaves the state unchanged.
        if (!hasLocationPermission()) return
        ensureScope()
        if (!isGpsEnabled()) {
            stopLocationUpdates()
            _state.value = LiveLocationState(isGpsEnabled = false,
                networkType = NetworkUtils.getNetworkType(context))
            return
        }

        // Old listeners are removed first, so repeated calls do not stack duplicate streams.
        stopLocationUpdates()
        // isLoading marks the first fix; with coordinates already shown, isImprovingAccuracy is
        // set instead.
        if (_state.value.latitude == null) {
            _state.value = _state.value.copy(
                isGpsEnabled = true,
                isLoading = true
            )
        } else {
            _state.value = _state.value.copy(
                isGpsEnabled = true,
                isImprovingAccuracy = true
            )
        }

        // Both requests are asynchronous and report through onNewLocation like the streams.
        seedLastKnownLocation()
        requestOneHighAccuracyFix()

        locationCallback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                val loc = result.lastLocation ?: return
                onNewLocation(loc, preferAccuracy = true)
            }
        }
        // Results arrive on the main looper, so onNewLocation and the shared fields are used from
        // the main thread.
        fusedClient.requestLocationUpdates(locationRequest, locationCallback!!, Looper.getMainLooper())

        // Balanced-power updates run alongside the high-accuracy ones.
        networkLocationCallback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                val loc = result.lastLocation ?: return
                onNewLocation(loc, preferAccuracy = false)
            }
        }
        fusedClient.requestLocationUpdates(
            networkLocationRequest,
            networkLocationCallback!!,
            Looper.getMainLooper()
        )
    }

    @SuppressLint("MissingPermission")
    private fun seedLastKnownLocation() {
        fusedClient.lastLocation
            .addOnSuccessListener { loc ->
                if (loc != null && isRecentEnough(loc, recentLastKnownMaxAgeMs)) {
                    onNewLocation(loc, preferAccuracy = false)
                }
            }
            .addOnFailureListener { }
    }

    @SuppressLint("MissingPermission")
    private fun requestOneHighAccuracyFix() {
        // The token is stored so a later stopLocationUpdates can cancel this request.
        val cancellationSource = CancellationTokenSource().also { oneShotCancellation = it }
        fusedClient.getCurrentLocation(
            Priority.PRIORITY_HIGH_ACCURACY,
            cancellationSource.token
        )
            .addOnSuccessListener { loc ->
                if (loc != null) onNewLocation(loc, preferAccuracy = true)
            }
            .addOnFailureListener { }
    }

    /**
     * Nulling each field makes repeated calls no-ops; removal errors are swallowed.
     */
    private fun stopLocationUpdates() {
        // A one-shot fix still pending is cancelled, so it cannot fill the state after a stop.
        oneShotCancellation?.cancel()
        oneShotCancellation = null
        locationCallback?.let {
            try { fusedClient.removeLocationUpdates(it) } catch (_: Exception) {}
            locationCallback = null
        }
        networkLocationCallback?.let {
            try { fusedClient.removeLocationUpdates(it) } catch (_: Exception) {}
            networkLocationCallback = null
        }
    }

    private fun onNewLocation(loc: Location, preferAccuracy: Boolean) {
        // A rejected fix leaves the coordinates as they are.
        if (!shouldAcceptLocation(loc, preferAccuracy)) {
            // Rejected fix: keep refreshing while waiting for a better one.
            _state.value = _state.value.copy(
                isImprovingAccuracy = true
            )
            return
        }

        lastAcceptedLocation = loc
        val lat = loc.latitude
        val lon = loc.longitude
        // Null when the fix has no accuracy estimate, which keeps isImprovingAccuracy true.
        val accuracy = loc.takeIf { it.hasAccuracy() }?.accuracy

        // For example, accuracy 20 m gives isImprovingAccuracy false, and 50 m gives true.
        _state.value = _state.value.copy(
            isGpsEnabled = true,
            isLoading = false,
            networkType = NetworkUtils.getNetworkType(context),
            latitude = lat, longitude = lon,
            accuracyMeters = accuracy,
            locationUpdatedAtMillis = System.currentTimeMillis(),
            isImprovingAccuracy = accuracy == null || accuracy > goodAccuracyMetres,
            error = null
        )

        // Reverse-geocode only when moved more than 50 m from the last geocoded point
        val prevLat = lastGeocodedLat; val prevLon = lastGeocodedLon
        // For example, a fix 30 m from the last geocoded point starts no lookup, and one 60 m away
        // starts one.
        val needsGeocode = prevLat == null || prevLon == null ||
                           distanceMetres(prevLat, prevLon, lat, lon) > 50.0
        if (needsGeocode) {
            // Recorded before launching, so nearby fixes that follow do not start duplicate
            // lookups and only this latest lookup can write an address.
            lastGeocodedLat = lat; lastGeocodedLon = lon
            managerScope.launch {
                val addr = reverseGeocode(lat, lon)
                // Applied on the main thread, where fixes are applied, and only for the latest
                // lookup, so neither a newer fix nor a newer address is overwritten.
                withContext(Dispatchers.Main) {
                    if (lastGeocodedLat == lat && lastGeocodedLon == lon) _state.value = _state.value.copy(address = addr)
                }
            }
        }
    }

    private fun shouldAcceptLocation(loc: Location, preferAccuracy: Boolean): Boolean {
        // First fix is taken unconditionally.
        val lastAccepted = lastAcceptedLocation ?: return true
        if (!isRecentEnough(lastAccepted, staleFixAgeMs)) return true

        // A fix without accuracy replaces one only if that one also lacked accuracy.
        if (!loc.hasAccuracy()) return !lastAccepted.hasAccuracy()
        if (!lastAccepted.hasAccuracy()) return true

        val newAccuracy = loc.accuracy
        val oldAccuracy = lastAccepted.accuracy
        // For example, old 30 m and new 20 m gives a gain of 10, which is at least 8, so the fix
        // is accepted.
        if (oldAccuracy - newAccuracy >= meaningfulAccuracyGainMetres) return true
        // On the high-accuracy path, a good fix may be up to 5 m worse: old 30 m and new 33 m
        // passes, since 33 ≤ 35 and 33 ≤ 35.
        if (preferAccuracy && newAccuracy <= goodAccuracyMetres && newAccuracy <= oldAccuracy + 5f) {
            return true
        }

        val moved = distanceMetres(
            lastAccepted.latitude,
            lastAccepted.longitude,
            loc.latitude,
            loc.longitude
        )
        // Accepts movement over 10 m unless accuracy drops by more than 25 m: old 20 m, new 40 m,
        // moved 15 m passes; new 50 m fails.
        return moved > 10.0 && newAccuracy <= oldAccuracy + 25f
    }

    private fun isRecentEnough(loc: Location, maxAgeMs: Long): Boolean {
        // Uses the monotonic elapsed-realtime stamp when present and falls back to wall-clock time
        // otherwise.
        val ageMs = if (loc.elapsedRealtimeNanos > 0) {
            (SystemClock.elapsedRealtimeNanos() - loc.elapsedRealtimeNanos) / 1_000_000L
        } else {
            System.currentTimeMillis() - loc.time
        }
        // A negative age, meaning a timestamp in the future, counts as not recent.
        return ageMs in 0L..maxAgeMs
    }

    private fun distanceMetres(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val result = FloatArray(1)
        // Writes the distance in metres into the first array slot.
        Location.distanceBetween(lat1, lon1, lat2, lon2, result)
        return result[0].toDouble()
    }

    /**
     * Blocking lookup, run on the IO scope. It tries the first address line, then up to three of
     * street, sub-locality, locality and admin area, and last the coordinates to five decimals,
     * which are also used on an empty result or an exception; for example, null street with
     * sub-locality "A", locality "B", admin area "C" gives "A, B, C".
     */
    private fun reverseGeocode(lat: Double, lon: Double): String {
        return try {
            val geocoder = Geocoder(context, Locale.getDefault())
            val addresses = geocoder.getFromLocation(lat, lon, 1)
            if (!addresses.isNullOrEmpty()) {
                val addr = addresses[0]
                addr.getAddressLine(0)?.takeIf { it.isNotBlank() }
                    ?: listOfNotNull(addr.thoroughfare, addr.subLocality, addr.locality, addr.adminArea)
                        .take(3).joinToString(", ")
                        .ifBlank { "%.5f, %.5f".format(lat, lon) }
            } else "%.5f, %.5f".format(lat, lon)
        } catch (_: Exception) {
            "%.5f, %.5f".format(lat, lon)
        }
    }
}
