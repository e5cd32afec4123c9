/*
 * A () -> Unit callback that navigates to the "search" route. That route must be registered in the
 * graph, or navigate throws.
 */
package com.ixvirio.ui.navigation

import androidx.navigation.NavHostController

internal class CategoryOpenSearch(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigate("search")
    }
}
