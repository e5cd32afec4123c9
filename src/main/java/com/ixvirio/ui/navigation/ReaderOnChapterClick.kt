package com.ixvirio.ui.navigation

import androidx.navigation.NavHostController

/**
 * Callback that passes the chosen chapter id unchanged to openReader. openReader is single-top, so
 * another chapter takes the current reader entry's place and back leaves the reader.
 */
internal class ReaderOnChapterClick(
    private val navController: NavHostController
) : (Long) -> Unit {
    override fun invoke(chapterId: Long) {
        navController.openReader(chapterId)
    }
}
