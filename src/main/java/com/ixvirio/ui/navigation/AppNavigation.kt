/*
 * Builds the app's root UI: a Scaffold whose bottom bar shows only on main tab routes, wrapping a
 * NavHost that starts at "home" with all transitions turned off, plus the config dialogs on top.
 * AppConfigViewModel is built from the container's repository, its reward ad manager and the
 * application context, and its state feeds AppConfigDialogs. The extension functions below set how
 * each kind of screen is opened: tab switches save and restore back stacks, while detail and
 * reader screens are pushed as single-top.
 */
package com.ixvirio.ui.navigation

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.ixvirio.di.AppContainer
import com.ixvirio.ui.components.AppBottomBar
import com.ixvirio.ui.components.MainTabs
import com.ixvirio.ui.startup.AppConfigDialogs
import com.ixvirio.ui.startup.AppConfigViewModel

@Composable
fun AppNavigation(container: AppContainer) {
    val navController = rememberNavController()
    val context = LocalContext.current
    // Passes the application context rather than the composition's own context, so the ViewModel
    // never holds an Activity-scoped one.
    val appConfigViewModel: AppConfigViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                AppConfigViewModel(
                    container.appConfigRepository,
                    container.rewardAdManager,
                    context.applicationContext
                )
            }
        }
    )
    // Runs on every ON_RESUME, including the first one, so config is fetched again each time the
    // app comes back to the foreground.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        appConfigViewModel.refreshConfig()
    }
    val appConfigState = appConfigViewModel.state.collectAsStateWithLifecycle()
    // Null before the graph has a back stack entry; then no tab matches and the bottom bar stays
    // hidden.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route
    // The bottom bar is only shown on the main tab destinations
    val shouldShowBottomBar = MainTabs.any { it.route == currentRoute }

    Scaffold(
        bottomBar = {
            if (shouldShowBottomBar) {
                AppBottomBar(
                    currentRoute,
                    { route -> navController.navigateTopLevel(route) }
                )
            }
        },
        containerColor = Color.Transparent,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = "home",
            modifier = Modifier.padding(innerPadding),
            enterTransition = { EnterTransition.None },
            exitTransition = { ExitTransition.None },
            popEnterTransition = { EnterTransition.None },
            popExitTransition = { ExitTransition.None },
            builder = appNavigationGraph(
                container = container,
                navController = navController
            )
        )
    }
    // Drawn after the Scaffold, so the dialogs sit above the navigation content.
    AppConfigDialogs(
        appConfigState.value,
        appConfigViewModel::onUpdateClick,
        appConfigViewModel::onHomeButtonClick
    )
}

/**
 * Pops everything above the start destination and saves that stack, then restores the target tab's
 * saved stack. For example, after home, then detail, then rank, going back to home shows detail
 * again. Single-top stops a reselected tab from stacking a copy.
 */
internal fun NavHostController.navigateTopLevel(route: String) {
    navigate(route) {
        popUpTo(graph.findStartDestination().id) {
            saveState = true
        }
        launchSingleTop = true
        restoreState = true
    }
}

/**
 * Single-top means a repeated tap on the same comic does not push a second detail screen.
 */
internal fun NavHostController.openDetail(comicId: Long) {
    navigate(ComicRoute.detail(comicId)) {
        launchSingleTop = true
    }
}

internal fun NavHostController.openReader(chapterId: Long) {
    navigate(ComicRoute.reader(chapterId)) {
        launchSingleTop = true
    }
}
