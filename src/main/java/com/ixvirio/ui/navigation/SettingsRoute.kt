/*
 * Connects the settings destination to SettingsScreen, handing it the app-wide container and a
 * back callback bound to the NavHostController this route was built with.
 */
package com.ixvirio.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ixvirio.di.AppContainer
import com.ixvirio.ui.screens.settings.SettingsScreen

/**
 * Settings screen entry. Back pops this entry.
 */
internal class SettingsRoute(
    private val container: AppContainer,
    private val navController: NavHostController
) {
    /**
     * The entry goes unread, since this destination declares no navigation arguments.
     */
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        SettingsScreen(
            container = container,
            onBack = { navController.popBackStack() }
        )
    }
}
