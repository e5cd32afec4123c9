/*
 * Callback that writes 0 into the shared selected-tab state, selecting the first tab.
 */
package com.ixvirio.ui.screens.library

import androidx.compose.runtime.MutableIntState

class SelectFirstTab(
    private val selectedTab: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        selectedTab.intValue = 0
    }
}
