/*
 * Holds navigation route strings; the three patterns with a brace placeholder each pair with a
 * builder that puts a numeric id into the same path.
 */
package com.ixvirio.ui.navigation

object ComicRoute {
    const val Home = "home"
    const val Recommend = "recommend"
    const val Category = "category"
    const val Rank = "rank"
    const val Search = "search"
    const val Library = "library"
    const val Downloads = "downloads"
    const val Settings = "settings"
    const val Reader = "reader/{chapterId}"
    const val Detail = "detail/{comicId}"
    const val Chapters = "chapters/{comicId}"
    /**
     * Must match the Detail pattern, e.g. detail(42) gives "detail/42".
     */
    fun detail(comicId: Long) = "detail/$comicId"
    fun chapters(comicId: Long) = "chapters/$comicId"
    fun reader(chapterId: Long) = "reader/$chapterId"
}
