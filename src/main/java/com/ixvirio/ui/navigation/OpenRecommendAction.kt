/*
 * Function object that pushes the recommend route with a plain navigate call, without single-top.
 */
package com.ixvirio.ui.navigation

import androidx.navigation.NavHostController

internal class OpenRecommendAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigate("recommend")
    }
}
