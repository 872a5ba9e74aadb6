package com.brivedex.Attendance.ui.attendance

/** Maps an item index to the key computed from its index and list item. */
internal class ItemsIndexedKeyLambda(
    private val key: ((index: Int, item: Any?) -> Any),
    private val items: List<Any?>,
) : Function1<Int, Any> {
    /**
     * An index outside items throws IndexOutOfBoundsException before key runs.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
