package com.ixvirio.ui.screens.library

/** Default content type for the favorites grid items: none. */
object FavoriteItemsNullKey : Function1<Any?, Nothing?> {
    /**
     * Returning null puts every item under one shared content type.
     */
    override fun invoke(p0: Any?): Nothing? { return null }
}
