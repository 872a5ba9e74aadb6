package com.brivedex.Attendance.ui.admin

// Default content type for lazy list items: always null.
object NullItemContentType : (Any?) -> Nothing? {
    /**
     * Every item gets the same null type, whatever the item is.
     */
    override fun invoke(item: Any?): Nothing? = null
}
