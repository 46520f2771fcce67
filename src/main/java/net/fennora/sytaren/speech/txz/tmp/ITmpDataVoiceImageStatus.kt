/*
 * Holds the display state of a voice assistant image and merges partial updates into it. update
 * copies each non-null incoming field onto this object, so a null field usually means "keep the
 * current value". Each info field is then kept or cleared according to the merged value of the
 * flag it belongs to. Two shared idle presets give complete starting states.
 */
package net.fennora.sytaren.speech.txz.tmp

import org.json.JSONException
import org.json.JSONObject

/**
 * 图片状态
 */
open class ITmpDataVoiceImageStatus(
    var layer: Int?,       // 0=hide <1=float> <2=dialog>
    var emotion: Int?,   // <0=normal> <1=smile> <2=laugh> <3=angry> <4=doubt> <5=cry> <6=sad>
    var emotion_time: Int?,   // <0=always> <1=once> <2=short> <3=long>

    var asr: Int?,         // <0=none> <1=wait wakeup> <2=listen>
    var asr_info: String?,

    var speaking: Boolean?,
    var speaking_info: String?,

    var processing: Boolean?,
    var processing_info: String?,

    var in_flow: Boolean?
) {

    /**
     * Each info field is decided after its owning flag has been merged, so it follows the merged
     * value, not the incoming one. isFinal affects only speaking_info.
     */
    fun update(status: ITmpDataVoiceImageStatus, isFinal: Boolean) {
        status.let { _status ->
            _status.layer?.let {
                this.layer = it
            }
            _status.emotion?.let {
                this.emotion = it
            }
            // A normal emotion never keeps a duration. If the merged emotion is 0, emotion_time
            // becomes null even when the incoming status carries one.
            if (this.emotion == STATUS_EMOTION_NORMAL) {
                emotion_time = null
            } else {
                _status.emotion_time?.let { emotionTime ->
                    this.emotion_time = emotionTime
                }
            }

            // An incoming null asr means "keep" only when the incoming speaking is explicitly
            // false; otherwise asr is reset to null. Example: current asr 2 with incoming asr null
            // and speaking null gives null, but with speaking false it stays 2.
            _status.asr?.let {
                this.asr = it
            } ?: run {
                if (_status.speaking != false) {
                    this.asr = _status.asr
                }
            }
            // asr_info survives only while the merged asr is listen (2); any other value, or null,
            // clears it. While listening, a null incoming asr_info keeps the old text.
            this.asr?.let {
                if (it == STATUS_ASR_LISTEN) {
                    _status.asr_info?.let { asrInfo ->
                        this.asr_info = asrInfo
                    }
                    return@let
                }
                asr_info = null
            } ?: run {
                asr_info = null
            }

            _status.speaking?.let {
                this.speaking = it
            }
            // Only the speaking_info parsing is guarded. A malformed JSON string is logged and
            // leaves speaking_info unchanged, and the processing and in_flow fields are still
            // merged.
            try {
                when {
                    // This branch comes first, so a final listen update clears the text even if
                    // speaking is still true.
                    _status.asr == STATUS_ASR_LISTEN && isFinal -> {
                        speaking_info = null
                    }
                    this.speaking == false -> {
                        speaking_info = null
                    }
                    else -> {
                        _status.speaking_info?.let { _speakingInfo ->
                            val jo = JSONObject(_speakingInfo)
                            // Text without a non-empty full_words field is ignored and cannot
                            // overwrite the stored text. A null incoming speaking_info also keeps
                            // it.
                            if (jo.optString("full_words", "") != "") {
                                this.speaking_info = _speakingInfo
                            }
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            _status.processing?.let {
                this.processing = it
            }
            // The info is cleared only when processing is explicitly false. While processing is
            // true or still null, a non-null incoming info replaces it.
            if (this.processing == false) {
                processing_info = null
            } else {
                _status.processing_info?.let { processingInfo ->
                    this.processing_info = processingInfo
                }
            }

            _status.in_flow?.let {
                this.in_flow = it
            }
        }
    }

    companion object {
        // Layer Status for dialog image
        const val STATUS_LAYER_HIDE = 0
        const val STATUS_LAYER_FLOAT = 1
        const val STATUS_LAYER_DIALOG = 2

        // Emotion Status for dialog image
        const val STATUS_EMOTION_NORMAL = 0
        const val STATUS_EMOTION_SMILE = 1
        const val STATUS_EMOTION_LAUGH = 2
        const val STATUS_EMOTION_ANGRY = 3
        const val STATUS_EMOTION_DOUBT = 4
        const val STATUS_EMOTION_CRY = 5
        const val STATUS_EMOTION_SAD = 6

        // Emotion Time Status for dialog image
        const val STATUS_EMOTION_TIME_ALWAYS = 0
        const val STATUS_EMOTION_TIME_ONCE = 1
        const val STATUS_EMOTION_TIME_SHORT = 2
        const val STATUS_EMOTION_TIME_LONG = 3

        // ASR Status for dialog image
        const val STATUS_ASR_NONE = 0
        const val STATUS_ASR_WAIT_WAKEUP = 1
        const val STATUS_ASR_LISTEN = 2

        /**
         * The fields are var, so calling update on a shared preset changes it for every user;
         * passing a preset as the update argument only reads it. Because in_flow is null here,
         * merging a preset never changes in_flow.
         */
        @JvmField
        val CONST_HIDE_IDLE = ITmpDataVoiceImageStatus(
            layer = STATUS_LAYER_HIDE,
            emotion = STATUS_EMOTION_NORMAL,
            emotion_time = STATUS_EMOTION_TIME_ALWAYS,
            asr = STATUS_ASR_NONE, asr_info = null,
            speaking = false, speaking_info = null,
            processing = false, processing_info = null,
            in_flow = null
        )
        @JvmField
        val CONST_FLOAT_IDLE = ITmpDataVoiceImageStatus(
            layer = STATUS_LAYER_FLOAT,
            emotion = STATUS_EMOTION_NORMAL,
            emotion_time = STATUS_EMOTION_TIME_ALWAYS,
            asr = STATUS_ASR_NONE, asr_info = null,
            speaking = false, speaking_info = null,
            processing = false, processing_info = null,
            in_flow = null
        )
    }
}
