/*
 * Carries one admin decision for a batch of entry ids, with an optional note, count override and
 * version strings keyed by id.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

/**
 * The default values let decoding succeed when the optional fields are missing from the input.
 */
@Serializable
data class AdminClassEntryDecisionRequest(
    val entryIds: List<Long>,
    val decision: String,
    val adminNote: String? = null,
    val overrideClassCount: Int? = null,
    val entryVersions: Map<Long, String> = emptyMap()
)
