package com.ixvirio.ui.screens.library

import com.ixvirio.data.local.ReadingHistoryEntity

/** Key selector for the history list: the comic id. */
object HistoryComicIdKey : Function1<ReadingHistoryEntity, Long?> {
    /**
     * Comic ids must be unique, so each comic appears once.
     */
    override fun invoke(entity: ReadingHistoryEntity): Long? { return entity.comicId }
}
