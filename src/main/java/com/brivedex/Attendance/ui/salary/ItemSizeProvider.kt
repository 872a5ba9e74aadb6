package com.brivedex.Attendance.ui.salary

internal object ItemSizeProvider : Function1<Int, Int> {
    /**
     * Returns 40 whatever the index, so every item gets the same size.
     */
    override fun invoke(fullHeight: Int): Int = 40
}
