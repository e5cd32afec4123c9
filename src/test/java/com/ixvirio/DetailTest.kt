/*
 * Drives the detail screen of comic 103 (铁拳少年) through MainActivity and the stub server. It covers
 * loading with retry, favourites, opening chapters, related comics, auto-caching of the latest
 * chapter and the sortable chapter list. Most tests begin with openDetail, which clicks the first
 * 铁拳少年 node on home and waits for the comic's description. The fallback test instead builds
 * DetailViewModel directly over a repository whose HTTP client strips chosen CSS classes from
 * every response. Before each test, WorkManager is replaced by a test instance with a synchronous
 * executor, so queued downloads can be looked up.
 */
package com.ixvirio

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.ixvirio.data.remote.ComicApi
import com.ixvirio.data.repository.ComicRepository
import com.ixvirio.ui.screens.detail.DetailViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Detail and chapter list, driven through MainActivity against the stand-in server (comic 103 铁拳少年). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DetailTest {
    @get:Rule(order = 0) val server = StubServerRule()
    /**
     * Order 1 nests the compose rule inside the server rule, so the server is set up before
     * MainActivity starts loading.
     */
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    private val app get() = ApplicationProvider.getApplicationContext<IxviRioApp>()
    private val description = "街头少年踏上格斗之路，一拳一拳打出自己的名字。"

    @Before fun testWorkManager() {
        // A synchronous executor makes enqueued work visible at once through
        // getWorkInfosForUniqueWork.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    private fun openDetail() {
        rule.waitForText("铁拳少年")
        // The first match is clicked because the title can appear in several home sections.
        rule.onAllNodesWithText("铁拳少年").onFirst().performClick()
        rule.waitForText(description)
    }

    /**
     * Scrolls the first scrollable container until a node with the text exists, since parts of the
     * detail list further down may not be composed yet.
     */
    private fun scrollTo(text: String) = rule.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text))

    private fun assertReaderShows(chapter: String) {
        // The reader is recognised by its 缓存本话 action first, so a chapter title still shown on the
        // detail or list screen cannot satisfy the check.
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("缓存本话").fetchSemanticsNodes().isNotEmpty() }
        rule.waitForText(chapter)
    }

    @Test fun detailLoadsAfterRetry() {
        rule.waitForText("铁拳少年")
        // Going offline after home has loaded makes only the detail request fail, which brings up
        // 重试.
        server.offline()
        rule.onAllNodesWithText("铁拳少年").onFirst().performClick()
        rule.waitForText("重试")
        server.online()
        rule.onNodeWithText("重试").performClick()
        rule.waitForText(description)
        listOf("赵刚", "开始阅读", "全部章节", "最新更新").forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test fun togglesFavourite() {
        openDetail()
        rule.onNodeWithContentDescription("收藏").performClick()
        rule.waitUntil { rule.onAllNodesWithContentDescription("取消收藏").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(listOf(103L), runBlocking { app.container.libraryRepository.favorites.first() }.map { it.comicId })
        rule.onNodeWithContentDescription("取消收藏").performClick()
        rule.waitUntil { rule.onAllNodesWithContentDescription("收藏").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(runBlocking { app.container.libraryRepository.favorites.first() }.isEmpty())
    }

    @Test fun startReadingOpensStartChapter() {
        openDetail()
        rule.onNodeWithText("开始阅读").performClick()
        assertReaderShows("第1话 街头")
    }

    /** Start chapter, else latest, else the first of the fetched list (whose failure shows inline). */
    @Test fun startReadingFallsBackToLatestThenFirst() {
        // Class names to delete from every HTML response; each load call sets it before its model
        // fetches.
        var strip = listOf<String>()
        // Copies the app's client and adds an interceptor, so the parser no longer finds elements
        // marked with the listed classes.
        val client = app.container.okHttpClient.newBuilder().addInterceptor { chain ->
            val response = chain.proceed(chain.request())
            // With strip = [primary], every class="primary" is replaced by an empty string, one
            // class name per fold step.
            val html = strip.fold(response.body!!.string()) { text, cls -> text.replace("class=\"$cls\"", "") }
            // string() consumed the body, so a new one is built from the edited text with the
            // original content type.
            response.newBuilder().body(html.toResponseBody(response.body!!.contentType())).build()
        }.build()
        // A separate repository over that client, so the stripping affects only the models built
        // here and not the app's container.
        val repository = ComicRepository(ComicApi(client, Json { ignoreUnknownKeys = true; isLenient = true; coerceInputValues = true }))
        fun load(vararg cls: String): DetailViewModel {
            strip = cls.toList()
            val c = app.container
            val model = DetailViewModel(103, repository, c.libraryRepository, c.downloadRepository, c.settingsRepository)
            // Idles Compose on each poll until loading ends, then requires that no error was set.
            rule.waitUntil(15_000) { rule.waitForIdle(); !model.state.value.loading }
            assertEquals(null, model.state.value.error)
            return model
        }
        val opened = mutableListOf<Long>()
        // Unstripped, the start chapter 3001 opens; without primary, the latest chapter 3005 opens
        // instead.
        load().openChapter { opened += it }
        load("primary").openChapter { opened += it }
        assertEquals(listOf(3001L, 3005L), opened)
        // With both classes stripped, the model must fetch the chapter list, and while offline
        // that fetch fails inline: nothing opens and openingChapter is cleared.
        val model = load("primary", "latest-box-link")
        server.offline()
        model.openChapter { opened += it }
        rule.waitUntil(15_000) { rule.waitForIdle(); model.state.value.error != null }
        assertTrue(opened.size == 2 && !model.state.value.openingChapter)
        server.online()
        // Back online, the same model fetches the list and opens its first chapter, 3001.
        model.openChapter { opened += it }
        rule.waitUntil(15_000) { rule.waitForIdle(); opened.size == 3 }
        assertEquals(3001L, opened.last())
    }

    @Test fun opensLatestChapter() {
        openDetail()
        scrollTo("第5话 决赛前夜")
        rule.onNodeWithText("第5话 决赛前夜").performClick()
        assertReaderShows("第5话 决赛前夜")
    }

    @Test fun opensChapterList() {
        openDetail()
        rule.onNodeWithText("全部章节").performClick()
        rule.waitForText("铁拳少年 · 5话")
        listOf("章节目录", "第1话 街头", "第5话 决赛前夜").forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test fun opensRelatedComic() {
        openDetail()
        scrollTo("龙骑传说")
        rule.onNodeWithText("龙骑传说").performClick()
        rule.waitForText("失去龙的骑士与刚孵化的幼龙，一同踏上旅程。")
        rule.onNodeWithText("高桥翔").assertExists()
        // Back returns to the comic it was opened from.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForText("街头少年踏上格斗之路，一拳一拳打出自己的名字。")
    }

    @Test fun autoCacheQueuesLatestChapter() {
        runBlocking { app.container.settingsRepository.setAutoCacheLatest(true) }
        try {
            openDetail()
            // Unique work is named chapter_<id>; 3005 is the latest chapter of comic 103.
            val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("chapter_3005")
            rule.waitUntil(15_000) { rule.waitForIdle(); work.get().isNotEmpty() }
            // Downloads wait for Wi-Fi by default.
            assertEquals(WorkInfo.State.ENQUEUED, work.get().single().state)
        } finally {
            // Reset in finally so the stored setting does not carry into later tests.
            runBlocking { app.container.settingsRepository.setAutoCacheLatest(false) }
        }
    }

    @Test fun chapterListSortsAndOpensChapter() {
        openDetail()
        rule.onNodeWithText("全部章节").performClick()
        rule.waitForText("第5话 决赛前夜")
        // Compares vertical positions in the root: ascending order puts 第1话 above 第5话, and 排序
        // reverses it.
        fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top
        assertTrue(top("第1话 街头") < top("第5话 决赛前夜"))
        rule.onNodeWithContentDescription("排序").performClick()
        rule.waitForIdle()
        assertTrue(top("第1话 街头") > top("第5话 决赛前夜"))
        rule.onNodeWithText("第2话 道场").performClick()
        assertReaderShows("第2话 道场")
    }
}
