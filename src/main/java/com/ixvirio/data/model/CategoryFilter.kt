/*
 * Holds one serializable filter group whose options default to empty and whose active option
 * defaults to none.
 */
package com.ixvirio.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CategoryFilter(
    val key: String,
    val label: String,
    val active: FilterOption? = null,
    val options: List<FilterOption> = emptyList(),
)
