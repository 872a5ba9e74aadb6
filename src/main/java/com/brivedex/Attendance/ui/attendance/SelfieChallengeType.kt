/*
 * Defines the four selfie challenges, each bundling an on-screen title, an instruction, a spoken
 * prompt and a success message in two language variants. Callers keep a constant and ask it for
 * text through the For methods with an AppLanguage, so every string shown or spoken for a
 * challenge comes from a single entry.
 */
package com.brivedex.Attendance.ui.attendance

import com.brivedex.Attendance.ui.components.AppLanguage

/**
 * Each text property comes in a pair: the untagged field holds the non-English variant and the En
 * field the English one. In every entry code equals the constant's name, but it is a separate
 * field, so renaming a constant does not change it.
 */
enum class SelfieChallengeType(
    val code: String,
    val title: String,
    val instruction: String,
    val titleEn: String,
    val instructionEn: String,
    val actionVoice: String,
    val actionVoiceEn: String,
    val successText: String,
    val successTextEn: String
) {
    SMILE(
        code = "SMILE",
        title = "চ্যালেঞ্জ: হাসুন",
        instruction = "ক্যামেরার দিকে সোজা তাকান, তারপর একটু হাসুন।",
        titleEn = "Challenge: Smile",
        instructionEn = "Look straight at the camera, then smile clearly.",
        actionVoice = "ক্যামেরার দিকে তাকিয়ে একটু হাসুন",
        actionVoiceEn = "Look at the camera and smile",
        successText = "হাসি যাচাই হয়েছে",
        successTextEn = "Smile verified"
    ),
    BLINK(
        code = "BLINK",
        title = "চ্যালেঞ্জ: চোখের পলক ফেলুন",
        instruction = "সোজা তাকান, একবার চোখ বন্ধ করে আবার খুলুন।",
        titleEn = "Challenge: Blink",
        instructionEn = "Look straight, blink once, then open your eyes.",
        actionVoice = "একবার চোখ বন্ধ করে আবার খুলুন",
        actionVoiceEn = "Close your eyes once, then open them",
        successText = "চোখের পলক যাচাই হয়েছে",
        successTextEn = "Blink verified"
    ),
    /**
     * Left here means the user's own left, as the English instruction states, not a side of the
     * screen.
     */
    TURN_HEAD_LEFT(
        code = "TURN_HEAD_LEFT",
        title = "চ্যালেঞ্জ: মাথা বাঁ দিকে ঘোরান",
        instruction = "প্রথমে সোজা তাকান, তারপর তীর চিহ্নের দিকে (আপনার বাঁ দিকে) মাথা ঘোরান।",
        titleEn = "Challenge: Turn Head Left",
        instructionEn = "Look straight first, then turn your head to your left.",
        actionVoice = "এবার মাথা বাঁ দিকে ঘোরান",
        actionVoiceEn = "Now turn your head to your left",
        successText = "বাঁ দিকে ঘোরানো যাচাই হয়েছে",
        successTextEn = "Left turn verified"
    ),
    TURN_HEAD_RIGHT(
        code = "TURN_HEAD_RIGHT",
        title = "চ্যালেঞ্জ: মাথা ডান দিকে ঘোরান",
        instruction = "প্রথমে সোজা তাকান, তারপর তীর চিহ্নের দিকে (আপনার ডান দিকে) মাথা ঘোরান।",
        titleEn = "Challenge: Turn Head Right",
        instructionEn = "Look straight first, then turn your head to your right.",
        actionVoice = "এবার মাথা ডান দিকে ঘোরান",
        actionVoiceEn = "Now turn your head to your right",
        successText = "ডান দিকে ঘোরানো যাচাই হয়েছে",
        successTextEn = "Right turn verified"
    );

    /**
     * Each For method passes the non-English field first and the English field second to
     * AppLanguage.pick, so adding a language means adding fields and changing all four methods.
     */
    fun titleFor(language: AppLanguage): String = language.pick(title, titleEn)
    fun instructionFor(language: AppLanguage): String = language.pick(instruction, instructionEn)
    fun actionVoiceFor(language: AppLanguage): String = language.pick(actionVoice, actionVoiceEn)
    fun successTextFor(language: AppLanguage): String = language.pick(successText, successTextEn)
}
