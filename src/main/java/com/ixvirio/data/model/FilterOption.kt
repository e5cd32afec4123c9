package com.ixvirio.data.model

import kotlinx.serialization.Serializable

/**
 * One choice of a category filter row. params holds every query parameter of the option's link,
 * which is what selecting it sends; only label must be present to decode.
 */
@Serializable
data class FilterOption(
    val label: String,
    val active: Boolean = false,
    val params: Map<String, String> = emptyMap(),
    val url: String = "",
)
