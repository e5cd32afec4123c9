/*
 * Fetches pages from one comic website over OkHttp and turns them into ApiEnvelope results through
 * GuazimanhuaParser. Each public call validates or normalizes its input, builds a URL and hands it
 * to fetchEnvelope. fetchEnvelope runs the blocking request on the IO dispatcher, checks the
 * status and body size, parses the HTML with Jsoup and wraps the parser's output with code 0. rank
 * starts one concurrent fetch per selected list and unwraps each with requireData, so one failed
 * list fails the whole call. Bad input and failed fetches are reported by throwing ApiException
 * with an HTTP-style status.
 */
package com.ixvirio.data.remote

import com.ixvirio.data.model.ApiEnvelope
import com.ixvirio.data.model.CategoryData
import com.ixvirio.data.model.ChaptersData
import com.ixvirio.data.model.DetailData
import com.ixvirio.data.model.HealthData
import com.ixvirio.data.model.HomeData
import com.ixvirio.data.model.ImagesData
import com.ixvirio.data.model.RankData
import com.ixvirio.data.repository.ApiException
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

class ComicApi(
    private val client: OkHttpClient,
    private val json: Json,
) {
    suspend fun home(): ApiEnvelope<HomeData> = fetchEnvelope(
        url = "https://www.guazimanhua.com/",
        label = "首页",
        parser = { document -> GuazimanhuaParser.parseHome(document, json) },
    )

    suspend fun rank(type: String = "all"): ApiEnvelope<RankData> {
        val normalized = normalizeRankType(type)
        // "all" expands to every key of RANK_TYPES, and any other normalized name becomes a
        // one-element list.
        val selectedTypes = if (normalized == "all") RANK_TYPES.keys.toList() else listOf(normalized)

        // coroutineScope returns only after every async child finishes, and if one throws, the
        // others are cancelled and the exception propagates.
        val lists = coroutineScope {
            selectedTypes.map { selectedType ->
                async {
                    val config = RANK_TYPES.getValue(selectedType)
                    val envelope = fetchEnvelope(
                        url = "https://www.guazimanhua.com${config.path}",
                        label = config.label,
                        parser = { document -> GuazimanhuaParser.parseRank(document, selectedType) },
                    )
                    selectedType to requireData(envelope, config.label)
                }
            }.awaitAll()
        }

        // awaitAll returns results in the order the deferreds were created, and LinkedHashMap
        // keeps that order in the result.
        return envelope(RankData(normalized, lists.toMap(LinkedHashMap())))
    }

    suspend fun category(params: Map<String, String> = emptyMap()): ApiEnvelope<CategoryData> {
        // The same cleaned map goes into both the URL and the parser, so the parser sees exactly
        // the filters that were requested.
        val safeParams = collectCategoryParams(params)
        return fetchEnvelope(
            url = "https://www.guazimanhua.com/category.php${querySuffix(safeParams)}",
            label = "漫画分类",
            parser = { document -> GuazimanhuaParser.parseCategory(document, safeParams) },
        )
    }

    suspend fun detail(id: Long): ApiEnvelope<DetailData> {
        requirePositiveId(id, "漫画 ID")
        return fetchEnvelope(
            url = "https://www.guazimanhua.com/comic.php?id=$id",
            label = "漫画详情",
            parser = { document -> GuazimanhuaParser.parseDetail(document, id) },
        )
    }

    /**
     * This is the same comic.php page that detail fetches, parsed for its chapter list instead.
     */
    suspend fun chapters(id: Long): ApiEnvelope<ChaptersData> {
        requirePositiveId(id, "漫画 ID")
        return fetchEnvelope(
            url = "https://www.guazimanhua.com/comic.php?id=$id",
            label = "章节目录",
            parser = { document -> GuazimanhuaParser.parseChapters(document, json, id) },
        )
    }

    suspend fun images(chapterId: Long): ApiEnvelope<ImagesData> {
        requirePositiveId(chapterId, "章节 ID")
        return fetchEnvelope(
            url = "https://www.guazimanhua.com/chapter.php?id=$chapterId",
            label = "章节图片",
            parser = { document -> GuazimanhuaParser.parseImages(document, json, chapterId) },
        )
    }

    /**
     * No request is made, so this always returns a code 0 envelope.
     */
    suspend fun health(): ApiEnvelope<HealthData> = envelope(HealthData())

    private suspend fun <T> fetchEnvelope(url: String, label: String, parser: (Document) -> T): ApiEnvelope<T> =
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", USER_AGENTS.random())
                .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8")
                .header("Accept-Language", "zh-CN,zh;q=0.9,en;q=0.7")
                .header("Referer", "https://www.guazimanhua.com/")
                .header("Upgrade-Insecure-Requests", "1")
                .build()

            // execute blocks the thread, and use closes the response on every path, including the
            // throws below.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    // Blocked or rate-limited requests are reported as service unavailable.
                    val status = if (response.code == 403 || response.code == 429) 503 else response.code
                    throw ApiException(status, "$label 抓取失败：HTTP ${response.code}")
                }

                // A missing body becomes an empty string, which then fails the length check.
                val html = response.body?.string().orEmpty()
                // Any body shorter than 500 characters counts as empty, so a 200-character stub
                // page becomes a 502.
                if (html.length < 500) {
                    throw ApiException(502, "$label 抓取失败：响应内容为空")
                }

                // Passing url as the base URI lets Jsoup resolve relative links into absolute
                // ones.
                val document = Jsoup.parse(html, url)
                // cached is true when OkHttp's cache took part in producing this response.
                envelope(parser(document), cached = response.cacheResponse != null)
            }
        }

    private fun <T> requireData(envelope: ApiEnvelope<T>, label: String): T {
        // A non-zero code or null data becomes an ApiException tagged with the list label, so rank
        // can work with plain values.
        if (envelope.code != 0) throw ApiException(envelope.code, "$label：${envelope.message}")
        return envelope.data ?: throw ApiException(envelope.code, "$label 返回了空数据")
    }

    private fun <T> envelope(data: T, cached: Boolean = false): ApiEnvelope<T> =
        ApiEnvelope(code = 0, message = "ok", cached = cached, data = data)

    private fun normalizeRankType(type: String): String {
        val aliases = mapOf(
            "" to "all",
            "all" to "all",
            "popular" to "popular",
            "hot" to "popular",
            "人气" to "popular",
            "new" to "new",
            "新作" to "new",
            "favorite" to "favorite",
            "fav" to "favorite",
            "collect" to "favorite",
            "收藏" to "favorite",
            "bestseller" to "bestseller",
            "sale" to "bestseller",
            "sales" to "bestseller",
            "畅销" to "bestseller",
        )
        // Input is trimmed and lowercased first, so " HOT " maps to popular, while the Chinese
        // aliases are matched as written. Any unknown name gives a 400.
        return aliases[type.trim().lowercase()]
            ?: throw ApiException(400, "无效的榜单类型：$type")
    }

    private fun collectCategoryParams(input: Map<String, String>): Map<String, String> {
        val result = linkedMapOf<String, String>()
        // Looping over the allowed keys instead of the input drops unknown keys and fixes the
        // order of the query parameters.
        for (key in CATEGORY_PARAM_KEYS) {
            val raw = input[key]?.trim().orEmpty()
            if (raw.isEmpty()) continue
            // For example, cid "abc" or "0" is dropped, and page "0" or "x" becomes "1" while
            // "20000" becomes "10000". A sort not in CATEGORY_SORTS is dropped, and tag or keyword
            // is cut to 100 characters.
            val clean = when (key) {
                "cid", "city", "audience", "is_end" -> filterPositiveInt(raw).takeIf { it > 0 }?.toString().orEmpty()
                "page" -> filterPositiveInt(raw).coerceIn(1, 10000).toString()
                "sort" -> raw.takeIf(CATEGORY_SORTS::contains).orEmpty()
                else -> raw.take(100)
            }
            if (clean.isNotEmpty()) result[key] = clean
        }
        return result
    }

    /**
     * Keys and values are form-encoded, so keyword "a b" gives "?keyword=a+b".
     */
    private fun querySuffix(params: Map<String, String>): String =
        if (params.isEmpty()) {
            ""
        } else {
            "?" + params.entries.joinToString("&") { (key, value) -> "${encode(key)}=${encode(value)}" }
        }

    private fun encode(value: String): String =
        URLEncoder.encode(value, Charsets.UTF_8.name())

    /**
     * Signs or other characters fail the regex, so "-5" and "12a" both give 0. Digit strings too
     * large for Int make toIntOrNull null, which also gives 0.
     */
    private fun filterPositiveInt(value: String): Int =
        if (value.matches(Regex("^\\d+$"))) value.toIntOrNull()?.takeIf { it > 0 } ?: 0 else 0

    private fun requirePositiveId(id: Long, label: String) {
        // Zero and negative IDs are rejected with a 400 before any request is sent.
        if (id <= 0) throw ApiException(400, "无效的$label")
    }

    companion object {
        /**
         * The order of this list sets the order of parameters in the category URL.
         */
        private val CATEGORY_PARAM_KEYS = listOf("cid", "city", "audience", "is_end", "sort", "tag", "keyword", "page")
        private val CATEGORY_SORTS = setOf("daily", "hits", "update", "score")

        /**
         * Each request picks one of these headers at random.
         */
        private val USER_AGENTS = listOf(
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36",
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.0.0 Safari/537.36 Edg/125.0.0.0",
            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.0.0 Safari/537.36",
        )
    }
}
