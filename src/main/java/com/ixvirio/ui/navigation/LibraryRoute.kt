/*
 * Shows LibraryScreen with the shared AppContainer and two id callbacks on one NavHostController.
 * A comic click takes its comic id to openDetail. A read request takes its chapter id to
 * openReader.
 */
package com.ixvirio.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixvirio.di.AppContainer
import com.ixvirio.ui.screens.library.LibraryScreen

internal class LibraryRoute(
    private val container: AppContainer,
    private val navController: NavHostController
) {
    /**
     * This is a member extension, so callers need an AnimatedContentScope receiver and a
     * LibraryRoute in scope at the same time.
     */
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        LibraryScreen(
            container = container,
            onComicClick = LibraryOpenDetail(navController),
            onReadChapter = LibraryOpenReader(navController)
        )
    }
}
