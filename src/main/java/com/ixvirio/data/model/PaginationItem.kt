/*
 * Describes one pagination link decoded with kotlinx.serialization.
 */
package com.ixvirio.data.model

import kotlinx.serialization.Serializable

/**
 * label and page are required; a missing active decodes as false, url as empty.
 */
@Serializable
data class PaginationItem(
    val label: String,
    val page: Int,
    val active: Boolean = false,
    val url: String = ""
)
