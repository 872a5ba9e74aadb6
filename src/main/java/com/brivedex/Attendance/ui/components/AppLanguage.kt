package com.brivedex.Attendance.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.brivedex.Attendance.data.local.PreferenceManager
import java.util.Locale

/**
 * The app's two languages. voiceLocales lists the text-to-speech locales to try, best first.
 */
enum class AppLanguage(val voiceLocales: List<Locale>) {
    BANGLA(listOf(Locale("bn", "BD"), Locale("bn", "IN"), Locale("bn"))),
    ENGLISH(listOf(Locale.US, Locale.UK, Locale.ENGLISH));

    fun pick(bn: String, en: String): String = if (this == BANGLA) bn else en

    companion object {
        /** The language stored in preferences; "bn" is Bengali, anything else English. */
        fun of(preferenceManager: PreferenceManager): AppLanguage =
            if (preferenceManager.appLanguage == "bn") BANGLA else ENGLISH
    }
}

/**
 * Bengali or English text, as the stored language asks. The language is read once per call site.
 */
@Composable
fun tr(bn: String, en: String): String {
    val context = LocalContext.current.applicationContext
    return remember(context) { AppLanguage.of(PreferenceManager(context)) }.pick(bn, en)
}
