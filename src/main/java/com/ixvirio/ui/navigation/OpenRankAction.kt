/*
 * Function object that switches to the rank tab through navigateTopLevel, keeping saved tab state.
 */
package com.ixvirio.ui.navigation

import androidx.navigation.NavHostController

internal class OpenRankAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigateTopLevel("rank")
    }
}
