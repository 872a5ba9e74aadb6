package com.brivedex.Attendance.ui.admin

/**
 * Returns null for every item, so all chips share one content type.
 */
internal object StatusNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
