package com.ixvirio.ui.screens.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

import com.ixvirio.data.local.ReadingHistoryEntity

/** List item showing the continue-reading card for the most recent history entry. */
class HistoryContinueReadingItem(
    private val history: List<ReadingHistoryEntity>,
    private val onReadChapter: Function1<Long, Unit>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    /**
     * History must not be empty, because first() throws NoSuchElementException. The card shows
     * whichever entry comes first.
     */
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        // A composable lambda compiles to (Composer, Int) -> Unit, so the item runs with the caller's composer.
        val content: @Composable () -> Unit = {
        ContinueReadingCard(
          history.first(),
          onReadChapter
        )
        }
        @Suppress("UNCHECKED_CAST")
        val card = content as (Composer, Int) -> Unit
        card(composer, 0)
    }
}
