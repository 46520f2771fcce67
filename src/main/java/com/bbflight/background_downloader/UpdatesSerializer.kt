/*
 * Encodes Updates values as their ordinal integer and decodes by matching ordinal.
 */
package com.bbflight.background_downloader

@Suppress("unused")
class UpdatesSerializer : EnumAsIntSerializer<Updates>(
    "Updates", { it.ordinal }, { i -> Updates.values().first { it.ordinal == i } })
