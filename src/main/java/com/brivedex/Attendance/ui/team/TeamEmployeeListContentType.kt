package com.brivedex.Attendance.ui.team

/**
 * Gives every index the same null content type.
 */
internal class TeamEmployeeListContentType(private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Items share no content type.
        items.get(index)
        return null
    }
}
