/*
 * A () -> Unit callback that pops the current back stack entry and ignores popBackStack's Boolean
 * result.
 */
package com.ixvirio.ui.navigation

import androidx.navigation.NavHostController

internal class SearchPopBack(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
