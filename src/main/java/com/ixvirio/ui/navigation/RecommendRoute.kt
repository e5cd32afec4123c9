/*
 * Shows RecommendScreen with the shared AppContainer, a back callback that pops the stack, and a
 * comic callback. Both callbacks share one NavHostController, and the comic callback opens detail
 * by id.
 */
package com.ixvirio.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixvirio.di.AppContainer
import com.ixvirio.ui.screens.recommend.RecommendScreen

internal class RecommendRoute(
    private val container: AppContainer,
    private val navController: NavHostController
) {
    /**
     * This is a member extension, so it is callable only with an AnimatedContentScope receiver and
     * a RecommendRoute in scope.
     */
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        RecommendScreen(
            container = container,
            onBack = RecommendPopBack(navController),
            onComicClick = RecommendOpenDetail(navController)
        )
    }
}
