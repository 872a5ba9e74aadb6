/*
 * Turns the fused location provider's listener-based API into one suspending call that resumes
 * exactly once. The first of several sources settles the result: the cached-fix listener, a task
 * failure, the one-shot update callback, or a 30-second main-looper timer. Whichever of these
 * arrives later is dropped by completeWith. The update callback, the timer and cancellation each
 * unregister the callback, so the provider is released on every path.
 */
package com.brivedex.Attendance.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Handler
import android.os.Looper

import androidx.core.content.ContextCompat

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.Task

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

import kotlin.coroutines.resume

object LocationHelper {

    /**
     * Several listeners can race to finish the same continuation, and resuming it twice throws, so
     * the isActive check turns every later completion into a no-op.
     */
    private fun completeWith(cont: CancellableContinuation<Location?>, location: Location?) {
        if (cont.isActive) cont.resume(location)
    }

    /**
     * Either fine or coarse permission is enough. Returns the cached fix if there is one,
     * otherwise one fresh reading; null on missing permission, any failure or no reading in 30 s.
     */
    @SuppressLint("MissingPermission")
    suspend fun getCurrentLocation(context: Context): Location? = suspendCancellableCoroutine { cont ->
        val hasFineLocation = ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        val hasCoarseLocation = ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        if (!hasFineLocation && !hasCoarseLocation) {
            completeWith(cont, null)
            return@suspendCancellableCoroutine
        }

        val client = LocationServices.getFusedLocationProviderClient(context)

        val lastLocationTask: Task<Location>? = runCatching { client.lastLocation }.getOrNull()

        if (lastLocationTask != null) {
            lastLocationTask.addOnSuccessListener { location ->
                if (location != null) {
                    completeWith(cont, location)
                } else {
                    // No cached fix: request a single high-accuracy update.
                    val request = LocationRequest.Builder(
                        Priority.PRIORITY_HIGH_ACCURACY,
                        1000L
                    ).setMaxUpdates(1).build()

                    val callback = object : LocationCallback() {
                        override fun onLocationResult(result: LocationResult) {
                            // The callback unregisters itself on its first result even though the
                            // request asks for at most one update.
                            runCatching { client.removeLocationUpdates(this) }
                            // The result's lastLocation may itself be null, and the caller then
                            // gets null.
                            completeWith(cont, result.lastLocation)
                        }
                    }

                    val updateTask = runCatching {
                        client.requestLocationUpdates(request, callback, Looper.getMainLooper())
                    }

                    updateTask.onSuccess { task ->
                        task.addOnFailureListener { completeWith(cont, null) }
                        // If the caller's coroutine is cancelled, the callback is unregistered so
                        // the provider stops delivering updates.
                        cont.invokeOnCancellation { runCatching { client.removeLocationUpdates(callback) } }
                        // With no reading within 30 s (location off, no signal) the caller gets null.
                        Handler(Looper.getMainLooper()).postDelayed({
                            runCatching { client.removeLocationUpdates(callback) }
                            completeWith(cont, null)
                        }, 30_000L)
                    }
                    // Covers requestLocationUpdates throwing synchronously instead of returning a
                    // failed task.
                    updateTask.onFailure { completeWith(cont, null) }
                }
            }.addOnFailureListener {
                completeWith(cont, null)
            }
        } else {
            completeWith(cont, null)
        }
    }
}
