package net.fennora.sytaren.music.speech;

import androidx.annotation.NonNull;

import com.tencent.qqmusic.third.api.contract.Data;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;

/**
 * What a spoken music command asks for, shared by the music processor and its dispatchers until
 * the action runs: the action, the source bits (e.g. 16 radio, 32 xmly, 512 a named radio item),
 * the keyword and what was found to play.
 */
public class MusicSpeechModel {
    public enum MUSICACTION {
        DEFAULT, PLAY, PLAY_ALL, PAUSE, CLOSE, NEXT, PREV, SINGLE, SEQUENTIAL, RANDOM, QUERY,
        FAVOR_MUSIC, UNFAVOR_MUSIC, LOCATION_PERMISSION, SDCARD_PERMISSION
    }

    @NonNull
    private MUSICACTION musicaction = MUSICACTION.DEFAULT;
    private int sourceAction;
    private int type;
    private String keyWord = "";
    private AudioAlbum audioAlbum;
    @NonNull
    private List<AudioInfo> audioInfoList = new ArrayList<>();
    @NonNull
    private List<Data.Song> songList = new ArrayList<>();
    private int playingPosition;

    @NonNull
    public MUSICACTION getMusicaction() {
        return musicaction;
    }

    public void setMusicaction(@NonNull MUSICACTION musicaction) {
        this.musicaction = musicaction;
    }

    public int getSourceAction() {
        return sourceAction;
    }

    /**
     * Replaces the source bits (0 clears them).
     */
    public void setSourceAction(int sourceAction) {
        this.sourceAction = sourceAction;
    }

    public boolean containAction(int bit) {
        return (sourceAction & bit) != 0;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public AudioAlbum getAudioAlbum() {
        return audioAlbum;
    }

    public void setAudioAlbum(AudioAlbum audioAlbum) {
        this.audioAlbum = audioAlbum;
    }

    @NonNull
    public List<AudioInfo> getAudioInfoList() {
        return audioInfoList;
    }

    public void setAudioInfoList(List<AudioInfo> audioInfoList) {
        this.audioInfoList = audioInfoList == null ? new ArrayList<>() : audioInfoList;
    }

    @NonNull
    public List<Data.Song> getSongList() {
        return songList;
    }

    public void setSongList(List<Data.Song> songList) {
        this.songList = songList == null ? new ArrayList<>() : songList;
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    /** A new voice session starts from nothing. */
    public void reset() {
        musicaction = MUSICACTION.DEFAULT;
        sourceAction = 0;
        type = 0;
        keyWord = "";
        audioAlbum = null;
        audioInfoList = new ArrayList<>();
        songList = new ArrayList<>();
        playingPosition = 0;
    }
}
