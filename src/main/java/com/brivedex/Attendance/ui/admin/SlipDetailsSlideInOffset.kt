package com.brivedex.Attendance.ui.admin

/**
 * Starts the slide 40 px down, whatever the full height of the content.
 */
internal object SlipDetailsSlideInOffset : (Int) -> Int {
    override fun invoke(fullHeight: Int): Int = 40
}
