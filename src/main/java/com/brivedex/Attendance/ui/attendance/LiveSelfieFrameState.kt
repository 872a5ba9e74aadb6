/*
 * Holds the immutable per-frame result in Bangla and English with progress, pass flag and
 * confidence; the defaults describe a neutral prompt to center the face.
 */
package com.brivedex.Attendance.ui.attendance

import com.brivedex.Attendance.ui.components.AppLanguage

internal data class LiveSelfieFrameState(
    val message: String = "মুখ ফ্রেমের মাঝখানে রাখুন।",
    val messageEn: String = "Center your face in the frame.",
    val progress: Float = 0f,
    val passed: Boolean = false,
    val confidence: Double = 0.0,
    val isError: Boolean = false,
    /** Spoken cue (BN); null = no cue this frame. */
    val voice: String? = null,
    val voiceEn: String? = null
) {
    fun messageFor(language: AppLanguage): String = language.pick(message, messageEn)
    /**
     * Any language other than BANGLA gets the English cue, which may be null.
     */
    fun voiceFor(language: AppLanguage): String? =
        if (language == AppLanguage.BANGLA) voice else voiceEn
}
