package net.fennora.sytaren.speech.txz.tmp

/**
 * A voice model of the speech engine: built in (local) or downloaded, with its download state.
 */
open class ITmpTTSModel(
    var id: String?,
    var name: String?,
    var local: Boolean,
    var downloadStatus: ITmpDownloadStatus?,
    var contentLength: Long,
    var downloadLength: Long
)
