package com.ixvirio.ui.screens.library

import com.ixvirio.data.local.FavoriteComicEntity

/** Key selector for the favorites grid: the comic id. */
object FavoriteComicIdKey : Function1<FavoriteComicEntity, Long?> {
    /**
     * Comic ids must be unique here, since lazy grids reject duplicate keys.
     */
    override fun invoke(entity: FavoriteComicEntity): Long? { return entity.comicId }
}
