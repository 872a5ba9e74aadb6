package com.brivedex.Attendance.ui.team

/**
 * Gives every index the same null content type.
 */
internal class TeamEmployeeListContentType(private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        // Items share no content type.
        items.get(p1)
        return null
    }
}
