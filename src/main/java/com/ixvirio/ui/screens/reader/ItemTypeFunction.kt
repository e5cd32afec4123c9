package com.ixvirio.ui.screens.reader

import com.ixvirio.data.model.ChapterItem

internal class ItemTypeFunction(
    private val items: List<ChapterItem>
) : (Int) -> Any? {
    // All catalog items share the default (null) content type.
    override fun invoke(index: Int): Any? {
        // The lookup only bounds-checks the index, and its value is discarded.
        items[index]
        return null
    }
}
