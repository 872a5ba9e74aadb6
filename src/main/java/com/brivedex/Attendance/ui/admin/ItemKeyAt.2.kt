package com.brivedex.Attendance.ui.admin

/**
 * Maps an item index to the key of the item at that index.
 */
private class ItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * An index outside items throws before key is ever called.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
