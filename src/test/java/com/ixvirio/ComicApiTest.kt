/*
 * Exercises the app's ComicRepository end to end against the StubServerRule server and checks that
 * each page kind is parsed into the expected ids, titles, labels and absolute URLs. The page kinds
 * are home, ranking, category and search, detail, chapter list and reader images. Every test
 * suspends through runBlocking and reads the repository afresh from the application's container.
 * The failure test also starts a second local HttpServer and points the container at it through a
 * system property. A finally block then calls server.online() and stops that server, and it runs
 * even when an assertion fails.
 */
package com.ixvirio

import androidx.test.core.app.ApplicationProvider
import com.ixvirio.data.repository.ApiException
import com.ixvirio.di.AppContainer
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Every page type of the site, fetched through the app's ComicRepository and parsed into the models the screens read. */
@RunWith(RobolectricTestRunner::class)
class ComicApiTest {
    /**
     * Rule order 0 makes the stub server wrap every test; only the failure test uses its online
     * switch directly.
     */
    @get:Rule(order = 0) val server = StubServerRule()
    /**
     * Declared as a getter, so each access reads comicRepository from the application's container
     * at call time instead of once when the test object is built.
     */
    private val repo get() = ApplicationProvider.getApplicationContext<IxviRioApp>().container.comicRepository
    /**
     * Prefix of the absolute links the parser must produce, e.g. "$site/comic.php?id=103" for a
     * recent update.
     */
    private val site = "https://www.guazimanhua.com"

    private fun assertAbsolute(url: String) = assertTrue(url, url.startsWith("http://") || url.startsWith("https://"))

    @Test fun homeParsesAllSections() = runBlocking {
        val home = repo.home()
        // Ids are compared as lists, so the parser must keep each section's order (here 103, 101,
        // 106), not just its contents.
        assertEquals(listOf(103L, 101L, 106L), home.carousel.map { it.id })
        with(home.carousel[0]) { assertEquals("铁拳少年", name); assertEquals("赵刚", author); assertAbsolute(image) }
        // rank is compared as the string "1", and tags is expected to equal the author name 早川晴
        // for this entry.
        with(home.todayRecommend[0]) { assertEquals(102L, id); assertEquals("1", rank); assertEquals("樱花便当", title); assertEquals("早川晴", tags); assertAbsolute(cover) }
        assertEquals(listOf(103L, 101L, 106L, 102L, 104L, 105L), home.todayHot.map { it.id })
        assertEquals("街头少年踏上格斗之路，一拳一拳打出自己的名字。", home.todayHot[0].description)
        assertAbsolute(home.todayHot[0].cover)
        assertEquals(listOf(103L, 107L, 104L, 101L, 106L, 102L, 105L), home.recentUpdates.map { it.id })
        with(home.recentUpdates[0]) {
            // updateLabel holds the score text "9.4", and updateTime stays the plain string from
            // the page rather than a parsed date.
            assertEquals("第5话 决赛前夜", chapter); assertEquals("热血 / 格斗", tags); assertEquals("9.4", updateLabel); assertEquals("2024-06-12", updateTime)
            assertEquals("$site/comic.php?id=103", url); assertAbsolute(cover)
        }
        // This fixture yields no hot recommendations, so an empty list is the expected result, not
        // an error.
        assertTrue(home.hotRecommendations.isEmpty())
    }

    @Test fun fourRankingsInOrderAndSingleAlias() = runBlocking {
        val all = repo.rank("all")
        // Comparing keys as a list also fixes their order: popular, new, favorite, bestseller,
        // matched one to one with the titles below.
        assertEquals(listOf("popular", "new", "favorite", "bestseller"), all.lists.keys.toList())
        assertEquals(listOf("人气榜", "新作榜", "收藏榜", "畅销榜"), all.lists.values.map { it.title })
        assertEquals(listOf(103L, 107L, 102L, 104L), all.lists.values.map { it.items[0].id })
        with(all.lists.getValue("popular").items[0]) {
            assertEquals(1, rank); assertEquals("铁拳少年", title); assertEquals(listOf("热血", "格斗"), tags)
            // description carries the author, and hot keeps the formatted heat text "12.0万"
            // unconverted.
            assertEquals("赵刚", description); assertEquals("12.0万", hot); assertAbsolute(cover)
        }
        // total counts the whole bestseller list (7), independent of how many items are checked
        // here.
        assertEquals(7, all.lists.getValue("bestseller").total)
        // Surrounding spaces and case are ignored, and "hot" resolves to the key popular, so " HOT
        // " returns that single list as the selected one.
        val one = repo.rank(" HOT ")
        assertEquals("popular", one.selected)
        assertEquals(listOf("popular"), one.lists.keys.toList())
    }

    @Test fun categoryFiltersAndPages() = runBlocking {
        val first = repo.category(emptyMap())
        // Five filter rows in a fixed order; each option carries the query params that selecting
        // it would send.
        assertEquals(listOf("category", "audience", "region", "sort", "progress"), first.filters.map { it.key })
        assertEquals("全部", first.filters[0].active?.label)
        // Even with no params in the request, the active sort option reports {sort=update} as its
        // query.
        assertEquals(mapOf("sort" to "update"), first.filters.first { it.key == "sort" }.active?.params)
        assertEquals(listOf(103L, 107L, 104L, 101L), first.comics.map { it.id })
        with(first.comics[3]) { assertEquals("星海旅人", title); assertEquals("冒险", status); assertEquals("9.1", score); assertAbsolute(cover) }
        // Four comics per page over 7 in total gives ceil(7 / 4) = 2 pages, with page 1 active.
        assertEquals(listOf(1 to true, 2 to false), first.pagination.map { it.page to it.active })
        assertEquals("共 7 部 · 第 1 / 2 页 · 每页 4 部", first.summary)

        val second = repo.category(mapOf("page" to "2"))
        assertEquals(2, second.page)
        // Page 2 holds the remaining 7 - 4 = 3 comics, and the active flag moves to the second
        // entry.
        assertEquals(listOf(106L, 102L, 105L), second.comics.map { it.id })
        assertEquals(listOf(false, true), second.pagination.map { it.active })

        // Choosing 冒险 from the first page's row and then sorting by popularity keeps both filters.
        val adventure = first.filters[0].options.first { it.label == "冒险" }
        // The option's params are merged with the sort key, so the request sends cid and sort
        // together.
        val filtered = repo.category(adventure.params + ("sort" to "hits"))
        assertEquals(listOf(101L, 106L), filtered.comics.map { it.id })
        val row = filtered.filters[0]
        assertEquals("冒险", row.active?.label)
        assertEquals(mapOf("cid" to "3", "sort" to "hits"), row.active?.params)
        // Choosing 全部 drops cid but keeps the current sort, so clearing one filter leaves the
        // others in place.
        assertEquals(mapOf("sort" to "hits"), row.options.first { it.label == "全部" }.params)
        // selected is keyed by filter row and stores that row's params as a JsonObject of string
        // primitives.
        assertEquals(JsonObject(mapOf("cid" to JsonPrimitive("3"), "sort" to JsonPrimitive("hits"))), filtered.selected["category"])
    }

    @Test fun keywordSearch() = runBlocking {
        // A keyword turns the category call into a search: the heading becomes 搜索：<keyword> and
        // query echoes the given params.
        val found = repo.category(mapOf("keyword" to "龙", "page" to "1"))
        assertEquals("搜索：龙", found.heading)
        assertEquals(listOf(106L), found.comics.map { it.id })
        assertEquals("龙骑传说", found.comics[0].title)
        assertEquals(mapOf("keyword" to "龙", "page" to "1"), found.query)
        // A keyword with no match yields an empty comic list rather than an exception.
        assertTrue(repo.category(mapOf("keyword" to "不存在")).comics.isEmpty())
    }

    @Test fun detailChaptersAndImages() = runBlocking {
        val detail = repo.detail(101)
        assertEquals("星海旅人", detail.title); assertAbsolute(detail.cover)
        assertEquals("林远", detail.author); assertEquals("连载中", detail.status)
        assertEquals(listOf("少年", "冒险"), detail.categories); assertEquals(listOf("冒险", "科幻"), detail.topics)
        assertEquals("9.8万", detail.heat); assertEquals("少年驾驶旧飞船穿越星海，寻找失踪的父亲。", detail.description)
        assertEquals(4, detail.chapterCount); assertEquals("2024-06-08", detail.lastUpdated)
        assertEquals("第4话 旧港" to 1004L, detail.latestChapter to detail.latestChapterId)
        assertEquals("第1话 启航" to 1001L, detail.startChapter to detail.startChapterId)
        // latestChapters runs newest first, 1004 down to 1002, with 1004 also reported as
        // latestChapter.
        assertEquals(listOf(1004L, 1003L, 1002L), detail.latestChapters.map { it.chapterId })
        assertEquals("2024-06-08", detail.latestChapters[0].updateTime)
        assertEquals(listOf(106L, 107L, 102L), detail.related.map { it.id })
        detail.related.forEach { assertAbsolute(it.cover) }

        val chapters = repo.chapters(102)
        assertEquals("樱花便当", chapters.comicTitle)
        assertEquals(listOf(2001L, 2002L, 2003L, 2004L), chapters.chapters.map { it.chapterId })
        assertEquals(listOf(1, 2, 3, 4), chapters.chapters.map { it.order })
        // The fourth chapter has no numeric number and is marked special, yet order still counts
        // it as 4.
        assertEquals(listOf(1.0, 2.0, 3.0, null), chapters.chapters.map { it.number })
        assertEquals(listOf(false, false, false, true), chapters.chapters.map { it.isSpecial })
        assertEquals(listOf(false, false, false, true), chapters.chapters.map { it.isNew })

        val images = repo.images(1002)
        assertEquals("第2话 陨石带", images.chapterTitle)
        assertEquals(101L to "星海旅人", images.comicId to images.comicTitle)
        assertEquals(listOf(1, 2, 3), images.images.map { it.page })
        images.images.forEach { assertAbsolute(it.url) }
        // Neighbour links are absolute chapter-page URLs: 1002 sits between 1001 and 1003.
        assertEquals("$site/chapter.php?id=1001", images.previousChapterUrl)
        assertEquals("$site/chapter.php?id=1003", images.nextChapterUrl)
        val first = repo.images(1001)
        // The first chapter has no previous link, which is reported as an empty string rather than
        // null.
        assertEquals("" to "$site/chapter.php?id=1002", first.previousChapterUrl to first.nextChapterUrl)
    }

    @Test fun failuresCarryTheirMessages() = runBlocking {
        // Returns what the block threw; the !! fails the test with a NullPointerException if the
        // call succeeds instead.
        suspend fun failure(block: suspend () -> Unit): Throwable = runCatching { block() }.exceptionOrNull()!!
        // Checks the type and then the code and message pair, so an exception of another type with
        // the same text still fails.
        fun api(code: Int, message: String, error: Throwable) {
            assertTrue(error.toString(), error is ApiException)
            assertEquals(code to message, (error as ApiException).code to error.message)
        }
        // An HTTP 404 becomes ApiException 404, with a message that names the page and the status.
        api(404, "漫画详情 抓取失败：HTTP 404", failure { repo.detail(999) })
        api(404, "章节图片 抓取失败：HTTP 404", failure { repo.images(9999) })
        // Ids of zero or below and unknown rank types are rejected with 400.
        api(400, "无效的漫画 ID", failure { repo.chapters(0) })
        api(400, "无效的章节 ID", failure { repo.images(-1) })
        api(400, "无效的榜单类型：weekly", failure { repo.rank("weekly") })

        // A site that answers every page without the expected structure, and the reader page with an almost empty body.
        val bare = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        bare.createContext("/") { exchange ->
            val body = (if (exchange.requestURI.path == "/chapter.php") "<html></html>" else "<html><body><p>${"维护中".repeat(200)}</p></body></html>").toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        bare.start()
        // Points the app at this server through AppContainer.LOCAL_SERVER_PROPERTY before the
        // calls below.
        System.setProperty(AppContainer.LOCAL_SERVER_PROPERTY, "http://127.0.0.1:${bare.address.port}")
        try {
            // Structure failures are checked by message alone, unlike the empty reader body at the
            // end, which must be an ApiException with code 502.
            assertEquals("首页结构解析失败", failure { repo.home() }.message)
            assertEquals("新作榜结构解析失败", failure { repo.rank("new") }.message)
            assertEquals("分类页面结构解析失败", failure { repo.category(emptyMap()) }.message)
            assertEquals("漫画详情不存在或页面结构已变化", failure { repo.detail(101) }.message)
            assertEquals("章节页面结构解析失败或漫画不存在", failure { repo.chapters(101) }.message)
            api(502, "章节图片 抓取失败：响应内容为空", failure { repo.images(1001) })
        } finally {
            // Runs even when an assertion fails, restoring the stub server's online state and
            // stopping the bare server.
            server.online()
            bare.stop(0)
        }
    }
}
