package com.brivedex.Attendance.ui.admin

// Default content type: every item gets null.
internal object AdminDashboardItemNullDefault : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every item shares one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
