/*
 * Binds one carousel entry to the comic click callback, so calling it reports that entry's id.
 */
package com.ixvirio.ui.screens.home

private class HeroCarouselItemClick(
    private val onComicClick: (Long) -> Unit,
    private val item: com.ixvirio.data.model.CarouselItem,
) : () -> Unit {
    override fun invoke() {
        onComicClick(item.id)
    }
}
