package com.brivedex.Attendance.ui.employee

// Default content type of the branch employee list: no explicit type.
internal object BranchEmployeeListDefaultContentType : (Any?) -> Nothing? {
    /**
     * Ignores the item, so every item gets a null content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
