/*
 * Wraps openDetail as a (Long) -> Unit, so callers open a comic detail by its id.
 */
package com.ixvirio.ui.navigation

import androidx.navigation.NavHostController

internal class OpenDetailAction(
    private val navController: NavHostController
) : (Long) -> Unit {
    override fun invoke(comicId: Long) {
        navController.openDetail(comicId)
    }
}
