package com.ixvirio.ui.screens.library

/** Maps a grid index to the content type of the item at that index. */
class FavoriteItemsContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * Same index lookup as the key; an index out of range throws.
     */
    override fun invoke(index: Int): Any? { return contentType(items[index]) }
}
