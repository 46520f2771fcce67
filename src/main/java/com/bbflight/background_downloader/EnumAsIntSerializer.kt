package com.bbflight.background_downloader

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializes an enum as the Int that [toInt] gives, and reads it back through [fromInt].
 */
open class EnumAsIntSerializer<T : Enum<*>>(
    serialName: String,
    private val toInt: (T) -> Int,
    private val fromInt: (Int) -> T
) : KSerializer<T> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(serialName, PrimitiveKind.INT)

    override fun serialize(encoder: Encoder, value: T) = encoder.encodeInt(toInt(value))

    override fun deserialize(decoder: Decoder): T = fromInt(decoder.decodeInt())
}
