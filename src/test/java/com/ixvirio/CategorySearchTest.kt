package com.ixvirio

import android.os.Looper
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ApplicationProvider
import com.ixvirio.data.model.CategoryData
import com.ixvirio.data.model.ComicCard
import com.ixvirio.data.model.PaginationItem
import com.ixvirio.ui.screens.category.resolveNextCategoryPage
import com.ixvirio.ui.screens.search.SearchViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The category tab and the search screen against the local server (7 comics, 4 a page). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CategorySearchTest {
    @get:Rule(order = 0) val server = StubServerRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val page1 = listOf("铁拳少年", "深海回声", "雨夜侦探", "星海旅人")

    private fun has(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitGone(text: String) = rule.waitUntil(15_000) { !has(text) }
    private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    /** Home, then the bar's "分类" tab; "受众" is a summary chip only Category draws. */
    private fun openCategory() {
        rule.waitForText("铁拳少年")
        rule.onAllNodesWithText("分类").onLast().performClick()
        rule.waitForText("受众")
    }

    private fun hasTopAction() = rule.onAllNodesWithContentDescription("返回顶部").fetchSemanticsNodes().isNotEmpty()

    /** Category's search button opens the search screen with its text field. */
    private fun openSearch() {
        rule.onNodeWithContentDescription("搜索").performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun swipeGridUp() = rule.onAllNodes(hasScrollAction()).onFirst().performTouchInput { swipeUp() }

    @Test fun categoryLoadsPageOneFiltersAndOpensComic() {
        openCategory()
        rule.waitUntil(15_000) { page1.all(::has) }
        assertEquals(false, has("龙骑传说"))
        // The sheet of "受众": 少女 leaves 樱花便当 and 猫咪公寓.
        rule.onNodeWithText("受众").performClick()
        rule.onNodeWithText("少女").performClick()
        rule.waitForText("猫咪公寓")
        waitGone("铁拳少年")
        rule.waitForText("樱花便当")
        // The "恋爱" chip keeps 少女 from the sheet: only 樱花便当 is left.
        rule.onAllNodesWithText("恋爱").onFirst().performClick()
        waitGone("猫咪公寓")
        rule.waitForText("樱花便当")
        rule.onNodeWithText("少女").assertExists()
        rule.onNodeWithText("樱花便当").performClick()
        rule.waitForText("每天中午的一份便当，连起两个人的青春。")
    }

    @Test fun categoryLoadsMoreScrollsToTopAndOpensSearch() {
        openCategory()
        rule.waitUntil(15_000) { page1.all(::has) }
        swipeGridUp()
        rule.waitForText("猫咪公寓")
        swipeGridUp()
        rule.waitUntil(5_000) { hasTopAction() }
        rule.onNodeWithContentDescription("返回顶部").performClick()
        rule.waitUntil(5_000) { !hasTopAction() }
        rule.onAllNodesWithText("热血").onFirst().assertIsDisplayed()
        openSearch()
    }

    @Test fun categoryRetriesFailedFirstAndFurtherPage() {
        rule.waitForText("铁拳少年")
        server.offline()
        rule.onAllNodesWithText("分类").onLast().performClick()
        rule.waitForText("重试")
        server.online()
        rule.onNodeWithText("重试").performClick()
        rule.waitUntil(15_000) { page1.all(::has) }
        server.offline()
        swipeGridUp()
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("127.0.0.1", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        server.online()
        rule.onNode(hasText("127.0.0.1", substring = true)).performClick()
        rule.waitForText("猫咪公寓")
    }

    @Test fun searchFindsClearsRetriesOpensAndGoesBack() {
        openCategory()
        openSearch()
        val field = rule.onNode(hasSetTextAction())
        // As typed: the debounced query finds both comics with "海" in the title.
        field.performTextInput("海")
        rule.waitUntil(15_000) { has("星海旅人") && has("深海回声") }
        rule.onNodeWithContentDescription("清空").performClick()
        // Pages: "的" stands in six descriptions, four to a page; 猫咪公寓 is on the second.
        field.performTextInput("的")
        rule.waitForText("铁拳少年")
        swipeGridUp()
        rule.waitForText("猫咪公寓")
        rule.onNodeWithContentDescription("清空").performClick()
        rule.waitForText("输入漫画名、作者或关键词")
        // On submit, offline: the error's retry searches again once the server is back.
        server.offline()
        field.performTextInput("侦探")
        field.performImeAction()
        rule.waitForText("重试")
        server.online()
        rule.onNodeWithText("重试").performClick()
        rule.waitForText("雨夜侦探")
        rule.onNodeWithText("雨夜侦探").performClick()
        rule.waitForText("每逢雨夜便有怪案发生，落魄侦探独自追查真相。")
        back()
        rule.waitForText("雨夜侦探")
        field.assertTextContains("侦探")
    }

    /** Scrolling to the end while a new query waits out its debounce loads the next page of the results shown. */
    @Test fun searchLoadsNextPageOfShownResultsWhileNewQueryWaits() {
        val viewModel = SearchViewModel(ApplicationProvider.getApplicationContext<IxviRioApp>().container.comicRepository)
        // Runs the main looper without moving its clock, so the 450 ms debounce never fires.
        fun settle(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 15_000
            while (!done() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        }
        viewModel.onQueryChange("的")
        viewModel.submit()
        settle { viewModel.state.value.comics.size == 4 }
        viewModel.onQueryChange("海")
        viewModel.loadMore()
        settle { viewModel.state.value.comics.size > 4 }
        assertEquals(listOf("樱花便当", "猫咪公寓"), viewModel.state.value.comics.drop(4).map { it.title })
    }

    @Test fun nextPageComesFromSummaryPaginationOrPageSize() {
        val four = (1L..4L).map { ComicCard(id = it) }
        fun next(summary: String, page: Int = 1, comics: List<ComicCard> = four, pager: List<Int> = emptyList()) =
            resolveNextCategoryPage(CategoryData(summary = summary, page = page, comics = comics, pagination = pager.map { PaginationItem(label = "$it", page = it) }))
        // The summary's last page wins over the pager; the last page and beyond give none.
        assertEquals(2, next("共 7 部 · 第 1 / 2 页 · 每页 4 部", pager = listOf(1)))
        assertEquals(null, next("共 7 部 · 第 2 / 2 页 · 每页 4 部", page = 2))
        assertEquals(null, next("第 3 / 2 页", page = 3))
        // Without a summary page count the pager's highest page decides.
        assertEquals(3, next("", page = 2, pager = listOf(1, 2, 3)))
        assertEquals(null, next("", page = 3, pager = listOf(1, 2, 3)))
        // Without either, a short page ends the list and a full or unsized page goes on.
        assertEquals(null, next("每页 4 部", comics = four.take(3)))
        assertEquals(2, next("每页 4 部"))
        assertEquals(2, next(""))
        // An empty page ends the list whatever the summary says.
        assertEquals(null, next("第 1 / 5 页", comics = emptyList()))
    }
}
