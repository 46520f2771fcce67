/*
 * Acts as the single data access point for the music features, combining remote calls through
 * HttpSource with local play-history storage in DbSource. Most remote methods return HttpSource's
 * RxJava Singles unchanged. The track and favourite loaders also look up each track's stored
 * played seconds and write them onto the returned AudioInfo objects as milliseconds. History moves
 * the other way in justSyncHistory: uploadHistory runs first, then the server history is fetched
 * and written into the local table by syncHistory. Callers reach the class only through get(),
 * which returns one shared instance.
 */
package net.fennora.sytaren.music.data.source;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.data.model.HistoryPlayRecord;
import net.fennora.sytaren.music.data.source.db.DbContract;
import net.fennora.sytaren.music.data.source.db.DbSource;
import net.fennora.sytaren.music.data.source.http.HttpContract;
import net.fennora.sytaren.music.data.source.http.HttpSource;
import net.fennora.sytaren.music.data.source.local.LoadSource;
import net.fennora.sytaren.music.utils.RxUtil;
import net.fennora.sytaren.music.xmly.model.AlbumCategoryItem;
import net.fennora.sytaren.music.xmly.model.ProfileBean;
import net.fennora.sytaren.music.xmly.model.TrackBean;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;

/**
 * Implements both the remote and database contracts so callers need only one object; every
 * database method looks up the DbSource singleton on each call instead of holding a reference.
 */
public class MusicSource implements HttpContract, DbContract {
    /**
     * Created once in the constructor; every remote call in this class goes through it.
     */
    public HttpSource mHttpSource;
    public static final String TAG = "MusicSource";

    /**
     * Private so that the holder's INSTANCE is the only instance.
     */
    private MusicSource() {
        mHttpSource = new HttpSource();
    }

    @Override
    public Single<ProfileBean> getProfile() {
        return mHttpSource.getProfile();
    }

    @Override
    public Single<List<AudioAlbum>> getSubscribe(long uid) {
        return mHttpSource.getSubscribe(uid);
    }

    @Override
    public Single<List<AudioAlbum>> getBought() {
        return mHttpSource.getBought();
    }

    @Override
    public Single<List<AudioInfo>> getHistory() {
        return mHttpSource.getHistory();
    }

    @Override
    public Single<List<AudioInfo>> getDailyListen() {
        return mHttpSource.getDailyListen();
    }

    @Override
    public Single<List<AudioAlbum>> getRecommendations(int page) {
        return mHttpSource.getRecommendations(page);
    }

    @Override
    public Single<List<AudioAlbum>> searchAlbums(String keyword, int page, int pageSize) {
        return mHttpSource.searchAlbums(keyword, page, pageSize);
    }

    /**
     * Convenience overload that fixes the page size at 20 and calls HttpSource directly.
     */
    public Single<List<AudioAlbum>> searchAlbums(String keyword, int page) {
        return mHttpSource.searchAlbums(keyword, page, 20);
    }

    @Override
    public Single<List<AudioInfo>> searchTracks(String keyword, int page, int pageSize) {
        return mHttpSource.searchTracks(keyword, page, pageSize);
    }

    /**
     * Fixes the page size at 40 and routes through this class's own three-argument searchTracks,
     * not straight to HttpSource.
     */
    public Single<List<AudioInfo>> searchTracks(String keyword, int page) {
        return searchTracks(keyword, page, 40);
    }

    @Override
    public Single<List<AudioInfo>> getTracks(String albumId, String sort, String order) {
        // The map step runs on each successful emission and changes the AudioInfo objects in place
        // before returning the same list; a null or empty list passes through untouched.
        return mHttpSource.getTracks(albumId, sort, order).map(new Function<List<AudioInfo>, List<AudioInfo>>() {
            @Override
            public List<AudioInfo> apply(List<AudioInfo> transform) {
                if (transform != null && transform.size() > 0) {
                    for (final AudioInfo audioInfo : transform) {
                        // This is a synchronous database read per track, done on whatever thread
                        // delivers the HTTP result; for example, 95 stored seconds become 95000
                        // played milliseconds.
                        final int playSecond = getPlayedSeconds(audioInfo.getId());
                        L.d(TAG, String.format("(getTracks2) %s-%s playMills = %d", audioInfo.getAlbumId(), audioInfo.getId(), playSecond));
                        audioInfo.setPlayed_mills(playSecond * 1000);
                    }
                }
                return transform;
            }
        });
    }

    @Override
    public Single<List<AudioInfo>> getTracks(String albumId, int page, int pageSize, String order) {
        // Same played-time enrichment as the sort-based overload, applied to one page of tracks.
        return mHttpSource.getTracks(albumId, page, pageSize, order).map(new Function<List<AudioInfo>, List<AudioInfo>>() {
            @Override
            public List<AudioInfo> apply(List<AudioInfo> audios) {
                if (audios != null && audios.size() > 0) {
                    for (final AudioInfo audioInfo : audios) {
                        final int playSecond = getPlayedSeconds(audioInfo.getId());
                        L.d(TAG, String.format("(getTracks1) %s-%s playMills = %d", audioInfo.getAlbumId(), audioInfo.getId(), playSecond));
                        audioInfo.setPlayed_mills(playSecond * 1000);
                    }
                }
                return audios;
            }
        });
    }

    public Single<List<AudioInfo>> getAndSyncHistory() {
        L.d(TAG, "getAndSyncHistory");
        // doOnSuccess runs before the subscriber sees the list, so the local write is started
        // first; the list handed on is not modified.
        return getHistory().doOnSuccess(new Consumer<List<AudioInfo>>() {
            @Override
            public void accept(List<AudioInfo> audioInfos) {
                L.d(TAG, "getAndSyncHistory -- doOnSuccess");
                // An empty or null server history starts no write, so existing local rows stay as
                // they are.
                if (audioInfos != null && audioInfos.size() > 0) {
                    syncHistory(audioInfos);
                }
            }
        });
    }

    @Override
    public Single<TrackBean.PlayInfoBean> getPlayInfo(final String trackId) {
        return mHttpSource.getPlayInfo(trackId);
    }

    @Override
    public Single<Boolean> uploadHistory() {
        return mHttpSource.uploadHistory();
    }

    @Override
    public Single<List<AlbumCategoryItem>> getAlbumCategorys() {
        return mHttpSource.getAlbumCategorys();
    }

    @Override
    public Single<List<AudioAlbum>> getAlbumCategoryAlbums(int categoryId) {
        return mHttpSource.getAlbumCategoryAlbums(categoryId);
    }

    @Override
    public Single<Bundle> getFavourite(int page) {
        // Unlike the track loaders, this uses doOnSuccess and edits the Bundle's "list" entry in
        // place; a Bundle without that key yields null, and null is put back under the same key.
        return mHttpSource.getFavourite(page).doOnSuccess(new Consumer<Bundle>() {
            @Override
            public void accept(Bundle bundle) {
                ArrayList<AudioInfo> list = bundle.getParcelableArrayList("list");
                if (list != null && list.size() > 0) {
                    for (final AudioInfo audioInfo : list) {
                        final int playSecond = getPlayedSeconds(audioInfo.getId());
                        L.d(TAG, String.format("(getTracks3) %s-%s playMills = %d", audioInfo.getAlbumId(), audioInfo.getId(), playSecond));
                        audioInfo.setPlayed_mills(playSecond * 1000);
                    }
                }
                bundle.putParcelableArrayList("list", list);
            }
        });
    }

    @Override
    public Single<String> getProvinceRadioCodes() {
        return mHttpSource.getProvinceRadioCodes();
    }

    @Override
    public Single<List<AudioInfo>> getAreaRadios(int pageIndex, String sign) {
        return mHttpSource.getAreaRadios(pageIndex, sign);
    }

    @Override
    public Single<List<AudioInfo>> getLocalRadios(int pageIndex, String sign) {
        return mHttpSource.getLocalRadios(pageIndex, sign);
    }

    @Override
    public Single<List<AudioInfo>> getNetWorkRadios(int pageIndex) {
        return mHttpSource.getNetWorkRadios(pageIndex);
    }

    @Override
    public Single<String> addFavourite(String albumId) {
        return mHttpSource.addFavourite(albumId);
    }

    @Override
    public Single<String> cancelFavourite(String albumId) {
        return mHttpSource.cancelFavourite(albumId);
    }

    @Override
    public Single<String> addSubscribe(String albumId) {
        return mHttpSource.addSubscribe(albumId);
    }

    @Override
    public Single<String> cancelSubscribe(String albumId) {
        return mHttpSource.cancelSubscribe(albumId);
    }

    @Override
    public synchronized boolean addOrUpdate(@NonNull HistoryPlayRecord record, final int code) {
        return DbSource.get().addOrUpdate(record, code);
    }

    @Override
    public boolean addOrUpdate(String album_id, int code) {
        return DbSource.get().addOrUpdate(album_id, code);
    }

    @Override
    public void delete(String id) {
        DbSource.get().delete(id);
    }

    @Override
    public void deleteAll() {
        DbSource.get().deleteAll();
    }

    @Override
    public synchronized void addOrUpdateHistorys(@NonNull List<HistoryPlayRecord> histories, int contentType) {
        DbSource.get().addOrUpdateHistorys(histories, contentType);
    }

    @Override
    public void batchAdd(@NonNull Map<String, Integer> map) {
        DbSource.get().batchAdd(map);
    }

    @NonNull
    @Override
    public List<String> getNotUploadedList() {
        return DbSource.get().getNotUploadedList();
    }

    @Override
    public boolean isExist(String id) {
        return DbSource.get().isExist(id);
    }

    @Override
    public synchronized int getPlayedSeconds(final String trackId) {
        return DbSource.get().getPlayedSeconds(trackId);
    }

    @NonNull
    @Override
    public synchronized List<HistoryPlayRecord> getHistoryList() {
        return DbSource.get().getHistoryList();
    }

    /**
     * Does nothing when NetUtils reports no open network; otherwise it uploads first and then
     * downloads, and the upload's Boolean result is not inspected.
     */
    public synchronized void justSyncHistory(@NonNull final Context context) {
        if (NetUtils.isOpenNetWork(context)) {
            uploadHistory().subscribe(new SingleObserver<Boolean>() {
                @Override
                public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

                }

                @Override
                public void onSuccess(@io.reactivex.rxjava3.annotations.NonNull Boolean aBoolean) {
                    // Starts the download-and-store chain after a successful upload; its outcome
                    // is only logged.
                    MusicSource.this.getAndSyncHistory().subscribe(new Consumer<List<AudioInfo>>() {
                        @Override
                        public void accept(List<AudioInfo> audioInfos) {
                            L.d(TAG, "getAndSyncHistory success");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            L.e(TAG, "getAndSyncHistory failed : " + throwable.getMessage());
                        }
                    });
                }

                @Override
                public void onError(Throwable e) {
                    // Runs the same chain as onSuccess, so local history is still refreshed when
                    // the upload fails; the upload error itself is not logged here.
                    MusicSource.this.getAndSyncHistory().subscribe(new Consumer<List<AudioInfo>>() {
                        @Override
                        public void accept(List<AudioInfo> audioInfos) {
                            L.d(TAG, "getAndSyncHistory success");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            L.e(TAG, "getAndSyncHistory failed : " + throwable.getMessage());
                        }
                    });
                }
            });
        }
    }

    /**
     * Passes the callback straight to LoadSource's static method and uses no state of this class.
     */
    public void getLoadMore(@NonNull LoadSource.LoadMore loadMore) {
        LoadSource.getLoadMore(loadMore);
    }

    public void getRefresh(@NonNull LoadSource.Refresh refresh) {
        LoadSource.getRefresh(refresh);
    }

    /**
     * Turns AudioInfo entries into HistoryPlayRecords and stores them with content type 1. The
     * caller does not wait for the write. A failure is logged and does not reach the caller.
     */
    public final void syncHistory(@NonNull final List<AudioInfo> audioInfos) {
        L.d(TAG, "syncHistory : list size = " + audioInfos.size());
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<Boolean> e) {
                final ArrayList<HistoryPlayRecord> list = new ArrayList<>();
                for (AudioInfo info : audioInfos) {
                    final HistoryPlayRecord record = new HistoryPlayRecord();
                    // The digit check keeps ids such as "abc" away from parseInt; such ids leave
                    // track_id at the record's default value, and a digit-only id beyond int range
                    // such as "3000000000" still makes parseInt throw, which fails the whole
                    // batch.
                    if (!TextUtils.isEmpty(info.getId()) && TextUtils.isDigitsOnly(info.getId())) {
                        record.setTrack_id(Integer.parseInt(info.getId()));
                    }
                    // Milliseconds are truncated to whole seconds, so 95999 ms is stored as 95.
                    record.setPlayed_secs((int) (info.getPlayed_mills() * 1.0 / 1000));
                    // Records built from server history carry no start or end time, so both are
                    // stored as 0.
                    record.setStarted_at(0L);
                    record.setEnded_at(0L);
                    record.setContent_type(1);
                    if (!TextUtils.isEmpty(info.getAlbumId()) && TextUtils.isDigitsOnly(info.getAlbumId())) {
                        record.setAlbum_id(Integer.parseInt(info.getAlbumId()));
                    }
                    list.add(record);
                }

                // The whole list is written in one call under the instance lock; this body runs
                // only when the Single below is subscribed, on the schedulers that RxUtil.ioHelper
                // applies.
                addOrUpdateHistorys(list, 1);
                e.onSuccess(true);
            }
        }).compose(RxUtil.<Boolean>ioHelper()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                L.d(TAG, "syncHistory success");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                L.e(TAG, "syncHistory failed : " + throwable.getMessage());
            }
        });
    }

    @NonNull
    public static MusicSource get() {
        // Touching SingleTonHolder here triggers its class initialization on first use, and the
        // JVM runs that initialization once even under concurrent first calls.
        return SingleTonHolder.INSTANCE;
    }

    public static class SingleTonHolder {
        @NonNull
        public static MusicSource INSTANCE = new MusicSource();
    }
}
