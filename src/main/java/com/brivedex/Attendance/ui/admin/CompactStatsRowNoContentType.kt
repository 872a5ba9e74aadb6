/*
 * A content-type function that gives null for every item.
 */
package com.brivedex.Attendance.ui.admin

internal object CompactStatsRowNoContentType : Function1<Any?, Nothing?>
{
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
