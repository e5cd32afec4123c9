package com.ixvirio.ui.screens.detail

import com.ixvirio.data.model.LatestChapterItem

/**
 * Captures one latest-chapter entry, so each row's click forwards that row's own id.
 */
internal class ChapterReadAction(
    private val onReadChapter: (Long) -> Unit,
    private val item: LatestChapterItem
) : () -> Unit {
    override fun invoke() {
        onReadChapter(item.chapterId)
    }
}
