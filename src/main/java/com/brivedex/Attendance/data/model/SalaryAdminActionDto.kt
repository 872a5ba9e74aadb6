/*
 * Holds a serializable action on one salary record, named by SalaryId and Action, with optional
 * note and pay figures that stay null unless given.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.Serializable

/**
 * Fields keep their exact names when serialized, since none has a SerialName; only SalaryId and
 * Action have no default and must be supplied.
 */
@Serializable
data class SalaryAdminActionDto(
    val SalaryId: Long,
    val Action: String,
    val AdminNote: String? = null,
    val Commission: Double? = null,
    val Advance: Double? = null,
    val BonusPercentage: Double? = null,
    val BonusAmount: Double? = null,
    val ClMaDay: Int? = null,
    val CLMAAmount: Double? = null,
    val Round: Double? = null,
    val GrandSalary: Double? = null
)
