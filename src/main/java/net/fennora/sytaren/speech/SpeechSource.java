package net.fennora.sytaren.speech;

/**
 * What a voice session or a processor is about: where the session was started from, or the
 * domain a processor serves.
 */
public enum SpeechSource {
    GLOBAL, MUSIC, SEARCH_MUSIC, SEARCH_XMLY, ROUTE, SIMPLE_NAVI, HOME_ADDRESS, COMPANY_ADDRESS, WEIXIN, WEIXIN_REPLY
}
