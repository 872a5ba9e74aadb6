package com.brivedex.Attendance.ui.admin

// Default content type: every item gets null.
internal object AdminBranchItemNullDefault : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every item shares one content type.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
