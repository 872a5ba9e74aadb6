/*
 * Fixed set of notice categories, each pairing a display label with an emoji.
 */
package com.brivedex.Attendance.data.model

enum class NoticeCategory(val label: String, val emoji: String) {
    GENERAL("General", "📢"),
    HOLIDAY("Holiday", "🏖️"),
    POLICY("Policy", "📋"),
    EVENT("Event", "🎉"),
    URGENT("Urgent", "⚠️")
}
