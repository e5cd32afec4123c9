package com.ixvirio

import android.view.WindowManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.dp
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.WorkManager
import com.ixvirio.data.download.ChapterDownloadWorker
import com.ixvirio.data.model.ComicImage
import com.ixvirio.data.model.ImagesData
import com.ixvirio.ui.screens.reader.LoadedReaderChapter
import com.ixvirio.ui.screens.reader.ReaderPosition
import com.ixvirio.ui.screens.reader.extractId
import com.ixvirio.ui.screens.reader.readerChapterStartIndex
import com.ixvirio.ui.screens.reader.resolveReaderPosition
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** The reader driven through MainActivity against the local server: 铁拳少年 opens at 第1话 (2 pages). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ReaderTest {
    @get:Rule(order = 0) val server = StubServerRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val container get() = (rule.activity.application as IxviRioApp).container
    private val pages get() = rule.onNode(hasScrollToIndexAction())

    /** Home → 铁拳少年 → 开始阅读 (第1话 街头), waiting for the reader's header. */
    private fun openFirstChapter() {
        rule.openFirstChapter()
        rule.waitForText("铁拳少年 · 1/2")
    }

    /** Also runs the main looper's posted work, which conditions that read no UI would not. */
    private fun until(condition: () -> Boolean) = rule.waitUntil(15_000) { ShadowLooper.idleMainLooper(); condition() }

    /**
     * Scrolls to index 2, the footer after 第1话's two pages, until 第2话 has been appended there and
     * its first page is the one being read: the append may still be in flight when the footer is reached.
     */
    private fun scrollToAppended() = until {
        pages.performScrollToIndex(2)
        rule.onAllNodesWithText("铁拳少年 · 1/3").fetchSemanticsNodes().isNotEmpty()
    }

    private fun waitForImage(description: String) = until {
        rule.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun chapterShowsItsPagesInOrder() {
        openFirstChapter()
        waitForImage("第1页")
        waitForImage("第2页")
        val first = rule.onNodeWithContentDescription("第1页").fetchSemanticsNode().boundsInRoot
        val second = rule.onNodeWithContentDescription("第2页").fetchSemanticsNode().boundsInRoot
        assertTrue(first.bottom <= second.top)
    }

    @Test fun scrollingSavesPositionToHistory() {
        openFirstChapter()
        // Page 2 can stand at the top once the pages have their image heights.
        until { pages.performScrollToIndex(1); rule.onAllNodesWithText("铁拳少年 · 2/2").fetchSemanticsNodes().isNotEmpty() }
        until {
            // The view model debounces history writes by 450 ms of main-looper time, which Robolectric advances only on request.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
            runBlocking { container.libraryRepository.history.first() }
                .any { it.comicId == 103L && it.chapterId == 3001L && it.page == 2 && it.totalPages == 2 }
        }
    }

    @Test fun reachingTheEndAppendsNextChapter() {
        openFirstChapter()
        scrollToAppended()
        rule.waitForText("第2话 道场")
    }

    @Test fun catalogOpensSortsScrollsToLoadedOrOpensAnother() {
        openFirstChapter()
        scrollToAppended()
        rule.onNodeWithContentDescription("章节目录").performClick()
        rule.waitForText("第5话 决赛前夜")
        val top = { title: String -> rule.onAllNodesWithText(title).onLast().fetchSemanticsNode().boundsInRoot.top }
        assertTrue(top("第1话 街头") < top("第5话 决赛前夜"))
        rule.onNodeWithContentDescription("切换正序倒序").performClick()
        until { top("第5话 决赛前夜") < top("第1话 街头") }
        // 第2话 is loaded: the catalog closes and the list scrolls to it in place.
        rule.onAllNodesWithText("第2话 道场").onLast().performClick()
        rule.waitForText("铁拳少年 · 1/3")
        rule.onNodeWithContentDescription("章节目录").performClick()
        rule.waitForText("第5话 决赛前夜")
        rule.onAllNodesWithText("第5话 决赛前夜").onLast().performClick()
        rule.waitForText("铁拳少年 · 1/4")
    }

    @Test fun scrollbarDragJumpsThroughPages() {
        openFirstChapter()
        scrollToAppended() // five pages loaded now
        pages.performScrollToIndex(0)
        rule.waitForText("铁拳少年 · 1/2")
        // A short drag to the bottom of the 20dp track on the right maps to the end of the five pages.
        pages.performTouchInput {
            val x = right - 10.dp.toPx()
            swipe(Offset(x, bottom - 80.dp.toPx()), Offset(x, bottom - 10.dp.toPx()))
        }
        // 70dp of list scrolling would stay on 第1话's 420dp+ pages; the scrollbar maps it into 第2话's.
        until { rule.onAllNodes(hasText("铁拳少年 · ", substring = true) and hasText("/3", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun failedImageRetries() {
        openFirstChapter()
        rule.onNodeWithContentDescription("章节目录").performClick()
        rule.waitForText("第5话 决赛前夜")
        rule.onAllNodesWithText("第5话 决赛前夜").onLast().performClick()
        rule.waitForText("铁拳少年 · 1/4")
        waitForImage("第2页")
        server.offline()
        pages.performScrollToIndex(3) // page 4 has never been requested
        rule.waitForText("第4页加载失败")
        server.online()
        rule.onAllNodesWithText("重试").onLast().performClick()
        waitForImage("第4页")
    }

    @Test fun downloadedChapterReadsWithoutNetwork() {
        WorkManagerTestInitHelper.initializeTestWorkManager(
            rule.activity, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        openFirstChapter()
        rule.onNodeWithContentDescription("缓存本话").performClick()
        val workManager = WorkManager.getInstance(rule.activity)
        until { workManager.getWorkInfosForUniqueWork("chapter_3001").get().isNotEmpty() }
        val work = workManager.getWorkInfosForUniqueWork("chapter_3001").get().single()
        WorkManagerTestInitHelper.getTestDriver(rule.activity)!!.setAllConstraintsMet(work.id)
        until {
            runBlocking { container.downloadRepository.localDownload(3001) }?.status == ChapterDownloadWorker.STATUS_COMPLETE
        }
        server.offline()
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.waitForText("开始阅读")
        rule.onAllNodesWithText("开始阅读").onFirst().performClick()
        rule.waitForText("铁拳少年 · 1/2")
        waitForImage("第1页")
        waitForImage("第2页")
    }

    @Test fun screenStaysOnWhileSettingSaysSo() {
        val keepOn = { rule.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0 }
        openFirstChapter()
        until { keepOn() }
        try {
            runBlocking { container.settingsRepository.setKeepScreenOn(false) }
            until { !keepOn() }
            runBlocking { container.settingsRepository.setKeepScreenOn(true) }
            until { keepOn() }
            rule.activity.onBackPressedDispatcher.onBackPressed()
            until { !keepOn() }
        } finally {
            runBlocking { container.settingsRepository.setKeepScreenOn(true) }
        }
    }

    /** The index rules the jobs above rest on: 3 + 2 pages loaded, the footer after them. */
    @Test fun pageResolutionRules() {
        fun chapter(id: Long, count: Int) = LoadedReaderChapter(
            ImagesData(chapterId = id, total = count, images = (1..count).map { ComicImage(page = it, url = "u$it") })
        )
        val loaded = listOf(chapter(1001, 3), chapter(1002, 2))
        assertEquals(0, readerChapterStartIndex(loaded, 1001))
        assertEquals(3, readerChapterStartIndex(loaded, 1002))
        assertNull(readerChapterStartIndex(loaded, 1003))
        assertEquals(ReaderPosition(0, 3), resolveReaderPosition(loaded, 2))
        assertEquals(ReaderPosition(1, 1), resolveReaderPosition(loaded, 3))
        assertNull(resolveReaderPosition(loaded, 5))
        assertNull(resolveReaderPosition(loaded, -1))
        assertEquals(3002L, extractId("https://www.example.com/chapter.php?id=3002"))
        assertEquals(0L, extractId(""))
        assertEquals(0L, extractId("https://www.example.com/comic.php"))
    }
}
