/*
 * Decodes a save reply, accepting lowercase or capitalized keys; a missing field becomes an empty
 * message or a null entry.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class ClassEntrySaveResponse(
    @JsonNames("message", "Message")
    val message: String = "",
    @JsonNames("entry", "Entry")
    val entry: ClassEntry? = null,
)
