package net.fennora.sytaren.speech.tts;

/**
 * Who a spoken text belongs to: the voice assistant itself, navigation prompts, or anything
 * else. stopSpeakByLevel stops one owner's texts only.
 */
public enum TTS_SPEAK_LEVEL {
    SELF, NAVI, OTHER
}
