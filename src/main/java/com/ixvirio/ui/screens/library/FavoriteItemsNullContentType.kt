package com.ixvirio.ui.screens.library

/** Default content type for the favorites grid items: none. */
object FavoriteItemsNullContentType : Function1<Any?, Nothing?> {
    /**
     * Returning null puts every item under one shared content type.
     */
    override fun invoke(item: Any?): Nothing? { return null }
}
