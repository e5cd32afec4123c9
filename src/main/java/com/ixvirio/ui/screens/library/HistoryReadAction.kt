package com.ixvirio.ui.screens.library

import com.ixvirio.data.local.ReadingHistoryEntity

/** Opens the chapter recorded in a history entry. */
class HistoryReadAction(
    private val onReadChapter: Function1<Long, Unit>,
    private val item: ReadingHistoryEntity
) : Function0<Unit> {
    /**
     * Passes the chapter id, not the comic id, when reading.
     */
    override operator fun invoke() { onReadChapter(item.chapterId) }
}
