package com.ixvirio.data.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Decodes a JSON object whose values may be strings, numbers, booleans or null into string
 * values: 3 gives "3", true gives "true" and null gives "". Nested objects and arrays keep their
 * JSON text, and a non-object input decodes as an empty map. Encodes as a plain string map.
 */
object FlexibleStringMapSerializer : KSerializer<Map<String, String>> {
    private val delegate = MapSerializer(String.serializer(), String.serializer())

    override val descriptor: SerialDescriptor = delegate.descriptor

    override fun deserialize(decoder: Decoder): Map<String, String> {
        if (decoder !is JsonDecoder) return delegate.deserialize(decoder)
        val element = decoder.decodeJsonElement() as? JsonObject ?: return emptyMap()
        return element.mapValues { (_, value) ->
            when (value) {
                is JsonNull -> ""
                is JsonPrimitive -> value.content
                else -> value.toString()
            }
        }
    }

    override fun serialize(encoder: Encoder, value: Map<String, String>) {
        delegate.serialize(encoder, value)
    }
}
