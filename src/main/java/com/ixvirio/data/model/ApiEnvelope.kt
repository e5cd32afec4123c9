/*
 * Generic serializable response wrapper holding a status code, message, optional payload and
 * context, and cache and timing details.
 */
package com.ixvirio.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Defaulted fields may be missing from decoded JSON; elapsedMs maps to the "elapsed_ms" key.
 */
@Serializable
data class ApiEnvelope<T>(
    val code: Int,
    val message: String,
    val cached: Boolean = false,
    @SerialName("elapsed_ms") val elapsedMs: Double = 0.0,
    val data: T? = null,
    val context: JsonObject? = null,
)
