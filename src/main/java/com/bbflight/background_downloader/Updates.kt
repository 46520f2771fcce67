package com.bbflight.background_downloader

/**
 * Which updates a download task sends back: stored by ordinal (see UpdatesSerializer).
 */
enum class Updates {
    none,
    status,
    progress,
    statusAndProgress
}
