/*
 * Lists punch submission stages; declaration order fixes each stage's ordinal, IDLE first.
 */
package com.brivedex.Attendance.ui.attendance

enum class PunchSubmissionStage {
    IDLE,
    PREPARING_SELFIE,
    UPLOADING,
    CHECKING_CONFIRMATION,
    SAVING_ATTENDANCE,
    COMPLETED
}
