/*
 * Bundles the id, capture time, Wi-Fi, location and device details of one kiosk punch; duplicate
 * confirmation defaults to false.
 */
package com.brivedex.Attendance.data.repository

data class KioskPunchContext(
    val clientPunchId: String,
    val capturedAtUtc: String,
    val wifiSsid: String?,
    val wifiBssid: String?,
    val latitude: Double?,
    val longitude: Double?,
    val gpsAccuracyMeters: Double?,
    val deviceInfo: String,
    val confirmDuplicatePunch: Boolean = false
)
