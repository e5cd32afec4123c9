package com.ixvirio

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.view.WindowManager
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.hasParent
import androidx.test.espresso.Espresso.pressBack
import androidx.work.impl.WorkManagerImpl
import com.ixvirio.data.download.ChapterDownloadWorker
import com.ixvirio.data.model.DetailData
import com.ixvirio.data.repository.AppSettings
import com.ixvirio.data.repository.SettingsRepository
import kotlinx.coroutines.flow.first
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

/** The 书架 tab over the app's own LibraryRepository, and the settings screen's stored values and their effects. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LibrarySettingsTest {
    @get:Rule(order = 0) val server = StubServerRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val library get() = (rule.activity.application as IxviRioApp).container.libraryRepository

    private fun openLibrary() {
        rule.waitForText("铁拳少年")
        rule.onAllNodesWithText("书架").onLast().performClick()
        rule.waitForText("最近阅读")
    }

    private val settings get() = (rule.activity.application as IxviRioApp).container.settingsRepository

    /** The app's one DataStore outlives a test in this process, so each test leaves the defaults behind. */
    @After fun restoreDefaultSettings() = runBlocking {
        AppSettings().run {
            settings.setApiBaseUrl(apiBaseUrl); settings.setPassword(password); settings.setWebtoonMode(webtoonMode)
            settings.setRecentHistoryEnabled(recentHistoryEnabled); settings.setRecentItemLimit(recentItemLimit)
            settings.setFeedEnabled(feedEnabled); settings.setFeedRows(feedRows); settings.setKeepScreenOn(keepScreenOn)
            settings.setWifiOnly(wifiOnlyDownload); settings.setAutoCacheLatest(autoCacheLatest)
        }
    }

    private fun openSettings() {
        rule.waitForText("铁拳少年")
        rule.onNodeWithContentDescription("设置").performClick()
        rule.waitForText("服务器")
    }

    private fun switchOf(title: String) = rule.onNode(isToggleable() and hasParent(hasText(title)))

    private fun flipSwitch(title: String) {
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(title))
        rule.onNodeWithText(title).performClick()
    }

    /** Runs the main looper's delayed work too, such as the reader's 450 ms history debounce. */
    private fun until(condition: () -> Boolean) =
        rule.waitUntil(15_000) { ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); condition() }

    private fun readFirstChapter() {
        rule.openFirstChapter()
        rule.waitForText("铁拳少年 · 1/2")
    }

    private fun waitGone(text: String) = rule.waitUntil(15_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    @Test fun historyContinuesOpensDeletesAndClears() {
        // Each save is stamped with the clock; the short pauses give the three distinct times.
        runBlocking {
            library.saveHistory(105, "猫咪公寓", "", 5001, "第1话 新房东", 1, 2)
            Thread.sleep(5)
            library.saveHistory(101, "星海旅人", "", 1003, "第3话 无声信号", 1, 2)
            Thread.sleep(5)
            library.saveHistory(103, "铁拳少年", "", 3002, "第2话 道场", 2, 3)
        }
        openLibrary()
        // The newest entry heads the list as the continue card, with its stored page count.
        rule.waitForText("已读 2/3 页")
        rule.onNodeWithText("第2话 道场").assertExists()
        rule.onAllNodesWithContentDescription("删除记录").fetchSemanticsNodes().let { assertEquals(2, it.size) }
        // Deleting a row removes only that comic.
        rule.onAllNodesWithContentDescription("删除记录").onLast().performClick()
        waitGone("猫咪公寓")
        rule.onNodeWithText("星海旅人").assertExists()
        // 继续 opens the card's chapter in the reader; a row opens its own chapter.
        rule.onNodeWithText("继续").performClick()
        rule.waitUntil(15_000) { rule.onAllNodesWithText("铁拳少年 · ", substring = true).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithText("第2话 道场").onFirst().assertExists()
        pressBack()
        rule.waitForText("星海旅人")
        rule.onNodeWithText("星海旅人").performClick()
        rule.waitUntil(15_000) { rule.onAllNodesWithText("星海旅人 · ", substring = true).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithText("第3话 无声信号").onFirst().assertExists()
        pressBack()
        // The clear button belongs to the history tab only.
        rule.waitForText("清空历史")
        rule.onNodeWithText("我的收藏").performClick()
        waitGone("清空历史")
        rule.onNodeWithText("最近阅读").performClick()
        rule.waitForText("清空历史")
        rule.onNodeWithText("清空历史").performClick()
        rule.waitForText("还没有阅读记录")
        assertEquals(emptyList<Any>(), runBlocking { library.history.first() })
    }

    @Test fun favouritesOpenAndRemove() {
        val cover = server.server.baseUrl() + "/img/cover/"
        runBlocking {
            library.setFavorite(DetailData(102, "樱花便当", cover + "102.png", "早川晴", "已完结"), true)
            Thread.sleep(5)
            library.setFavorite(DetailData(101, "星海旅人", cover + "101.png", "林远", "连载中"), true)
        }
        openLibrary()
        rule.onNodeWithText("我的收藏").performClick()
        rule.waitForText("樱花便当")
        // A tile opens the comic's detail page.
        rule.onNodeWithText("星海旅人").performClick()
        rule.waitForText("开始阅读")
        rule.onAllNodesWithText("星海旅人").onFirst().assertExists()
        pressBack()
        // The tab is plain remembered state, so the library comes back on 最近阅读.
        rule.waitForText("最近阅读")
        rule.onNodeWithText("我的收藏").performClick()
        rule.waitForText("樱花便当")
        // The newest favourite comes first; its delete button removes it alone.
        rule.onAllNodesWithContentDescription("删除收藏").onFirst().performClick()
        waitGone("星海旅人")
        rule.onNodeWithText("樱花便当").assertExists()
        rule.onNodeWithContentDescription("删除收藏").performClick()
        rule.waitForText("书架还是空的")
    }

    @Test fun settingsKeepEachValueAcrossRestart() {
        rule.waitForText("铁拳少年")
        rule.onNodeWithContentDescription("设置").performClick()
        rule.waitForText("服务器")
        rule.onNodeWithText("服务器").performTextInput("http://example.test")
        rule.waitForText("http://example.test")
        rule.onNodeWithText("密码").performTextInput("s3cret")
        rule.onNodeWithText("分页").performClick()
        val list = rule.onNode(hasScrollToIndexAction())
        list.performScrollToNode(hasText("记录最近阅读"))
        rule.onNodeWithText("记录最近阅读").performClick()
        list.performScrollToNode(hasText("导出本地收藏"))
        rule.onNodeWithText("100").performClick()
        rule.onNodeWithText("个推荐卡片", substring = true).performClick()
        rule.onNodeWithText("45").performClick()
        val expected = AppSettings(apiBaseUrl = "http://example.test", password = "s3cret", webtoonMode = "paged",
            recentHistoryEnabled = false, recentItemLimit = 100, feedEnabled = false, feedRows = 45)
        val repository = SettingsRepository(rule.activity.applicationContext)
        // The screen shows each value once the store emits it, and the store writes in order.
        rule.waitForText("45 个推荐卡片，收藏后自动为你准备")
        assertEquals(expected, runBlocking { repository.settings.first() })
        // A recreated activity shows the stored values again.
        rule.activityRule.scenario.recreate()
        rule.waitForText("45 个推荐卡片，收藏后自动为你准备")
        rule.onNode(isToggleable() and hasParent(hasText("猜你喜欢"))).assertIsOff()
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("100 条历史，浏览本地最近库"))
        rule.onNode(isToggleable() and hasParent(hasText("记录最近阅读"))).assertIsOff()
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("http://example.test"))
    }

    @Test fun recentHistorySwitchDecidesWhetherReadingIsRecorded() {
        openSettings()
        flipSwitch("记录最近阅读")
        rule.waitUntil(15_000) { !runBlocking { settings.settings.first() }.recentHistoryEnabled }
        pressBack()
        readFirstChapter()
        // Well past the debounce, the reader has written nothing.
        repeat(6) { ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); Thread.sleep(100) }
        assertTrue(runBlocking { library.history.first() }.isEmpty())
        pressBack()
        pressBack()
        openSettings()
        flipSwitch("记录最近阅读")
        switchOf("记录最近阅读").let { rule.waitUntil(15_000) { runCatching { it.assertIsOn() }.isSuccess } }
        pressBack()
        readFirstChapter()
        until { runBlocking { library.history.first() }.any { it.comicId == 103L && it.chapterId == 3001L } }
    }

    @Test fun recentLimitCutsTheHistoryList() {
        runBlocking {
            (1..25).forEach { library.saveHistory(it.toLong(), "漫画%02d".format(it), "", it * 10L, "第1话", 1, 1); Thread.sleep(2) }
        }
        openSettings()
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("20"))
        rule.onNodeWithText("20").performClick()
        rule.waitForText("20 条历史，浏览本地最近库")
        pressBack()
        openLibrary()
        rule.waitForText("漫画25")
        // The continue card and 19 rows: the 20 newest, 漫画25 down to 漫画06.
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(19)
        rule.waitForText("漫画06")
        assertTrue(rule.onAllNodesWithText("漫画05").fetchSemanticsNodes().isEmpty())
    }

    @Test fun cacheAndScreenSwitchesAreKeptAndTakeEffect() {
        // Validated mobile data: a metered network, on which a Wi-Fi-only download waits.
        val connectivity = rule.activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val mobile = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, mobile)
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        // WorkManager keeps this process's first instance, bound to an earlier test's application (or a test
        // one): this app gets its own, built as the on-demand start builds it, so it watches this network.
        val app = rule.activity.application as IxviRioApp
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, app.workManagerConfiguration))
        openSettings()
        val titles = listOf("阅读时保持亮屏", "仅 Wi-Fi 下载", "自动缓存最新章节")
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(titles.last()))
        switchOf(titles[0]).assertIsOn(); switchOf(titles[1]).assertIsOn(); switchOf(titles[2]).assertIsOff()
        titles.forEach(::flipSwitch)
        val flipped = AppSettings(keepScreenOn = false, wifiOnlyDownload = false, autoCacheLatest = true)
        rule.waitUntil(15_000) { runBlocking { settings.settings.first() } == flipped }
        rule.activityRule.scenario.recreate()
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(titles.last()))
        switchOf(titles[0]).assertIsOff(); switchOf(titles[1]).assertIsOff(); switchOf(titles[2]).assertIsOn()
        pressBack()
        // Opening the comic queues its latest chapter, which downloads at once on mobile data.
        readFirstChapter()
        until { runBlocking { app.container.downloadRepository.localDownload(3005) }?.status == ChapterDownloadWorker.STATUS_COMPLETE }
        assertEquals(0, rule.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
