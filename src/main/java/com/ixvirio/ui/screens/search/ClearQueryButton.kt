/*
 * Composable that shows a close icon only while the current query is non-empty. Tapping it runs
 * ClearQueryAction, which sends an empty query to the view model.
 */
package com.ixvirio.ui.screens.search

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/** "×" button that wipes the search field, shown only while the query is non-empty. */
internal class ClearQueryButton(private val state: State<SearchUiState>, private val viewModel: SearchViewModel) {
    @Composable
    operator fun invoke() {
        // Reading state.value during composition makes the button appear or disappear as the query
        // changes.
        if (state.value.query.isNotEmpty()) {
            IconButton(onClick = ClearQueryAction(viewModel)) {
                Icon(Icons.Default.Close, contentDescription = "清空")
            }
        }
    }
}
