/*
 * Maps a list index to a key by applying the key function to the item at that index in the
 * captured list.
 */
package com.brivedex.Attendance.ui.classes

class ItemKeyAt(key: Function1<Any?, Any>, items: List<Any?>) : Function1<Int, Any> {
    private final val items: List<Any?>
    private final val key: Function1<Any?, Any>

    init {
        this.key = key
        this.items = items
    }

    public override fun invoke(index: Int): Any {
        return this.key.invoke(this.items.get(index))
    }
}
