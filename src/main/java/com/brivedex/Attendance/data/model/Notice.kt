/*
 * Serializable notice record; every field has a default, so kotlinx decoding accepts JSON missing
 * any key.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Notice(
    val id: Long = 0,
    val title: String = "",
    val body: String = "",
    val category: String = "GENERAL",
    val postedAt: String = "",
    val postedBy: String = "",
    val isRead: Boolean = false,
    val isPinned: Boolean = false
)
