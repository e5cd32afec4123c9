/*
 * Click callback that passes the bound chapter's id to the chapter-click handler.
 */
package com.ixvirio.ui.screens.reader

import com.ixvirio.data.model.ChapterItem

internal class ChapterClickAction(
    private val onChapterClick: (Long) -> Unit,
    private val chapter: ChapterItem
) : () -> Unit {
    override fun invoke() {
        onChapterClick(chapter.chapterId)
    }
}
