/*
 * Checks whether the device's text-to-speech engine can speak any Bangla voice locale, and opens
 * an install or store screen when it cannot. isInstalled creates a short-lived engine, reads
 * availability in its init callback and shuts the engine down. openInstall tries a fixed list of
 * intents in order and stops at the first one that launches.
 */
package com.brivedex.Attendance.ui.attendance

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.speech.tts.TextToSpeech
import com.brivedex.Attendance.ui.components.AppLanguage
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

object BanglaVoice {
    val locales = AppLanguage.BANGLA.voiceLocales

    /**
     * If the engine does not report back within 5 seconds, withTimeoutOrNull yields null and the
     * elvis turns it into false.
     */
    suspend fun isInstalled(context: Context): Boolean = withTimeoutOrNull(5_000) {
        suspendCancellableCoroutine { continuation ->
            var textToSpeech: TextToSpeech? = null
            // The variable is declared before assignment so the callback can reach the engine; a
            // locale counts when isLanguageAvailable returns a non-negative code, and a throwing
            // check counts as unavailable.
            textToSpeech = TextToSpeech(context.applicationContext) { status ->
                val voiceAvailable = status == TextToSpeech.SUCCESS && textToSpeech?.let { tts ->
                    locales.any { locale -> runCatching { tts.isLanguageAvailable(locale) >= 0 }.getOrDefault(false) }
                } ?: false
                textToSpeech?.shutdown()
                // Skips resuming once the timeout has cancelled the coroutine.
                if (continuation.isActive) continuation.resume(voiceAvailable)
            }
            // Frees the engine if the coroutine is cancelled before the callback runs.
            continuation.invokeOnCancellation { textToSpeech?.shutdown() }
        }
    } ?: false

    fun openInstall(context: Context) {
        val primary = Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA).setPackage(GOOGLE_TTS_PACKAGE)
        val fallbacks = listOf(
            primary,
            Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA),
            Intent("com.android.settings.TTS_SETTINGS"),
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$GOOGLE_TTS_PACKAGE")),
            Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$GOOGLE_TTS_PACKAGE"))
        )
        // Tries the Google engine installer, any installer, TTS settings, the store app, then the
        // store web page; missing or forbidden targets move on, and if every one fails nothing
        // opens.
        fallbacks.forEach { intent ->
            try {
                // NEW_TASK lets this launch from a non-activity context.
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return
            } catch (_: ActivityNotFoundException) {
            } catch (_: SecurityException) {
            }
        }
    }

    private const val GOOGLE_TTS_PACKAGE = "com.google.android.tts"
}
