/*
 * Shows CategoryScreen with the shared AppContainer and two callbacks built on one
 * NavHostController. A comic click goes to openDetail with its id, and the search action navigates
 * to search.
 */
package com.ixvirio.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixvirio.di.AppContainer
import com.ixvirio.ui.screens.category.CategoryScreen

internal class CategoryRoute(
    private val container: AppContainer,
    private val navController: NavHostController
) {
    /**
     * This is a member extension, so a caller needs both an AnimatedContentScope receiver and a
     * CategoryRoute in scope, for example via with(route).
     */
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        CategoryScreen(
            container = container,
            onComicClick = CategoryOpenDetail(navController),
            onSearchClick = CategoryOpenSearch(navController)
        )
    }
}
