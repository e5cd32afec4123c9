/*
 * Exception carrying a numeric code with its message, both exposed as properties.
 */
package com.ixvirio.data.repository

class ApiException(
    val code: Int,
    override val message: String
) : Exception(message)
