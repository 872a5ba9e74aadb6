/*
 * Key function that returns null for every item passed to it.
 */
package com.brivedex.Attendance.ui.admin

private object NoItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
