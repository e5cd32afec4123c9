/*
 * Models one category response decoded with kotlinx.serialization; every property has a default,
 * so keys absent from the JSON decode to empty values instead of failing.
 */
package com.ixvirio.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * The query property is decoded by FlexibleStringMapSerializer, selected stays an undecoded
 * JsonObject, the JSON key source_url fills sourceUrl, and page defaults to 1.
 */
@Serializable
data class CategoryData(
    val heading: String = "",
    val summary: String = "",
    val page: Int = 1,
    @Serializable(with = FlexibleStringMapSerializer::class)
    val query: Map<String, String> = emptyMap(),
    val filters: List<CategoryFilter> = emptyList(),
    val selected: JsonObject = JsonObject(emptyMap()),
    val comics: List<ComicCard> = emptyList(),
    val pagination: List<PaginationItem> = emptyList(),
    @SerialName("source_url")
    val sourceUrl: String = "",
)
