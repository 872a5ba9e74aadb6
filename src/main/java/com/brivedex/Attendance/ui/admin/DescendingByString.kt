package com.brivedex.Attendance.ui.admin

/** Orders strings in descending natural order. */
private class DescendingByString : Comparator<String> {
    /**
     * Arguments are swapped, so "b" sorts ahead of "a".
     */
    override fun compare(a: String, b: String): Int = b.compareTo(a)
}
