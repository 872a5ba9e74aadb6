package com.brivedex.Attendance.ui.admin

// Default content type for lazy list items: always null.
object NullItemLookup : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every item shares one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
