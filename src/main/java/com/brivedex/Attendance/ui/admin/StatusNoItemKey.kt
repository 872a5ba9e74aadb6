package com.brivedex.Attendance.ui.admin

/**
 * Returns null for every input, so no key is supplied.
 */
internal object StatusNoItemKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
