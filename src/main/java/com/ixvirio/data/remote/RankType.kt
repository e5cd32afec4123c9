/*
 * Groups a key, a display label and a path into one immutable value.
 */
package com.ixvirio.data.remote

data class RankType(
    val key: String,
    val label: String,
    val path: String
)
