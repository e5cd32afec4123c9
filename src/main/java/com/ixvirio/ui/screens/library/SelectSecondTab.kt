/*
 * Callback that writes 1 into the shared selected-tab state, selecting the second tab.
 */
package com.ixvirio.ui.screens.library

import androidx.compose.runtime.MutableIntState

class SelectSecondTab(
    private val selectedTab: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        selectedTab.intValue = 1
    }
}
