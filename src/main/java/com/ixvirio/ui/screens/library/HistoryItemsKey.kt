package com.ixvirio.ui.screens.library

/** Maps a list index to the key of the item at that index. */
class HistoryItemsKey(
    private val keyProvider: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any> {
    /**
     * Index must be within items; otherwise the list lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any { return keyProvider(items[index]) }
}
