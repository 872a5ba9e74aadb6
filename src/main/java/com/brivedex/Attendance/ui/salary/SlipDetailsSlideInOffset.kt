package com.brivedex.Attendance.ui.salary

internal object SlipDetailsSlideInOffset : Function1<Int, Int> {
    /**
     * Returns 40 px whatever the height, so the details always slide in from the same offset.
     */
    override fun invoke(fullHeight: Int): Int = 40
}
