/*
 * Function object that pushes the search route with a plain navigate call, without single-top.
 */
package com.ixvirio.ui.navigation

import androidx.navigation.NavHostController

internal class OpenSearchAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigate("search")
    }
}
