package net.fennora.sytaren.music.constant;

/**
 * The music part's EventBus events; each is posted as its VALUE string.
 */
public enum EventConstants {
    DOWNLOAD_COMPLETE("music_download_complete"),
    MUSIC_START_PLAYING("music_start_playing"),
    MUSIC_SPEECH_CHANGE_AUDIOLIST("music_speech_change_audiolist"),
    ON_GET_PIC_COMPLETE("music_on_get_pic_complete"),
    QQ_ADD_FAVOURITE("qq_add_favourite"),
    QQ_REMOVE_FAVOURITE("qq_remove_favourite"),
    QQ_FAVOURITE_STATE_CHANGE("qq_favourite_state_change");

    public final String VALUE;

    EventConstants(String value) {
        VALUE = value;
    }
}
