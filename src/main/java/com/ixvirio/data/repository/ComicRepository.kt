/*
 * Each method calls the matching ComicApi endpoint and unwraps its ApiEnvelope through
 * requireData, so callers get the payload directly and handle failures as ApiException carrying a
 * per-endpoint label.
 */
package com.ixvirio.data.repository

import com.ixvirio.data.model.ApiEnvelope
import com.ixvirio.data.model.CategoryData
import com.ixvirio.data.model.ChaptersData
import com.ixvirio.data.model.DetailData
import com.ixvirio.data.model.HomeData
import com.ixvirio.data.model.ImagesData
import com.ixvirio.data.model.RankData
import com.ixvirio.data.remote.ComicApi

class ComicRepository(private val api: ComicApi) {
    suspend fun home(): HomeData = api.home().requireData("首页")
    /**
     * Without an argument, type is "all".
     */
    suspend fun rank(type: String = "all"): RankData = api.rank(type).requireData("排行榜")
    suspend fun category(params: Map<String, String>): CategoryData = api.category(params).requireData("漫画分类")
    suspend fun detail(id: Long): DetailData = api.detail(id).requireData("漫画详情")
    suspend fun chapters(id: Long): ChaptersData = api.chapters(id).requireData("章节目录")
    suspend fun images(chapterId: Long): ImagesData = api.images(chapterId).requireData("章节图片")

    /**
     * Any nonzero code throws with the server message. A response with code 0 but null data also
     * throws, and that exception carries code 0.
     */
    private fun <T> ApiEnvelope<T>.requireData(label: String): T {
        if (code != 0) throw ApiException(code, "$label：$message")
        return data ?: throw ApiException(code, "$label 返回了空数据")
    }
}
