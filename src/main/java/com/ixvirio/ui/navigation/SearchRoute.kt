/*
 * Shows SearchScreen with the shared AppContainer, a back callback that pops the stack, and an id
 * callback. The id callback sends a chosen comic id to openDetail, and both callbacks share one
 * NavHostController.
 */
package com.ixvirio.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixvirio.di.AppContainer
import com.ixvirio.ui.screens.search.SearchScreen

internal class SearchRoute(
    private val container: AppContainer,
    private val navController: NavHostController
) {
    /**
     * This is a member extension that needs both an AnimatedContentScope receiver and a
     * SearchRoute in scope.
     */
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        SearchScreen(
            container = container,
            onBack = SearchPopBack(navController),
            onOpenDetail = SearchOpenDetail(navController)
        )
    }
}
