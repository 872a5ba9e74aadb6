package com.brivedex.Attendance.ui.classes

// Default content type for lazy items: every item gets null.
class ApprovalNoContentType : (Any?) -> Nothing? {
    /**
     * Ignores the item, so all items share a single content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
