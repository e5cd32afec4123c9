/*
 * Wraps navController.openReader as a (Long) -> Unit callback. The value passed in is a chapter
 * id, not a comic id.
 */
package com.ixvirio.ui.navigation

import androidx.navigation.NavHostController

internal class DownloadsOpenReader(
    private val navController: NavHostController
) : (Long) -> Unit {
    override fun invoke(chapterId: Long) {
        navController.openReader(chapterId)
    }
}
