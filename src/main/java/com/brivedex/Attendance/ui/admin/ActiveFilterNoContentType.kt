package com.brivedex.Attendance.ui.admin

internal object ActiveFilterNoContentType : (Any?) -> Any? {
    /**
     * Returns null for every item, so all labels share one content type.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
