/*
 * Turns an item-based content-type function into an index-based one: invoke looks up items[index]
 * and passes it through; out-of-range indexes throw.
 */
package com.brivedex.Attendance.ui.classes

class ItemContentTypeAt(contentType: Function1<Any?, Any?>, items: List<Any?>) : Function1<Int, Any?> {
    private final val contentType: Function1<Any?, Any?>
    private final val items: List<Any?>

    init {
        this.contentType = contentType
        this.items = items
    }

    public override fun invoke(index: Int): Any? {
        return this.contentType.invoke(this.items.get(index))
    }
}
