package com.brivedex.Attendance.ui.admin

/**
 * Orders pairs by their second value, ignoring case.
 */
private class ByLowercaseSecond : Comparator<Pair<Any, String>> {
    /**
     * Lowercasing first makes "Abc" and "abc" compare equal; first values never matter.
     */
    override fun compare(a: Pair<Any, String>, b: Pair<Any, String>): Int =
        compareValues(a.second.lowercase(), b.second.lowercase())
}
