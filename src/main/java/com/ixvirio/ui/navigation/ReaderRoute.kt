/*
 * Reads the chapter id from the back stack entry's arguments and shows ReaderScreen for it. It
 * passes the shared AppContainer and ReaderOnBack and ReaderOnChapterClick callbacks, both built
 * on the same NavHostController.
 */
package com.ixvirio.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixvirio.di.AppContainer
import com.ixvirio.ui.screens.reader.ReaderScreen

internal class ReaderRoute(
    private val container: AppContainer,
    private val navController: NavHostController
) {
    /**
     * Bundle.getLong returns a primitive, so the elvis only triggers when arguments is null. If
     * the bundle exists but has no "chapterId" key, getLong yields 0 and ReaderScreen receives
     * chapterId 0.
     */
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // Without navigation arguments nothing is shown.
        val chapterId = entry.arguments?.getLong("chapterId") ?: return
        ReaderScreen(
            container = container,
            chapterId = chapterId,
            onBack = ReaderOnBack(navController),
            onOpenChapter = ReaderOnChapterClick(navController)
        )
    }
}
