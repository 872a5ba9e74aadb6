package com.brivedex.Attendance.ui.employee

// Default item key of the branch employee list: no explicit key.
internal object BranchEmployeeListDefaultKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every item gets a null key.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
