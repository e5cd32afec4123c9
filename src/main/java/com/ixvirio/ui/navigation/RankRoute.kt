/*
 * Shows RankScreen with the shared AppContainer and a single callback. That callback sends a
 * clicked comic id to navController.openDetail.
 */
package com.ixvirio.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixvirio.di.AppContainer
import com.ixvirio.ui.screens.rank.RankScreen

internal class RankRoute(
    private val container: AppContainer,
    private val navController: NavHostController
) {
    /**
     * This is a member extension that needs both an AnimatedContentScope receiver and a RankRoute
     * in scope to be called.
     */
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        RankScreen(
            container = container,
            onComicClick = RankOpenDetail(navController)
        )
    }
}
