package com.ixvirio.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a payload missing any section decodes without throwing.
 */
@Serializable
data class HomeData(
    val carousel: List<CarouselItem> = emptyList(),
    @SerialName("today_recommend") val todayRecommend: List<TodayRecommendItem> = emptyList(),
    @SerialName("today_hot") val todayHot: List<TodayHotItem> = emptyList(),
    @SerialName("recent_updates") val recentUpdates: List<RecentUpdateItem> = emptyList(),
    /** The scraped home page holds no such section, so parsing leaves this empty. */
    @SerialName("hot_recommendations") val hotRecommendations: List<ComicCard> = emptyList(),
    @SerialName("source_url") val sourceUrl: String = "",
)
