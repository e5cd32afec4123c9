/*
 * Turns fetched jsoup HTML pages from one comic site into the app's data models for the home page,
 * rank lists, category listings, comic detail, chapter list and reader images. Each public parse
 * method reads one page type with CSS selectors, passes text through clean and links through
 * absoluteUrl, and takes numeric ids from each link's "id" query parameter. When a page yields
 * nothing usable, the method throws IllegalStateException. Chapter and image lists fall back to
 * JSON-LD ItemList blocks gathered by collectItemLists, and reader images from both sources are
 * merged by page number. The object keeps no state, so its methods can be called in any order with
 * the caller's Json instance.
 */
package com.ixvirio.data.remote

import com.ixvirio.data.model.CarouselItem
import com.ixvirio.data.model.CategoryData
import com.ixvirio.data.model.CategoryFilter
import com.ixvirio.data.model.ChapterItem
import com.ixvirio.data.model.ChaptersData
import com.ixvirio.data.model.ComicCard
import com.ixvirio.data.model.ComicImage
import com.ixvirio.data.model.DetailData
import com.ixvirio.data.model.FilterOption
import com.ixvirio.data.model.HomeData
import com.ixvirio.data.model.ImagesData
import com.ixvirio.data.model.LatestChapterItem
import com.ixvirio.data.model.PaginationItem
import com.ixvirio.data.model.RankItem
import com.ixvirio.data.model.RankList
import com.ixvirio.data.model.RecentUpdateItem
import com.ixvirio.data.model.RelatedComic
import com.ixvirio.data.model.TodayHotItem
import com.ixvirio.data.model.TodayRecommendItem

import java.net.URLEncoder

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

import org.jsoup.nodes.Document
import org.jsoup.nodes.Element

internal object GuazimanhuaParser {

    /**
     * Values read from the detail page's update side card; an empty string or 0 means the card or
     * that line was not found, and callers treat those as "use the next source".
     */
    private data class UpdateInfo(
        val lastUpdated: String = "",
        val latestChapter: String = "",
        val chapterCount: Int = 0,
        val status: String = "",
    )

    /**
     * Reads four home sections independently, so a page missing some of them still parses; it
     * fails only when all four come back empty.
     */
    fun parseHome(document: Document, json: Json): HomeData {
        val carousel = parseCarousel(document, json)
        /**
         * Ids come from the title link's "id" parameter, so a row without a usable link gets id 0
         * rather than being dropped.
         */
        val todayRecommend = document.select("aside.today-panel article.pick-row").map { node ->
            val comicUrl = absoluteUrl(node.selectFirst("h3 a")?.attr("href"))
            TodayRecommendItem(
                id = urlParamLong(comicUrl, "id"),
                rank = clean(node.selectFirst("span.rank-badge")?.text()),
                title = clean(node.selectFirst("h3 a")?.text()),
                cover = imageUrl(node.selectFirst("img")),
                // The pick row's meta line (author) is the text shown under the title.
                tags = clean(node.selectFirst("div.pick-meta p")?.text()),
                heat = clean(node.selectFirst("span.heat")?.text()),
                url = comicUrl,
            )
        }
        val hot = document.select("section#hot article.comic-card").map { node ->
            val comicUrl = absoluteUrl(node.selectFirst("h3 a")?.attr("href"))
            TodayHotItem(
                id = urlParamLong(comicUrl, "id"),
                rank = clean(node.selectFirst("span.hot-rank")?.text()),
                title = clean(node.selectFirst("h3 a")?.text()),
                cover = imageUrl(node.selectFirst("img")),
                description = clean(node.selectFirst("p")?.text()),
                url = comicUrl,
            )
        }
        /**
         * The footer spans are read by position, so a footer with one span leaves updateTime empty
         * through getOrNull.
         */
        val recentUpdate = document.select("section.desktop-latest-section article.update-card").map { node ->
            val comicUrl = absoluteUrl(node.selectFirst("h3 a")?.attr("href"))
            val footerTags = node.select("div.update-foot span")
            RecentUpdateItem(
                id = urlParamLong(comicUrl, "id"),
                title = clean(node.selectFirst("h3 a")?.text()),
                cover = imageUrl(node.selectFirst("img")),
                chapter = clean(node.selectFirst("p.update-chapter")?.text()),
                tags = clean(node.selectFirst("p.update-tags")?.text()),
                description = clean(node.selectFirst("p.update-desc")?.text()),
                // The footer's first span (the rating) is shown as the label above the time.
                updateLabel = clean(footerTags.getOrNull(0)?.text()),
                updateTime = clean(footerTags.getOrNull(1)?.text()),
                url = comicUrl,
            )
        }

        /**
         * Any single non-empty section is enough to accept the page, which lets a partial layout
         * change degrade instead of failing outright.
         */
        if (carousel.isEmpty() && todayRecommend.isEmpty() && hot.isEmpty() && recentUpdate.isEmpty()) {
            throw IllegalStateException("首页结构解析失败")
        }

        return HomeData(
            carousel = carousel,
            todayRecommend = todayRecommend,
            todayHot = hot,
            recentUpdates = recentUpdate,
            sourceUrl = "https://www.guazimanhua.com/",
        )
    }

    /**
     * The type key must exist in RANK_TYPES; it supplies the display label for the name and error
     * text and the path used to rebuild sourceUrl.
     */
    fun parseRank(document: Document, type: String): RankList {
        val rankType = RANK_TYPES[type] ?: throw IllegalStateException("无效榜单类型：$type")
        // Rows without the comic-cell link are skipped, because both the id and the title come
        // from that link.
        val list = document.select("section.rank-table article.table-row").mapNotNull { row ->
            val link = row.selectFirst("a.comic-cell") ?: return@mapNotNull null
            val comicUrl = absoluteUrl(link.attr("href"))
            // rank takes the first run of digits in the badge, for example "No.3" gives 3 and a
            // badge without digits gives 0.
            RankItem(
                rank = intOrZero(row.selectFirst("span.rank-num")?.text()),
                id = urlParamLong(comicUrl, "id"),
                title = clean(link.selectFirst("b")?.text()),
                cover = imageUrl(row.selectFirst("img")),
                tags = row.select("a:not(.comic-cell) small").map { clean(it.text()) }.filter { it.isNotEmpty() },
                // The author line under the title is the row's only description text.
                description = clean(link.selectFirst("span span")?.text()),
                hot = clean(row.selectFirst("span.hot")?.text()),
                url = comicUrl,
            )
        }

        // Only an empty result fails; total below is the count of parsed rows, not a figure read
        // from the page.
        if (list.isEmpty()) throw IllegalStateException("${rankType.label}结构解析失败")

        return RankList(
            key = type,
            name = rankType.label,
            title = stripMaterialIconText(clean(document.selectFirst("section.rank-table h2")?.text())),
            total = list.size,
            items = list,
            sourceUrl = "https://www.guazimanhua.com" + rankType.path,
        )
    }

    /**
     * Builds the filter list and the selected-filter JSON in one pass over the filter rows, so
     * both stay in the same row order.
     */
    fun parseCategory(document: Document, params: Map<String, String>): CategoryData {
        val filters = mutableListOf<CategoryFilter>()
        // The resulting object maps each filter key to the query params of its active chip, for
        // example "sort" to {"order":"hot"}, or to an empty object when no chip has the "on"
        // class.
        val selected = buildJsonObject {
            document.select("section.filter-card div.filter-row").forEach { row ->
                val label = clean(row.selectFirst("div.filter-label")?.text())
                val options = row.select("div.chips a").map { anchor ->
                    val filterUrl = absoluteUrl(anchor.attr("href"))
                    FilterOption(
                        label = clean(anchor.text()),
                        active = anchor.hasClass("on"),
                        params = queryParams(filterUrl),
                        url = filterUrl,
                    )
                }
                val active = options.firstOrNull { it.active }
                // Known row labels become fixed English keys; any other label is used as its own
                // key, and a repeated key overwrites the earlier entry in selected while filters
                // keeps both rows.
                val key = categoryFilterKey(label)
                filters.add(CategoryFilter(key = key, label = label, active = active, options = options))
                putParams(this, key, active?.params ?: emptyMap())
            }
        }

        val list = document.select("section.grid article.card").map { node ->
            val comicUrl = absoluteUrl(node.selectFirst("h3 a")?.attr("href"))
            ComicCard(
                id = urlParamLong(comicUrl, "id"),
                title = clean(node.selectFirst("h3 a")?.text()),
                cover = imageUrl(node.selectFirst("img")),
                score = clean(node.selectFirst("span.score")?.text()),
                // The card's genre badge is the short label the grid shows under the title.
                status = clean(node.selectFirst("span.genre")?.text()),
                meta = clean(node.selectFirst("div.meta")?.text()),
                url = comicUrl,
            )
        }

        // A pager link without a numeric "page" parameter counts as page 1, which matches a
        // first-page link that omits the parameter.
        val pagination = document.select("nav.pager a").map { anchor ->
            val linkParams = queryParams(absoluteUrl(anchor.attr("href")))
            PaginationItem(
                label = clean(anchor.text()),
                page = linkParams["page"]?.toIntOrNull() ?: 1,
                active = anchor.hasClass("on"),
                url = absoluteUrl(anchor.attr("href")),
            )
        }

        // Accepts a page with filters but an empty grid, as on a filter combination that has no
        // results.
        if (filters.isEmpty() && list.isEmpty()) throw IllegalStateException("分类页面结构解析失败")

        // The requested page, not the one marked active in the pager, is reported; "0", negatives
        // and non-numbers all become 1.
        val page = (params["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        // sourceUrl is rebuilt from the caller's params through querySuffix, in the map's
        // iteration order.
        return CategoryData(
            heading = stripMaterialIconText(clean(document.selectFirst("div.list-head h2")?.text())),
            summary = clean(document.selectFirst("section.filter-card div.filter-head p")?.text()),
            page = page,
            query = params,
            filters = filters,
            selected = selected,
            comics = list,
            pagination = pagination,
            sourceUrl = "https://www.guazimanhua.com/category.php" + querySuffix(params),
        )
    }

    /**
     * A missing title is the only hard failure here; every other field falls back to an empty
     * string or 0.
     */
    fun parseDetail(document: Document, comicId: Long): DetailData {
        val title = clean(document.selectFirst("#cinema-title")?.text())
        if (title.isEmpty()) throw IllegalStateException("漫画详情不存在或页面结构已变化")

        // Badges are trimmed, emptied ones are dropped and duplicates are removed, keeping
        // first-seen order.
        val topicTags = document.select("div.cinema-info a.badge")
            .map { clean(it.text()) }
            .filter { it.isNotEmpty() }
            .distinct()
        // The badge wins; otherwise the mobile meta line is cut at its first "·", for example "连载
        // · 120话" gives "连载". The side card's status below still takes precedence over both.
        val status = clean(document.selectFirst("div.cinema-info span.badge")?.text())
            .ifEmpty { clean(document.selectFirst("p.mobile-comic-meta")?.text()).substringBefore("·").trim() }
        // Turns the info strip into a label-to-value map; items without a label are skipped, and a
        // repeated label keeps its last value.
        val info = document.select("div.cinema-strip > div").mapNotNull { item ->
            val infoLabel = clean(item.selectFirst("span")?.text())
            if (infoLabel.isEmpty()) return@mapNotNull null
            infoLabel to clean(item.selectFirst("b")?.text())
        }.toMap()
        val updateInfo = parseUpdateInfo(document)
        // Chapter count tries three sources in turn: the info strip, then the update side card,
        // then the first "<digits>话" in the mobile meta line. A value of 0 or less moves on to the
        // next source, so "共 120 话" ends up as 120.
        var chapterCount = intOrZero(info["章节总数"])
        if (chapterCount <= 0) chapterCount = updateInfo.chapterCount
        if (chapterCount <= 0) {
            chapterCount = Regex("(\\d+)\\s*话").find(clean(document.selectFirst("p.mobile-comic-meta")?.text()))
                ?.groupValues?.getOrNull(1)?.toIntOrNull() ?: 0
        }

        // Desktop buttons are tried first, then their mobile equivalents, so either layout fills
        // the same fields.
        val firstAnchor = document.selectFirst("div.hero-actions a.primary")
            ?: document.selectFirst("a.mobile-primary-btn")
        val firstUrl = absoluteUrl(firstAnchor?.attr("href"))
        // The info-strip value below is used only when neither latest link exists; when a link
        // exists, its stripped text is used even if that text is empty.
        val latestAnchor = document.selectFirst("a.latest-box-link")
            ?: document.selectFirst("a.mobile-latest-card")
        val latestUrl = absoluteUrl(latestAnchor?.attr("href"))
        // The link label carries extra text around the chapter name; the info strip value is used as-is.
        val latestChapter = clean(
            latestAnchor?.text()
                ?.replace("最新更新", "")
                ?.replace("去阅读", "")
                ?.replace(">", "")
                ?: info["最新"].orEmpty(),
        )

        val latestChapters = document.select("div.latest-chapter-list a").map { anchor ->
            val chapterUrl = absoluteUrl(anchor.attr("href"))
            LatestChapterItem(
                title = clean(anchor.selectFirst("b")?.text()),
                updateTime = clean(anchor.selectFirst("span")?.text()),
                chapterId = urlParamLong(chapterUrl, "id"),
                url = chapterUrl,
            )
        }

        // Recommendation cards without any link are skipped; cards whose link has no "id" get id
        // 0.
        val recommendations = document.select("article.rec").mapNotNull { node ->
            val anchor = node.selectFirst("a") ?: return@mapNotNull null
            val recUrl = absoluteUrl(anchor.attr("href"))
            RelatedComic(
                id = urlParamLong(recUrl, "id"),
                title = clean(node.selectFirst("h3")?.text()),
                cover = imageUrl(node.selectFirst("a img")),
                tags = clean(node.selectFirst("p")?.text()),
                url = recUrl,
            )
        }

        // sourceUrl is rebuilt from the caller's comicId, so it points at the requested comic even
        // if the page itself was redirected.
        return DetailData(
            id = comicId,
            title = title,
            cover = imageUrl(document.selectFirst("img.cinema-cover")),
            author = info["作者"].orEmpty(),
            status = updateInfo.status.ifEmpty { status },
            categories = splitList(info["分类"].orEmpty()),
            topics = topicTags,
            genres = splitList(info["题材"].orEmpty()),
            heat = info["热度"].orEmpty(),
            // The free text under the title in the info block is the comic's synopsis.
            description = clean(document.selectFirst("div.cinema-info p")?.text()),
            chapterCount = chapterCount,
            lastUpdated = updateInfo.lastUpdated,
            latestChapter = latestChapter,
            latestChapterId = urlParamLong(latestUrl, "id"),
            latestChapterUrl = latestUrl,
            startChapter = clean(firstAnchor?.text()?.replace(">", "")),
            startChapterId = urlParamLong(firstUrl, "id"),
            startChapterUrl = firstUrl,
            latestChapters = latestChapters,
            related = recommendations,
            sourceUrl = "https://www.guazimanhua.com/comic.php?id=$comicId",
        )
    }

    /**
     * Chapter sources are tried in order: the desktop grid, then the mobile list, then JSON-LD. A
     * later source is consulted only when the earlier ones give no chapter with a positive id.
     */
    fun parseChapters(document: Document, json: Json, comicId: Long): ChaptersData {
        val title = clean(document.selectFirst("#cinema-title")?.text())
        val domChapters = document.select("section.full-chapters div.all-chapter-grid > a")
            .ifEmpty { document.select("div[data-mobile-chapter-list] > a") }
            .mapNotNull { anchor ->
                val chapterUrl = absoluteUrl(anchor.attr("href"))
                val chapterId = urlParamLong(chapterUrl, "id")
                // Links without a positive "id" (anchors, javascript links) are dropped so they
                // can't become chapters with id 0.
                if (chapterId <= 0) return@mapNotNull null
                val chapterTitle = clean(anchor.text())
                // A title without a recognisable number, such as a side story, gets number null
                // and is flagged isSpecial.
                val number = extractChapterNumber(chapterTitle)
                ChapterItem(
                    chapterId = chapterId,
                    title = chapterTitle,
                    number = number,
                    isSpecial = number == null,
                    isNew = anchor.hasClass("new"),
                    url = chapterUrl,
                    order = 0,
                )
            }
            .ifEmpty { parseChaptersFromJsonLd(document, json) }
            .distinctBy { it.chapterId }

        if (domChapters.isEmpty()) throw IllegalStateException("章节页面结构解析失败或漫画不存在")

        // Order is reassigned from ascending chapterId, which overrides any JSON-LD position. For
        // example, ids 305, 301 and 303 get orders 3, 1 and 2, matching the "asc" sort reported
        // below.
        val sorted = domChapters.sortedWith(compareBy<ChapterItem> { it.chapterId }).mapIndexed { idx, item ->
            item.copy(order = idx + 1)
        }
        return ChaptersData(
            comicId = comicId,
            comicTitle = title,
            total = sorted.size,
            sort = "asc",
            chapters = sorted,
            sourceUrl = "https://www.guazimanhua.com/comic.php?id=$comicId",
        )
    }

    /**
     * Collects images from both JSON-LD and the HTML reader block, then takes the previous and
     * next chapter links from the finish section by their link text.
     */
    fun parseImages(document: Document, json: Json, chapterId: Long): ImagesData {
        // The crumb link to the comic page supplies both comicId and comicTitle; without it they
        // come back as 0 and "".
        val comicAnchor = document.selectFirst("nav.reader-crumb a[href*=comic.php?id=]")
        val comicUrl = absoluteUrl(comicAnchor?.attr("href"))

        val jsonLdImages = parseImagesFromJsonLd(document, json)
        val htmlImages = parseImagesFromHtml(document)
        val images = mergeImages(jsonLdImages, htmlImages)

        if (images.isEmpty()) throw IllegalStateException("章节不存在或图片解析失败")

        val finishLinks = document.select("section.reader-finish a")
        var prevUrl = ""
        var nextUrl = ""
        // Links are matched by label text rather than position; if several match, the last one
        // wins, and a missing link leaves an empty string.
        finishLinks.forEach { anchor ->
            val text = clean(anchor.text())
            when {
                text.contains("上一话") -> prevUrl = absoluteUrl(anchor.attr("href"))
                text.contains("下一话") -> nextUrl = absoluteUrl(anchor.attr("href"))
            }
        }

        val chapterTitle = clean(document.selectFirst("nav.reader-crumb h1")?.text())
        val comicId = urlParamLong(comicUrl, "id")
        val comicTitle = clean(comicAnchor?.text())

        return ImagesData(
            chapterId = chapterId,
            chapterTitle = chapterTitle,
            comicId = comicId,
            comicTitle = comicTitle,
            total = images.size,
            images = images,
            previousChapterUrl = prevUrl,
            nextChapterUrl = nextUrl,
            sourceUrl = "https://www.guazimanhua.com/chapter.php?id=$chapterId",
        )
    }

    /**
     * Skips images without any usable source. data-page is used when it is positive; otherwise the
     * position among all img elements plus one is used, so skipped images still count toward later
     * pages.
     */
    private fun parseImagesFromHtml(document: Document): List<ComicImage> {
        return document.select("section.reader-images img").mapIndexedNotNull { idx, img ->
            val url = imageUrl(img)
            if (url.isEmpty()) return@mapIndexedNotNull null
            val page = img.attr("data-page").toIntOrNull()?.takeIf { it > 0 } ?: (idx + 1)
            ComicImage(page = page, url = url)
        }
    }

    /**
     * The order of the two forEach calls matters, because the later writer wins for a page number.
     */
    private fun mergeImages(
        jsonLdImages: List<ComicImage>,
        htmlImages: List<ComicImage>,
    ): List<ComicImage> {
        // HTML images replace JSON-LD images that share the same page number.
        val byPage = linkedMapOf<Int, ComicImage>()
        // Example: JSON-LD pages 1, 2 and 3 with URLs a, b and c, and HTML pages 2 and 4 with URLs
        // b2 and d, give a map of 1:a, 2:b2, 3:c, 4:d.
        jsonLdImages.forEach { byPage[it.page] = it }
        htmlImages.forEach { byPage[it.page] = it }
        // distinctBy keeps the first entry in map insertion order for each URL, so the same URL
        // under two page numbers keeps only the page that entered the map first; the result is
        // then sorted by page.
        return byPage.values
            .distinctBy { it.url }
            .sortedBy { it.page }
    }

    /**
     * Slides come from a JSON array embedded in a script tag; a missing tag, blank content,
     * invalid JSON or a non-array all yield an empty carousel instead of an error.
     */
    private fun parseCarousel(document: Document, json: Json): List<CarouselItem> {
        val raw = document.selectFirst("script#home-hero-slides")?.data().orEmpty()
        if (raw.isBlank()) return emptyList()
        val slides = runCatching { json.parseToJsonElement(raw) as? JsonArray }.getOrNull() ?: return emptyList()
        return slides.mapNotNull { element ->
            val slide = element as? JsonObject ?: return@mapNotNull null
            val comicUrl = absoluteUrl(slide.jsonString("url"))
            CarouselItem(
                id = urlParamLong(comicUrl, "id"),
                name = clean(slide.jsonString("name")),
                subtitle = clean(slide.jsonString("subtitle")),
                author = clean(slide.jsonString("author")),
                topic = clean(slide.jsonString("topic")),
                heat = clean(slide.jsonString("heat")),
                image = absoluteUrl(slide.jsonString("image")),
                url = comicUrl,
            )
        }
    }

    /**
     * Uses the first ItemList that is unnamed or whose name contains "图片列表" and that produces at
     * least one image; lists that produce none are passed over.
     */
    private fun parseImagesFromJsonLd(document: Document, json: Json): List<ComicImage> {
        val itemLists = mutableListOf<JsonObject>()
        // A script that fails to parse is skipped, so one malformed JSON-LD block doesn't hide the
        // others.
        document.select("script[type=application/ld+json]").forEach { script ->
            val parsed = runCatching { json.parseToJsonElement(script.data()) }.getOrNull() ?: return@forEach
            collectItemLists(parsed, itemLists)
        }
        itemLists.forEach { itemList ->
            val name = itemList.jsonString("name")
            if (name.isNotEmpty() && !name.contains("图片列表")) return@forEach
            val rawItems = itemList["itemListElement"] as? JsonArray ?: return@forEach
            val images = rawItems.mapIndexedNotNull { index, element ->
                val item = element as? JsonObject ?: return@mapIndexedNotNull null
                val imageObject = item["item"] as? JsonObject
                // The nested item.url is preferred, and the entry's own url is used when the
                // nested one is missing or empty.
                val imageUrl = absoluteUrl(imageObject?.jsonString("url").orEmpty().ifEmpty { item.jsonString("url") })
                if (imageUrl.isEmpty()) return@mapIndexedNotNull null
                val position = item.jsonInt("position")
                // A missing, non-integer or non-positive position falls back to the one-based
                // array index, so "3.0" or "0" at index 4 gives page 5.
                val page = if (position > 0) position else index + 1
                ComicImage(page = page, url = imageUrl)
            }
            if (images.isNotEmpty()) return images
        }
        return emptyList()
    }

    /**
     * Mirrors the image lookup but accepts lists named with "章节". Entries need a positive chapter
     * id, and order keeps the raw position, which parseChapters later replaces.
     */
    private fun parseChaptersFromJsonLd(document: Document, json: Json): List<ChapterItem> {
        val itemLists = mutableListOf<JsonObject>()
        document.select("script[type=application/ld+json]").forEach { script ->
            val parsed = runCatching { json.parseToJsonElement(script.data()) }.getOrNull() ?: return@forEach
            collectItemLists(parsed, itemLists)
        }
        itemLists.forEach { itemList ->
            val name = itemList.jsonString("name")
            if (name.isNotEmpty() && !name.contains("章节")) return@forEach
            val rawItems = itemList["itemListElement"] as? JsonArray ?: return@forEach
            val chapters = rawItems.mapNotNull { element ->
                val item = element as? JsonObject ?: return@mapNotNull null
                val chapterUrl = absoluteUrl(item.jsonString("url"))
                val chapterId = urlParamLong(chapterUrl, "id")
                if (chapterId <= 0) return@mapNotNull null
                val chapterTitle = clean(item.jsonString("name"))
                val number = extractChapterNumber(chapterTitle)
                ChapterItem(
                    chapterId = chapterId,
                    title = chapterTitle,
                    number = number,
                    isSpecial = number == null,
                    url = chapterUrl,
                    order = item.jsonInt("position"),
                )
            }
            if (chapters.isNotEmpty()) return chapters
        }
        return emptyList()
    }

    /**
     * Walks the whole JSON tree depth-first. An ItemList is added before any ItemLists nested
     * inside it, so parents come first in the output.
     */
    private fun collectItemLists(element: JsonElement, output: MutableList<JsonObject>) {
        when (element) {
            is JsonObject -> {
                // Both a literal "@type" of "ItemList" and an array-valued itemListElement are
                // required; a "@type" given as an array is not matched.
                if (element.jsonString("@type") == "ItemList" &&
                    element["itemListElement"] is JsonArray
                ) {
                    output += element
                }
                element.values.forEach { collectItemLists(it, output) }
            }
            is JsonArray -> element.forEach { collectItemLists(it, output) }
            else -> Unit
        }
    }

    /**
     * Only a side card whose heading text is exactly "更新信息" is read; otherwise all fields keep
     * their empty defaults.
     */
    private fun parseUpdateInfo(document: Document): UpdateInfo {
        val sideCard = document.select("section.side-card").firstOrNull { card ->
            clean(card.selectFirst("h3")?.text()) == "更新信息"
        } ?: return UpdateInfo()
        // wholeText keeps the line breaks that text() would collapse, and the patterns below rely
        // on them to stop each value at the end of its line.
        val desc = sideCard.selectFirst("p.desc")?.wholeText().orEmpty()

        // Each label accepts either a full-width or an ASCII colon, for example "章节总数: 120" gives
        // chapterCount 120.
        return UpdateInfo(
            lastUpdated = regexGroup(desc, "更新时间[：:]\\s*([^\\r\\n]+)"),
            latestChapter = regexGroup(desc, "最新章节[：:]\\s*([^\\r\\n]+)"),
            chapterCount = regexGroup(desc, "章节总数[：:]\\s*(\\d+)").toIntOrNull() ?: 0,
            status = regexGroup(desc, "状态[：:]\\s*([^\\r\\n]+)"),
        )
    }

    /**
     * Params become a JSON object of string primitives under key, replacing any earlier value for
     * that key.
     */
    private fun putParams(builder: JsonObjectBuilder, key: String, params: Map<String, String>) {
        builder.put(key, JsonObject(params.mapValues { (_, value) -> JsonPrimitive(value) }))
    }

    /**
     * Joins encoded pairs in map order, for example page=2 and sort=hot give "?page=2&sort=hot";
     * an empty map gives an empty string, so no bare "?" is added.
     */
    private fun querySuffix(params: Map<String, String>): String {
        if (params.isEmpty()) return ""
        return params.entries.joinToString("&", prefix = "?") { (key, value) ->
            "${encode(key)}=${encode(value)}"
        }
    }

    /**
     * Relative links are made absolute first so OkHttp can parse them; for a repeated parameter
     * name, queryParameter returns the first value.
     */
    private fun queryParams(url: String?): Map<String, String> {
        val parsed = absoluteUrl(url).toHttpUrlOrNull() ?: return emptyMap()
        return parsed.queryParameterNames.associateWith { parsed.queryParameter(it).orEmpty() }
    }

    /**
     * URLEncoder uses form encoding, so a space becomes "+" rather than "%20".
     */
    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

    private fun categoryFilterKey(label: String): String = when (label) {
        "分类" -> "category"
        "受众" -> "audience"
        "地区" -> "region"
        "排序" -> "sort"
        "进度" -> "progress"
        else -> label
    }

    /**
     * Splits on "/", "·", "|" or "、" with surrounding spaces, for example "热血 / 冒险·校园" gives three
     * items; empty parts and the "全部" option are dropped.
     */
    private fun splitList(value: String): List<String> {
        return value
            .split(Regex("\\s*[/·|、]\\s*"))
            .map { clean(it) }
            .filter { it.isNotEmpty() && it != "全部" }
    }

    /**
     * The first pattern finds a number followed by a chapter word anywhere, for example "第12话"
     * gives 12.0 and "12.5話" gives 12.5. The second accepts a leading number followed by a space
     * or the end, after an optional prefix, so "新 3 上" gives 3.0. Anything else returns null.
     */
    private fun extractChapterNumber(title: String?): Double? {
        val text = clean(title)
        if (text.isEmpty()) return null
        Regex("(?:第\\s*)?(\\d+(?:\\.\\d+)?)\\s*(?:话|話|章|回)")
            .find(text)
            ?.groupValues
            ?.getOrNull(1)
            ?.toDoubleOrNull()
            ?.let { return it }
        return Regex("^(?:新|重制|重置)?\\s*(\\d+(?:\\.\\d+)?)(?:\\s+|$)")
            .find(text)
            ?.groupValues
            ?.getOrNull(1)
            ?.toDoubleOrNull()
    }

    /**
     * Returns 0 for an empty or unparseable URL, a missing parameter, or a value that isn't a
     * valid Long.
     */
    private fun urlParamLong(url: String, key: String): Long {
        return url.toHttpUrlOrNull()?.queryParameter(key)?.toLongOrNull() ?: 0L
    }

    /**
     * Lazy-load attributes are checked before src, and a blank attribute falls through to the next
     * one.
     */
    private fun imageUrl(element: Element?): String {
        if (element == null) return ""
        return absoluteUrl(
            element.attr("data-src").ifBlank {
                element.attr("data-original").ifBlank { element.attr("src") }
            },
        )
    }

    /**
     * Empty and javascript: values become "", protocol-relative values get https, absolute http(s)
     * values pass through unchanged, and anything else is resolved against the site root, so
     * "comic.php?id=5" becomes the root plus "/comic.php?id=5".
     */
    private fun absoluteUrl(raw: String?): String {
        val value = raw?.trim().orEmpty()
        if (value.isEmpty() || value.startsWith("javascript:", ignoreCase = true)) return ""
        if (value.startsWith("//")) return "https:$value"
        if (value.startsWith("http://", ignoreCase = true) || value.startsWith("https://", ignoreCase = true)) {
            return value
        }
        return "https://www.guazimanhua.com".toHttpUrlOrNull()?.resolve(value)?.toString().orEmpty()
    }

    /**
     * Objects and arrays under key read as "", the same as a missing key.
     */
    private fun JsonObject.jsonString(key: String): String = (this[key] as? JsonPrimitive)?.content.orEmpty()

    private fun JsonObject.jsonInt(key: String): Int = jsonString(key).toIntOrNull() ?: 0

    /**
     * The pattern is compiled on each call; the result is group 1 after clean, or "" when nothing
     * matches.
     */
    private fun regexGroup(value: String, pattern: String): String {
        return Regex(pattern).find(value)?.groupValues?.getOrNull(1)?.let { clean(it) }.orEmpty()
    }

    /**
     * Removes one leading icon ligature word that ends up in the heading text, for example
     * "leaderboard 人气榜" becomes "人气榜".
     */
    private fun stripMaterialIconText(value: String?): String {
        return clean(
            value.orEmpty().replace(
                Regex("^\\s*(?:local_fire_department|leaderboard|emoji_events|trending_up)\\s*"),
                "",
            ),
        )
    }

    /**
     * Takes the first run of digits only, and a run too large for Int gives 0.
     */
    private fun intOrZero(value: String?): Int = Regex("\\d+").find(value.orEmpty())?.value?.toIntOrNull() ?: 0

    /**
     * Collapses every whitespace run, including newlines, into one space and treats null as empty,
     * so callers can compare results to "".
     */
    private fun clean(value: String?): String {
        return value.orEmpty().replace(Regex("\\s+"), " ").trim()
    }
}

const val GUAZI_BASE_URL = "https://www.guazimanhua.com"

/**
 * A linked map keeps its insertion order for any caller that iterates the rank types; parseRank
 * looks up entries by key and reads each entry's label and path.
 */
val RANK_TYPES = linkedMapOf(
    "popular" to RankType("popular", "人气榜", "/top.php"),
    "new" to RankType("new", "新作榜", "/top.php?type=new"),
    "favorite" to RankType("favorite", "收藏榜", "/top.php?type=fav"),
    "bestseller" to RankType("bestseller", "畅销榜", "/top.php?type=sale")
)
