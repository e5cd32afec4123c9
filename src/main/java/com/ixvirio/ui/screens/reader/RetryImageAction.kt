/*
 * Adds one to a shared counter on each call, e.g. 2 becomes 3, so state readers keyed on it see a
 * change.
 */
package com.ixvirio.ui.screens.reader

import androidx.compose.runtime.MutableIntState

internal class RetryImageAction(
    private val retryKey: MutableIntState
) : () -> Unit {
    override fun invoke() {
        retryKey.intValue = retryKey.intValue + 1
    }
}
