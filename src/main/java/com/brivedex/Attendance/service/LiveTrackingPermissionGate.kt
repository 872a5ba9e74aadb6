/*
 * Reads the location, notification and background-location grants, and whether device location is
 * switched on. It packs them into one LiveTrackingStartRequirements snapshot, which the blocker
 * notifier and the tracking service then use.
 */
package com.brivedex.Attendance.service

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

object LiveTrackingPermissionGate {

    /** Reads the grants and the location switch afresh on every call. */
    fun requirements(context: Context): LiveTrackingStartRequirements {
        fun granted(permission: String) =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        // Only the fine grant counts as precise location.
        val fine = granted(Manifest.permission.ACCESS_FINE_LOCATION)
        val coarse = granted(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Coarse without fine gives approximateOnly true, preciseLocationGranted false and
        // approximateLocationGranted true. With fine granted, approximateOnly is false whatever
        // coarse is.
        return LiveTrackingStartRequirements(
            locationServicesEnabled = LocationManagerCompat.isLocationEnabled(context.getSystemService(LocationManager::class.java)!!),
            preciseLocationGranted = fine,
            approximateOnly = coarse && !fine,
            approximateLocationGranted = fine || coarse,
            // Both are runtime permissions only from API 33 and API 29; before that they count as granted.
            notificationGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                granted(Manifest.permission.POST_NOTIFICATIONS),
            backgroundLocationGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                granted(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
        )
    }
}
