/*
 * Sends the current track metadata and play state. Callers fill the fields through the setters,
 * then preRequest writes into a JSON payload under CMD only the fields that are set, plus status
 * and page. toString builds a separate JSON object with every key for logging, so it does not show
 * which keys were actually sent.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public class ECP_P2C_MUSIC_INFO extends SendCmdProcessor {
    public static final String TAG = "ECP_P2C_MUSIC_INFO";
    public static final int CMD = 131760;

    /**
     * Values for the status key; ECP_P2C_MUSIC_STATUS shares values 1 to 4 but has no
     * PLAYING_BY_SPEECH.
     */
    public static final int ECP_MUSIC_STATUS_PLAYING = 1;
    public static final int ECP_MUSIC_STATUS_PAUSED = 2;
    public static final int ECP_MUSIC_STATUS_STOPPED = 3;
    public static final int ECP_MUSIC_STATUS_PENDING = 4;
    public static final int ECP_MUSIC_STATUS_PLAYING_BY_SPEECH = 5;

    public @interface STATUS {

    }

    public String title;
    public String artist;
    public String album;
    public String album_artist;
    /**
     * Track length; only values above zero are sent.
     */
    public long length;
    public int mPlayStatus;
    public int page;

    public ECP_P2C_MUSIC_INFO(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getCMD() {
        return CMD;
    }

    @Override
    public int preRequest() throws Exception {
        // preRequest declares throws Exception, so a JSONException from put is not caught here and
        // reaches the caller.
        JSONObject musicBody = new JSONObject();
        // Null strings and a length of zero or less are left out instead of being sent. Status and
        // page are always sent and are 0 when never set.
        if (title != null) musicBody.put("title", title);
        if (artist != null) musicBody.put("artist", artist);
        if (album != null) musicBody.put("album", album);
        if (album_artist != null) musicBody.put("albumArtist", album_artist);
        if (length > 0) musicBody.put("length", length);
        musicBody.put("status", mPlayStatus);
        musicBody.put("page", page);
        mCmdBaseReq.setByteData(musicBody.toString().getBytes());
        return 0;
    }

    @Override
    public String toString() {
        JSONObject musicBody = new JSONObject();
        try {
            musicBody.put("title", title);
            musicBody.put("artist", artist);
            musicBody.put("album", album);
            musicBody.put("albumArtist", album_artist);
            // Keys are put here without the null checks; org.json drops a key whose value is null,
            // and a failure only prints a stack trace.
            musicBody.put("length", length);
            musicBody.put("status", mPlayStatus);
            musicBody.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.toString() + " " + musicBody;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getAlbum() {
        return album;
    }

    @STATUS
    public int getPlayStatus() {
        return mPlayStatus;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAlbum_artist() {
        return album_artist;
    }

    public void setAlbum_artist(String album_artist) {
        this.album_artist = album_artist;
    }

    public void setPlayStats(@STATUS int playStats) {
        this.mPlayStatus = playStats;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
