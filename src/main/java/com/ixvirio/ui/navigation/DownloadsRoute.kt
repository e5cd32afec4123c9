/*
 * Shows DownloadsScreen with the shared AppContainer and two callbacks on the same
 * NavHostController. Chapter taps reach openReader with a chapter id, and comic taps reach
 * openDetail with a comic id.
 */
package com.ixvirio.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixvirio.di.AppContainer
import com.ixvirio.ui.screens.downloads.DownloadsScreen

internal class DownloadsRoute(
    private val container: AppContainer,
    private val navController: NavHostController
) {
    /**
     * This is a member extension: it needs both an AnimatedContentScope receiver and a
     * DownloadsRoute in scope. New callback objects are built on each composition.
     */
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        DownloadsScreen(
            container = container,
            onOpenChapter = DownloadsOpenReader(navController),
            onComicClick = DownloadsOpenDetail(navController)
        )
    }
}
