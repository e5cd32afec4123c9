/*
 * Describes a PHP runtime and Redis status report decoded with kotlinx.serialization, mapping
 * snake_case JSON keys onto Kotlin properties.
 */
package com.ixvirio.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON missing a key decodes to an empty string, false or zero
 * instead of failing.
 */
@Serializable
data class HealthData(
    @SerialName("php_version") val phpVersion: String = "",
    val curl: Boolean = false,
    val dom: Boolean = false,
    @SerialName("redis_extension") val redisExtension: Boolean = false,
    @SerialName("redis_connected") val redisConnected: Boolean = false,
    @SerialName("redis_db") val redisDb: Int = 0,
    @SerialName("cache_ttl") val cacheTtl: Int = 0,
)
