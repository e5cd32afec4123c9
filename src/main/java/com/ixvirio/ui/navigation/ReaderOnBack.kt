package com.ixvirio.ui.navigation

import androidx.navigation.NavHostController

/**
 * Back callback for the reader that pops the current back stack entry.
 */
internal class ReaderOnBack(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        // The Boolean result is ignored. When nothing can be popped, nothing happens.
        navController.popBackStack()
    }
}
