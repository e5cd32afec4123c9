package com.ixvirio.ui.screens.search

import androidx.compose.foundation.text.KeyboardActionScope

/** Triggers a search when the keyboard action is performed. */
internal class SearchSubmitAction(private val viewModel: SearchViewModel) : (KeyboardActionScope) -> Unit {
    /**
     * The scope is ignored; any keyboard action reaching this handler submits.
     */
    override fun invoke(scope: KeyboardActionScope) {
        viewModel.submit()
    }
}
