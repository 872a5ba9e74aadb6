/*
 * Holds one employee record from a JSON payload, plus an optional live-location snapshot, and
 * accepts several key spellings and casings for each field.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * The opt-in is needed because JsonNames is experimental. userId, empId and name have no defaults,
 * so decoding fails when none of their names appear. The other fields fall back to null or false
 * when missing.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class BranchEmployee(
    @JsonNames("userId", "UserId")
    val userId: String,
    @JsonNames("empId", "EmpId", "employeeId", "EmployeeId")
    val empId: Long,
    @JsonNames("name", "Name", "firstName", "FirstName")
    val name: String,
    @JsonNames("phone", "Phone", "phoneNumber", "PhoneNumber")
    val phone: String? = null,
    @JsonNames("liveTrackingEnabled", "LiveTrackingEnabled")
    val liveTrackingEnabled: Boolean = false,
    @JsonNames("liveActive", "LiveActive")
    val liveActive: Boolean = false,
    @JsonNames("liveLatitude", "LiveLatitude")
    val liveLatitude: Double? = null,
    @JsonNames("liveLongitude", "LiveLongitude")
    val liveLongitude: Double? = null,
    @JsonNames("liveAccuracyMeters", "LiveAccuracyMeters")
    val liveAccuracyMeters: Double? = null,
    @JsonNames("liveAddress", "LiveAddress")
    val liveAddress: String? = null,
    @JsonNames("liveUpdatedAtUtc", "LiveUpdatedAtUtc")
    val liveUpdatedAtUtc: String? = null
)
