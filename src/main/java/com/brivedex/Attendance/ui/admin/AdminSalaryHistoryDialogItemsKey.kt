package com.brivedex.Attendance.ui.admin

/** Maps a list index to the key of the item at that index. */
class AdminSalaryHistoryDialogItemsKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * An index outside 0 until items.size makes items[index] throw IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
