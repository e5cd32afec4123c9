package com.ixvirio.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixvirio.di.AppContainer
import com.ixvirio.ui.screens.chapters.ChaptersScreen

/**
 * Shows the chapter list of the comic id in the back stack entry. Back pops it, and a chapter
 * opens the reader.
 */
internal class ChaptersRoute(
    private val container: AppContainer,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // Without navigation arguments nothing is shown.
        val comicId = entry.arguments?.getLong("comicId") ?: return
        ChaptersScreen(
            container = container,
            comicId = comicId,
            onBack = { navController.popBackStack() },
            onReadChapter = { navController.openReader(it) }
        )
    }
}
