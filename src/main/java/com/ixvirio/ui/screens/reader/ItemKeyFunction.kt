/*
 * Adapts a key function of index and item to the index-only form that lazy lists take.
 */
package com.ixvirio.ui.screens.reader

import com.ixvirio.data.model.ChapterItem

internal class ItemKeyFunction(
    private val key: (Int, ChapterItem) -> Any,
    private val items: List<ChapterItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
