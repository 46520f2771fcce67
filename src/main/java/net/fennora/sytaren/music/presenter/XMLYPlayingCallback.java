/*
 * Tracks listening history for tracks whose type is "xmly". playingBegin opens a HistoryPlayRecord
 * keyed by album and track id, and playingProgress keeps the record's end time and played seconds
 * current. Pause, resume, position change, end and a 5-second timer each hand the record to
 * savePlayRecord. The single shared instance holds the open record in recordPair, and myHandler
 * runs the timed saves on the main looper. savePlayRecord writes through MusicSource inside an Rx
 * Single composed with RxUtil.ioHelper, then copies the saved seconds into the matching entry of
 * the current playlist.
 */
package net.fennora.sytaren.music.presenter;

import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.data.model.HistoryPlayRecord;
import net.fennora.sytaren.music.data.source.MusicSource;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.utils.RxUtil;
import net.fennora.sytaren.music.view.PlayingCallBack;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.WeakReferenceHandler;

public class XMLYPlayingCallback implements PlayingCallBack {

    public static final String TAG = "XMLYPlayingCallback";

    /**
     * The open record, paired with its key "albumId_trackId" (album 12, track 345 gives "12_345").
     * It is null when no xmly track is open, and then progress, pause and resume callbacks do
     * nothing.
     */
    public Pair<String, HistoryPlayRecord> recordPair;
    /**
     * Runs the delayed save on the main looper and reaches this instance only through a weak
     * reference.
     */
    public MyHandler myHandler = new MyHandler(this, Looper.getMainLooper());

    /**
     * Holder class, so INSTANCE is created when get() first touches it.
     */
    public static class XMLYPlayingCallbackHolder {
        public static XMLYPlayingCallback INSTANCE = new XMLYPlayingCallback();
    }

    public static XMLYPlayingCallback get() {
        return XMLYPlayingCallbackHolder.INSTANCE;
    }

    private XMLYPlayingCallback() {
    }

    /**
     * Message code (what) for the pending timed save, not a time value; the delay itself is the
     * 5000 ms passed in playingProgress.
     */
    public static final int UPLOAD_HISTORY_DURATION = 888;

    @Override
    public void requestAlbum(String typeData) {
    }

    @Override
    public void onlyRefreshList(List<AudioInfo> list) {
    }

    public void playEnd() {
        L.d(TAG, "playEnd");
        if (recordPair != null) {
            // Cancels any pending timed save before the final save, so the timer cannot fire for a
            // record that is about to be dropped.
            myHandler.removeCallbacksAndMessages(null);
            savePlayRecord(recordPair.second);
            // Clearing the record makes the next playingBegin start a fresh one.
            recordPair = null;
        }
    }

    @Override
    public void clearAllPlayingStatus() {

    }

    @Override
    public void playingModel(MusicPlaying.MusicPlayModel mode, String id) {
    }

    @Override
    public void playingBegin(@NonNull AudioAlbum audioAlbum, @NonNull AudioInfo audioInfo) {
        // Only tracks of type "xmly" are recorded; any other type leaves recordPair untouched.
        if ("xmly".equals(audioInfo.type)) {
            String id = audioAlbum.getId();
            // When the album id equals this fixed value, the track's own album id is used for the
            // key instead.
            if ("1000000001".equals(id)) {
                id = audioInfo.getAlbumId();
            }
            if (id == null) {
                return;
            }
            String trackId = audioInfo.getId();
            // Null or non-digit track ids are skipped, because the id is later parsed with
            // Integer.parseInt.
            if (trackId == null || !TextUtils.isDigitsOnly(trackId)) {
                return;
            }
            String key = String.format("%s_%s", id, trackId);
            L.d(TAG, "playingBegin : key = " + key);
            // With no open record, a new one starts with start and end time both set to now and
            // played seconds taken from MusicSource for this track.
            if (recordPair == null) {
                HistoryPlayRecord record = new HistoryPlayRecord();
                record.setAlbum_id(Integer.parseInt(audioInfo.getAlbumId()));
                record.setTrack_id(Integer.parseInt(trackId));
                record.setStarted_at(System.currentTimeMillis());
                record.setEnded_at(System.currentTimeMillis());
                record.setPlayed_secs(MusicSource.get().getPlayedSeconds(trackId));
                record.setContent_type(1);
                recordPair = new Pair<>(key, record);
            } else if (recordPair != null) {
                savePlayRecord(recordPair.second);
                if (!TextUtils.equals(key, recordPair.first)) {
                    recordPair = null;
                    playingBegin(audioAlbum, audioInfo);
                }
            }
        }
    }

    @Override
    public void playingLength(long length) {

    }

    @Override
    public void playingLastLength(long lastLength) {

    }

    @Override
    public void playingPause(boolean isNotice) {
        L.d(TAG, "playingPause");
        // Saves the progress so far but keeps the record open, so later progress keeps updating
        // it.
        if (recordPair != null) {
            savePlayRecord(recordPair.second);
        }
    }

    @Override
    public void playingPosition(int position) {
        // A position change saves and closes the record; the next playingBegin opens a new one.
        if (recordPair != null) {
            savePlayRecord(recordPair.second);
            recordPair = null;
        }
    }

    @Override
    public void playingProgress(long progress, int position) {
        if (recordPair != null) {
            recordPair.second.setEnded_at(System.currentTimeMillis());
            // Progress arrives in milliseconds and is stored in whole seconds, so 65400 ms becomes
            // 65.
            recordPair.second.setPlayed_secs((int) (progress / 1000));
            // A save is scheduled 5000 ms ahead only if none is pending, so frequent progress
            // ticks cause at most one save per pending window.
            if (!myHandler.hasMessages(UPLOAD_HISTORY_DURATION)) {
                myHandler.sendEmptyMessageDelayed(UPLOAD_HISTORY_DURATION, 5000);
            }
        }
    }

    @Override
    public void playingLastProgress(long lastProgress, int position) {

    }

    @Override
    public void playingBufferProgress(int bufferProgress) {

    }

    @Override
    public void playingResume() {
        L.d(TAG, "playingResume");
        // Like pause, this saves without closing the record.
        if (this.recordPair != null) {
            savePlayRecord(recordPair.second);
        }
    }

    public static class MyHandler extends WeakReferenceHandler<XMLYPlayingCallback> {
        public MyHandler(XMLYPlayingCallback ref, Looper looper) {
            super(ref, looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPLOAD_HISTORY_DURATION) {
                XMLYPlayingCallback ref = mWeakReferenceInstance.get();
                // If the instance is gone or no record is open, nothing is saved, and no new save
                // is scheduled until the next progress tick.
                if (ref != null && ref.recordPair != null) {
                    // Drops any other queued save message before saving the open record.
                    ref.myHandler.removeMessages(UPLOAD_HISTORY_DURATION);
                    ref.savePlayRecord(ref.recordPair.second);
                }
            }
        }
    }

    /**
     * Last record passed to saveSkipPlayRecord. While it is set, saves of an equal record are
     * skipped, and the first save of a different record clears it.
     */
    @Nullable
    public HistoryPlayRecord skipRecord = null;

    public final void savePlayRecord(@NonNull HistoryPlayRecord record) {
        // 与已保存的跳转记录相同则跳过
        if (skipRecord != null && skipRecord.equals(record)) {
            L.w(TAG, "savePlayRecord() skip: " + skipRecord);
            return;
        }
        // Reaching here means the record differs from the skip record, so the skip guard is
        // dropped.
        skipRecord = null;
        L.d(TAG, "savePlayRecord() record: " + record);
        // Records with zero played seconds are not written, although they have already cleared
        // skipRecord above.
        if (record.getPlayed_secs() == 0) {
            return;
        }
        // addOrUpdate runs inside the Single when it is subscribed, on the schedulers set by
        // RxUtil.ioHelper; onSuccess does not check its Boolean result.
        Single.create((SingleOnSubscribe<Boolean>) emitter -> emitter.onSuccess(MusicSource.get().addOrUpdate(record, 0))).compose(RxUtil.ioHelper())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        // Updates the in-memory playlist so its entries show the saved position.
                        // The first entry whose album id and track id strings match gets played
                        // seconds times 1000, so 65 becomes 65000 ms.
                        MusicPlaying cloudPlaying = MusicPlayingManager.get().getMusicPlaying();
                        if (cloudPlaying != null) {
                            List<AudioInfo> list = cloudPlaying.getAudioInfoList();

                            if (list != null && list.size() > 0) {
                                for (AudioInfo audioInfo : list) {
                                    if (TextUtils.equals("" + record.getAlbum_id(), audioInfo.getAlbumId()) && TextUtils.equals("" + record.getTrack_id(), audioInfo.getId())) {
                                        audioInfo.setPlayed_mills(record.getPlayed_secs() * 1000);
                                        L.v(TAG, "savePlayRecord -- ai: " + audioInfo);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged; nothing here retries the write.
                        L.e(TAG, "savePlayRecord -- onError: " + e.getMessage());
                    }
                });
    }

    /**
     * Saves the record first, which is skipped only if it equals an earlier skip record, then
     * marks it so later saves of an equal record are ignored until a different record is saved.
     */
    public void saveSkipPlayRecord(@NonNull HistoryPlayRecord skipRecord) {
        savePlayRecord(skipRecord);
        this.skipRecord = skipRecord;
    }

    @Override
    public void onHlsException() {

    }
}
