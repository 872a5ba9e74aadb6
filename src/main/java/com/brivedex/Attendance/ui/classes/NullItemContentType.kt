/*
 * Gives a null content type for every item, ignoring its value.
 */
package com.brivedex.Attendance.ui.classes

object NullItemContentType : Function1<Any?, Void?> {
    public override fun invoke(item: Any?): Void? {
        return null
    }
}
