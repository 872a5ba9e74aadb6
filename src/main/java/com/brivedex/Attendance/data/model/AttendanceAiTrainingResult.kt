/*
 * Carries one model training report: a success flag and message, training, approved and
 * not-approved row counts, accuracy, ROC area and the saved model path.
 */
package com.brivedex.Attendance.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding tolerates missing keys.
 */
@Serializable
data class AttendanceAiTrainingResult(
    @SerialName("success")
    val success: Boolean = false,
    @SerialName("message")
    val message: String = "",
    @SerialName("trainingRows")
    val trainingRows: Int = 0,
    @SerialName("approvedRows")
    val approvedRows: Int = 0,
    @SerialName("notApprovedRows")
    val notApprovedRows: Int = 0,
    @SerialName("accuracy")
    val accuracy: Double = 0.0,
    @SerialName("areaUnderRocCurve")
    val areaUnderRocCurve: Double = 0.0,
    @SerialName("modelPath")
    val modelPath: String = ""
)
