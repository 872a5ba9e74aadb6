package com.brivedex.Attendance.ui.admin

internal object TopControlsNoItemKey : (Any?) -> Any? {
    /**
     * Returns null for every input, so no explicit key is supplied.
     */
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
