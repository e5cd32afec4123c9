/*
 * Builds a list key from position and chapter id, e.g. catalog-3-42.
 */
package com.ixvirio.ui.screens.reader

import com.ixvirio.data.model.ChapterItem

internal object ChapterCatalogKey : (Int, ChapterItem) -> Any {
    override fun invoke(index: Int, item: ChapterItem): Any = "catalog-$index-${item.chapterId}"
}
