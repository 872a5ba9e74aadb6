/*
 * Wraps an Android TextToSpeech engine that speaks selfie prompts in the first voice locale the
 * device accepts. Engine setup finishes asynchronously, so speak stays silent until the init
 * callback has set ready. After shutdown releases the engine, later speak calls do nothing.
 */
package com.brivedex.Attendance.ui.attendance

import android.content.Context
import android.os.SystemClock
import android.speech.tts.TextToSpeech

import com.brivedex.Attendance.ui.components.AppLanguage

class SelfieVoiceGuide(context: Context, language: AppLanguage) {

    private var tts: TextToSpeech? = null

    @Volatile
    var voiceMissing: Boolean = false
        private set

    @Volatile
    private var ready = false

    private var lastSpokenText: String? = null
    private var lastSpokenAt: Long = 0L

    init {
        tts = TextToSpeech(context.applicationContext) { status ->
            val instance = tts
            if (status == TextToSpeech.SUCCESS && instance != null) {
                var chosen = false
                for (locale in language.voiceLocales) {
                    // A thrown error counts as unsupported, and any result at or above
                    // LANG_AVAILABLE accepts the locale and ends the search.
                    val result = runCatching { instance.setLanguage(locale) }.getOrDefault(TextToSpeech.LANG_NOT_SUPPORTED)
                    if (result >= TextToSpeech.LANG_AVAILABLE) {
                        chosen = true
                        break
                    }
                }
                ready = chosen
            }
            // Also true when init failed or the callback ran before tts was assigned.
            voiceMissing = !ready
        }
    }

    fun speak(text: String) {
        val instance = tts ?: return
        if (!ready) return
        val now = SystemClock.elapsedRealtime()
        // The same prompt is not repeated within 6 seconds
        if (text == lastSpokenText && (now - lastSpokenAt) < 6_000L) return
        lastSpokenText = text
        lastSpokenAt = now
        // QUEUE_FLUSH drops whatever is still being spoken, so a new prompt replaces the old one.
        instance.speak(text, TextToSpeech.QUEUE_FLUSH, null, "selfie-guide")
    }

    fun stop() {
        tts?.stop()
    }

    fun shutdown() {
        tts?.stop()
        tts?.shutdown()
        tts = null
    }
}
