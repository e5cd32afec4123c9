package com.ixvirio.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixvirio.di.AppContainer
import com.ixvirio.ui.screens.home.HomeScreen

/**
 * Home screen entry. Comics open their detail, search, recommend and settings are pushed, and the
 * rank, category, library and downloads quick actions switch tabs like the bottom bar.
 */
internal class HomeRoute(
    private val container: AppContainer,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        HomeScreen(
            container = container,
            onComicClick = OpenDetailAction(navController),
            onSearchClick = OpenSearchAction(navController),
            onRecommendClick = OpenRecommendAction(navController),
            onRankClick = OpenRankAction(navController),
            onCategoryClick = { navController.navigateTopLevel(ComicRoute.Category) },
            onLibraryClick = { navController.navigateTopLevel(ComicRoute.Library) },
            onDownloadsClick = { navController.navigateTopLevel(ComicRoute.Downloads) },
            onSettingsClick = { navController.navigate(ComicRoute.Settings) }
        )
    }
}
