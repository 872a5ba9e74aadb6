package com.brivedex.Attendance.ui.employee

// Default content type of the branch list: no explicit type.
internal object EmployeeListDefaultContentType : (Any?) -> Nothing? {
    /**
     * Ignores the item, so every item gets a null content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
