/*
 * Drives MainActivity under Robolectric against the stub server and checks that every way of
 * moving between screens lands on the right one and that back returns to where it came from. Each
 * step taps a node and then waits for a text that only the target screen shows, so a wrong screen
 * fails by timeout rather than by a stale match. The @Before wait means every test begins on a
 * Home that has loaded its comics. The small helpers choose between duplicate labels, send back
 * presses and scroll lists, and each test's steps assume the screen the previous step left.
 */
package com.ixvirio

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The bottom bar, Home's entries, every list's way into a detail, and back. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class NavigationTest {
    /**
     * Order 0 makes the server the outer rule, so it wraps the whole life of the activity rule
     * below it.
     */
    @get:Rule(order = 0) val server = StubServerRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The Home slogan, used throughout as proof that Home is the screen showing.
     */
    private val home = "万千漫画，一站看尽"

    /**
     * A comic title from the stub server, so no test starts before Home's data has arrived.
     */
    @Before fun homeLoaded() = rule.waitForText("铁拳少年")

    /** The bar's entry: Home's quick actions repeat "书架" and "缓存", and the bar comes last. */
    private fun tab(label: String) = rule.onAllNodesWithText(label).onLast().performClick()
    /**
     * Goes through the activity's dispatcher, the same path as a system back, so the callbacks
     * registered by the screens run.
     */
    private fun back() = rule.activity.onBackPressedDispatcher.onBackPressed()
    /**
     * Polls for up to 15,000 ms until at least one node matches; unlike waitForText it takes any
     * matcher, such as a content description or a text field.
     */
    private fun waitFor(matcher: SemanticsMatcher) =
        rule.waitUntil(15_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Scrolls the first node that has a scroll-to-index action, so the matcher must lie inside
     * that list.
     */
    private fun scrollTo(matcher: SemanticsMatcher) =
        rule.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(matcher)

    /** Taps the first node matching [card] and expects the detail of the comic described by [description]. */
    private fun opensDetail(card: SemanticsMatcher, description: String) {
        // The same title can appear in several places, such as the carousel and a list, so the
        // first match is tapped.
        rule.onAllNodes(card).onFirst().performClick()
        // "全部章节" shows that some detail opened; the description then shows which comic it is.
        rule.waitForText("全部章节")
        rule.waitForText(description)
    }

    @Test fun tabsOpenTheirScreensAndKeepTheirState() {
        tab("排行"); rule.waitForText("实时热度榜单")
        // The release-date text belongs only to this sub-list, so it shows that the switch took
        // effect.
        rule.onNodeWithText("新作榜").performClick(); rule.waitForText("2024-06-10 上架")
        tab("分类"); rule.waitForText("全部")
        tab("书架"); rule.waitForText("最近阅读")
        tab("缓存"); rule.waitForText("离线缓存")
        tab("首页"); rule.waitForText(home)
        // The rank tab comes back as it was left, on the list chosen before.
        tab("排行"); rule.waitForText("2024-06-10 上架")
        opensDetail(hasText("深海回声"), "深海研究站传来求救信号，回声里藏着不该存在的声音。")
        back(); rule.waitForText("2024-06-10 上架")
        back(); rule.waitForText(home)
    }

    @Test fun homeEntriesOpenTheirScreens() {
        rule.onNodeWithText("搜索漫画、作者、关键词").performClick(); rule.waitForText("输入漫画名、作者或关键词")
        rule.onNodeWithContentDescription("返回").performClick(); rule.waitForText(home)
        rule.onNodeWithContentDescription("设置").performClick(); rule.waitForText("接口与访问")
        back(); rule.waitForText(home)
        rule.onNodeWithText("每日推荐").performClick(); rule.waitForText("今日必看")
        rule.onNodeWithText("返回").performClick(); rule.waitForText(home)
        // Here onFirst picks Home's quick action; the bar's "书架" and "缓存" match too but come last.
        listOf("排行榜" to "实时热度榜单", "分类导航" to "全部", "书架" to "最近阅读", "缓存" to "离线缓存").forEach { (action, screen) ->
            rule.onAllNodesWithText(action).onFirst().performClick(); rule.waitForText(screen)
            // Going back through the bar each time makes the next action start from Home.
            tab("首页"); rule.waitForText(home)
        }
    }

    @Test fun comicOpensDetailFromEveryList() {
        // Home: carousel, today's picks, hot list (its "rank · tags" line), recent updates.
        opensDetail(hasText("铁拳少年"), "街头少年踏上格斗之路，一拳一拳打出自己的名字。"); back(); rule.waitForText(home)
        // After back, the test waits on the section heading near the scrolled card rather than on
        // the slogan at the top of Home.
        scrollTo(hasText("樱花便当")); opensDetail(hasText("樱花便当"), "每天中午的一份便当，连起两个人的青春。"); back(); rule.waitForText("今日推荐")
        // 星海旅人 appears in other sections too; requiring the "2 · " rank prefix on the same node
        // picks its hot-list card.
        val hotCard = hasText("星海旅人") and hasText("2 · ", substring = true)
        scrollTo(hotCard); opensDetail(hotCard, "少年驾驶旧飞船穿越星海，寻找失踪的父亲。"); back(); rule.waitForText("今日热门榜")
        scrollTo(hasText("深海回声")); opensDetail(hasText("深海回声"), "深海研究站传来求救信号，回声里藏着不该存在的声音。"); back()
        rule.waitForText("深海回声"); scrollTo(hasText("每日推荐"))
        // Recommend, rank (podium), category.
        rule.onNodeWithText("每日推荐").performClick(); rule.waitForText("今日必看")
        opensDetail(hasText("龙骑传说"), "失去龙的骑士与刚孵化的幼龙，一同踏上旅程。"); back(); rule.waitForText("今日必看")
        rule.onNodeWithText("返回").performClick(); rule.waitForText(home)
        tab("排行"); rule.waitForText("本期榜单")
        opensDetail(hasText("星海旅人"), "少年驾驶旧飞船穿越星海，寻找失踪的父亲。"); back(); rule.waitForText("本期榜单")
        tab("分类"); rule.waitForText("雨夜侦探")
        opensDetail(hasText("雨夜侦探"), "每逢雨夜便有怪案发生，落魄侦探独自追查真相。"); back(); rule.waitForText("雨夜侦探")
        // Search, then the library's favourites with the comic favourited on its detail.
        rule.onNodeWithContentDescription("搜索").performClick(); waitFor(hasSetTextAction())
        // The IME action submits the query typed into the only text field.
        rule.onNode(hasSetTextAction()).performTextInput("猫咪"); rule.onNode(hasSetTextAction()).performImeAction()
        rule.waitForText("猫咪公寓")
        opensDetail(hasText("猫咪公寓"), "一栋住满猫咪的公寓，和一位手忙脚乱的新房东。")
        // The description turning to "取消收藏" shows the favourite took effect before the test leaves
        // the detail.
        rule.onNodeWithContentDescription("收藏").performClick(); waitFor(hasContentDescription("取消收藏"))
        back(); rule.waitForText("猫咪公寓"); back(); rule.waitForText("雨夜侦探")
        tab("书架"); rule.onNodeWithText("我的收藏").performClick(); rule.waitForText("猫咪公寓")
        opensDetail(hasText("猫咪公寓"), "一栋住满猫咪的公寓，和一位手忙脚乱的新房东。"); back(); rule.waitForText("我的收藏")
    }

    @Test fun detailOpensChaptersAndReaderAndBackReturns() {
        opensDetail(hasText("铁拳少年"), "街头少年踏上格斗之路，一拳一拳打出自己的名字。")
        rule.onNodeWithText("全部章节").performClick(); rule.waitForText("铁拳少年 · 5话")
        // "缓存本话" exists only in the reader, so it shows that the chapter opened there.
        rule.onNodeWithText("第3话 初战").performClick(); waitFor(hasContentDescription("缓存本话")); rule.waitForText("第3话 初战")
        back(); rule.waitForText("铁拳少年 · 5话")
        back(); rule.waitForText("全部章节")
        rule.onNodeWithText("开始阅读").performClick(); waitFor(hasContentDescription("缓存本话")); rule.waitForText("第1话 街头")
        back(); rule.waitForText("全部章节")
        back(); rule.waitForText(home)
    }
}
