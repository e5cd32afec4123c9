package com.ixvirio.ui.screens.library

import com.ixvirio.data.local.ReadingHistoryEntity

/** Deletes the history of the comic in a history entry. */
class HistoryDeleteAction(
    private val onDelete: Function1<Long, Unit>,
    private val item: ReadingHistoryEntity
) : Function0<Unit> {
    /**
     * Passes the comic id, not the chapter id, when deleting.
     */
    override operator fun invoke() { onDelete(item.comicId) }
}
