package com.brivedex.Attendance.ui.admin

/** Maps a list index to the content type of the item at that index. */
class AdminSalaryHistoryDialogItemsContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * Index must lie in 0 until items.size, or items[index] throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
