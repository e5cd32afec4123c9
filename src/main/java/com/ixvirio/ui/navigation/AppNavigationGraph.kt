package com.ixvirio.ui.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.ixvirio.di.AppContainer

/**
 * Registers every destination of [ComicRoute] for NavHost's builder. The ids in detail, chapters
 * and reader are Long arguments, since the routes read them with getLong.
 */
internal fun appNavigationGraph(
    container: AppContainer,
    navController: NavHostController
): NavGraphBuilder.() -> Unit = {
    val home = HomeRoute(container, navController)
    val recommend = RecommendRoute(container, navController)
    val category = CategoryRoute(container, navController)
    val rank = RankRoute(container, navController)
    val search = SearchRoute(container, navController)
    val library = LibraryRoute(container, navController)
    val downloads = DownloadsRoute(container, navController)
    val settings = SettingsRoute(container, navController)
    val detail = DetailRoute(container, navController)
    val chapters = ChaptersRoute(container, navController)
    val reader = ReaderRoute(container, navController)
    composable(ComicRoute.Home) { with(home) { invoke(it) } }
    composable(ComicRoute.Recommend) { with(recommend) { invoke(it) } }
    composable(ComicRoute.Category) { with(category) { invoke(it) } }
    composable(ComicRoute.Rank) { with(rank) { invoke(it) } }
    composable(ComicRoute.Search) { with(search) { invoke(it) } }
    composable(ComicRoute.Library) { with(library) { invoke(it) } }
    composable(ComicRoute.Downloads) { with(downloads) { invoke(it) } }
    composable(ComicRoute.Settings) { with(settings) { invoke(it) } }
    composable(ComicRoute.Detail, listOf(navArgument("comicId") { type = NavType.LongType })) { with(detail) { invoke(it) } }
    composable(ComicRoute.Chapters, listOf(navArgument("comicId") { type = NavType.LongType })) { with(chapters) { invoke(it) } }
    composable(ComicRoute.Reader, listOf(navArgument("chapterId") { type = NavType.LongType })) { with(reader) { invoke(it) } }
}
