package com.ixvirio.ui.navigation

import androidx.navigation.NavHostController

/**
 * Callback that passes the chosen chapter id unchanged to openReader, so another chapter opens as a
 * new reader entry above the current one.
 */
internal class ReaderOnChapterClick(
    private val navController: NavHostController
) : (Long) -> Unit {
    override fun invoke(invocation: Long) {
        navController.openReader(invocation)
    }
}
