/*
 * Carries one schedule's name, in and out times, tiffin minutes and version check as serializable
 * data.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

/**
 * When decoding, an absent id, expectedVersion or confirmImpact takes its default of 0, null or
 * false.
 */
@Serializable
data class AdminScheduleUpsertRequest(
    val id: Long = 0,
    val name: String,
    val timeIn: String,
    val timeOut: String,
    val tiffinMinutes: Int,
    val expectedVersion: String? = null,
    val confirmImpact: Boolean = false
)
