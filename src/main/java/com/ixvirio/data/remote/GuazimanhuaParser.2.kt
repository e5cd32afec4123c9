package com.ixvirio.data.remote

const val GUAZI_BASE_URL = "https://www.guazimanhua.com"

/**
 * linkedMapOf keeps insertion order, so iterating lists the ranks in declared order.
 */
val RANK_TYPES = linkedMapOf(
    "popular" to RankType("popular", "人气榜", "/top.php"),
    "new" to RankType("new", "新作榜", "/top.php?type=new"),
    "favorite" to RankType("favorite", "收藏榜", "/top.php?type=fav"),
    "bestseller" to RankType("bestseller", "畅销榜", "/top.php?type=sale")
)
