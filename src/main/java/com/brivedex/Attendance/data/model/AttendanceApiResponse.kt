/*
 * Models the attendance API's JSON reply: a success flag, a list of attendance groups and an
 * optional message, with each field accepting several key spellings through JsonNames.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Every field has a default, so a reply missing any key still decodes, to false, an empty list or
 * null.
 */
@Serializable
data class AttendanceApiResponse(

    @JsonNames(
        "success",
        "Success",
        "isSuccess",
        "IsSuccess"
    )
    val success: Boolean = false,

    @JsonNames(
        "data",
        "Data",
        "records",
        "Records",
        "attenList",
        "AttenList"
    )
    val data: List<AttendanceGroupModel> = emptyList(),

    @JsonNames(
        "message",
        "Message",
        "msg",
        "Msg"
    )
    val message: String? = null
)
