/*
 * Wraps navController.openDetail as a (Long) -> Unit callback, so the downloads list can open a
 * comic by its id.
 */
package com.ixvirio.ui.navigation

import androidx.navigation.NavHostController

internal class DownloadsOpenDetail(
    private val navController: NavHostController
) : (Long) -> Unit {
    override fun invoke(comicId: Long) {
        navController.openDetail(comicId)
    }
}
