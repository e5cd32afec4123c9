package com.ixvirio.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixvirio.di.AppContainer
import com.ixvirio.ui.screens.detail.DetailScreen

/**
 * Shows the detail of the comic id in the back stack entry. Back pops it; chapters open the reader,
 * the chapter list opens for the same comic, and related comics push another detail.
 */
internal class DetailRoute(
    private val container: AppContainer,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // Without navigation arguments nothing is shown.
        val comicId = entry.arguments?.getLong("comicId") ?: return
        DetailScreen(
            container = container,
            comicId = comicId,
            onBack = { navController.popBackStack() },
            onReadChapter = { navController.openReader(it) },
            onOpenChapters = { navController.navigate(ComicRoute.chapters(comicId)) },
            // A plain push: openDetail's single-top would swap this comic for the related one in
            // place (same destination), so back could not return to it.
            onComicClick = { navController.navigate(ComicRoute.detail(it)) }
        )
    }
}
