/*
 * Checks the home feed's sections, its refresh and first-load retry, the Recommend screen's hot
 * list and the Rank screen's four tabs through MainActivity and the stub server. Three rules run
 * in order: the server rule, a rule that takes the server offline for tests whose names start with
 * offline, then the compose rule that launches the activity. That order means the first load
 * already sees the server offline. The helpers scroll the first list that supports scroll-to-index
 * until a matching node exists.
 */
package com.ixvirio

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Home's feed with its refresh and retry, Recommend's hot list, Rank's four lists. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HomeFeedTest {
    @get:Rule(order = 0) val server = StubServerRule()
    /** Tests named offline* start with the server unreachable, so the app's first load fails. */
    @get:Rule(order = 1) val offlineStart = TestRule { base, description ->
        object : Statement() {
            override fun evaluate() {
                // Runs before base.evaluate(), and so before the order-2 compose rule launches
                // MainActivity.
                if (description.methodName.startsWith("offline")) server.offline()
                base.evaluate()
            }
        }
    }
    @get:Rule(order = 2) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * First node that supports scroll-to-index, used as the screen's main list.
     */
    private fun list() = rule.onAllNodes(hasScrollToIndexAction()).onFirst()
    private fun shows(matcher: SemanticsMatcher) = list().performScrollToNode(matcher)
    /**
     * Returns a Boolean instead of asserting, so it can be combined in one check.
     */
    private fun has(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test fun feedLoadsAndRefreshKeepsContent() {
        rule.waitForText("铁拳少年")
        // Both texts in one matcher must be on the same node, which ties the carousel's subtitle
        // to its title.
        shows(hasText("铁拳少年") and hasText("热血 / 格斗 · 12.0万")) // carousel
        shows(hasText("今日推荐")); shows(hasText("樱花便当"))
        shows(hasText("今日热门榜")); shows(hasText("铁拳少年") and hasText("1 · ", substring = true))
        shows(hasText("最近更新")); shows(hasText("第5话 决赛前夜")); shows(hasText("深海回声"))
        list().performScrollToIndex(0)
        // A refresh that fails keeps the feed on screen, with no full-screen spinner or error.
        server.offline()
        rule.onNodeWithContentDescription("刷新").performClick()
        // Refresh disables the button while it runs; waiting for an enabled 刷新 marks the end of
        // the attempt.
        rule.waitUntil(15_000) { rule.onAllNodes(hasContentDescription("刷新") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        // After a failed refresh the old feed must remain, with neither the error's 重试 nor the
        // loading text.
        assertTrue(has("铁拳少年") && !has("重试") && !has("正在加载首页数据..."))
        server.online()
        rule.onNodeWithContentDescription("刷新").performClick()
        rule.waitUntil(15_000) { rule.onAllNodes(hasContentDescription("刷新") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(has("铁拳少年"))
    }

    @Test fun offlineFirstLoadShowsErrorAndRetryLoads() {
        rule.waitForText("重试")
        server.online()
        rule.onNodeWithText("重试").performClick()
        rule.waitForText("铁拳少年")
        shows(hasText("深海回声"))
    }

    @Test fun recommendListsTodaysHotComics() {
        rule.waitForText("每日推荐"); rule.onNodeWithText("每日推荐").performClick(); rule.waitForText("今日必看")
        // Each rank number 1 to 6 must share a node with its title, in this order.
        listOf("铁拳少年", "星海旅人", "龙骑传说", "樱花便当", "雨夜侦探", "猫咪公寓").forEachIndexed { i, title ->
            shows(hasText("${i + 1}") and hasText(title))
        }
    }

    @Test fun rankShowsFourListsWithTabsAndPodium() {
        rule.waitForText("铁拳少年"); rule.onAllNodesWithText("排行").onLast().performClick(); rule.waitForText("本期榜单")
        // Each tab's top three stand on the podium (badges 1-3) and the fourth opens the rows ("04").
        mapOf(
            "人气榜" to listOf("铁拳少年", "星海旅人", "龙骑传说", "樱花便当"),
            "新作榜" to listOf("深海回声", "雨夜侦探", "铁拳少年", "龙骑传说"),
            "收藏榜" to listOf("樱花便当", "龙骑传说", "雨夜侦探", "星海旅人"),
            "畅销榜" to listOf("雨夜侦探", "铁拳少年", "龙骑传说", "星海旅人"),
        ).forEach { (tab, titles) ->
            list().performScrollToIndex(0)
            // Scrolled to the top first so the tab row can be clicked.
            rule.onNodeWithText(tab).performClick()
            titles.forEachIndexed { i, title ->
                val badge = if (i < 3) "${i + 1}" else "04"
                rule.waitUntil(15_000) { rule.onAllNodes(hasText(badge) and hasText(title)).fetchSemanticsNodes().isNotEmpty() }
            }
        }
    }
}
