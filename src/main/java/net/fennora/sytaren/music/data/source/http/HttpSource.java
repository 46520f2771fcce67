/*
 * Wraps a remote audio API, reached through XMLYManager GET and POST calls, as RxJava Singles that
 * yield the app's AudioAlbum and AudioInfo models. Nearly every public method first runs a token
 * gate: refreshToken, or refreshSecureToken for daily listening and the radio lists. The gate
 * reads and renews token strings and their expiry times stored through SpMusicUtil, and its
 * Boolean is flatMapped into an overload that fails with a login-expired Throwable when it is
 * false. The overloads build a request, parse the JSON reply with GsonUtils or org.json, and copy
 * fields into app models, skipping null entries. Parse errors are logged and still yield a
 * possibly empty list, while transport failures become errors; uploadHistory also pushes locally
 * stored play history, guided by the static isFirstUpLoad flag.
 */
package net.fennora.sytaren.music.data.source.http;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.data.model.HistoryPlayRecord;
import net.fennora.sytaren.music.data.model.TrackPlayRecord;
import net.fennora.sytaren.music.data.source.MusicSource;
import net.fennora.sytaren.music.utils.RxUtil;
import net.fennora.sytaren.music.xmly.XMLYCallback;
import net.fennora.sytaren.music.xmly.XMLYManager;
import net.fennora.sytaren.music.xmly.model.AlbumBean;
import net.fennora.sytaren.music.xmly.model.AlbumCategoryBean;
import net.fennora.sytaren.music.xmly.model.AlbumCategoryItem;
import net.fennora.sytaren.music.xmly.model.BoughtBean;
import net.fennora.sytaren.music.xmly.model.FavouriteBean;
import net.fennora.sytaren.music.xmly.model.HistoryBean;
import net.fennora.sytaren.music.xmly.model.ProfileBean;
import net.fennora.sytaren.music.xmly.model.RecommenBean;
import net.fennora.sytaren.music.xmly.model.RefreshTokenBean;
import net.fennora.sytaren.music.xmly.model.SearchAlbumBean;
import net.fennora.sytaren.music.xmly.model.SecureTokenBean;
import net.fennora.sytaren.music.xmly.model.SubscribeBean;
import net.fennora.sytaren.music.xmly.model.TrackBean;
import net.fennora.sytaren.music.xmly.model.TracksBean;
import net.fennora.sytaren.music.xmly.request.AlbumCategoryAlbumRequest;
import net.fennora.sytaren.music.xmly.request.AlbumCategoryRequest;
import net.fennora.sytaren.music.xmly.request.FavouriteAddRequest;
import net.fennora.sytaren.music.xmly.request.FavouriteCancelRequest;
import net.fennora.sytaren.music.xmly.request.GetBoughtRequest;
import net.fennora.sytaren.music.xmly.request.GetDailyListenRequest;
import net.fennora.sytaren.music.xmly.request.GetFavouritesRequest;
import net.fennora.sytaren.music.xmly.request.GetHistoryRequest;
import net.fennora.sytaren.music.xmly.request.GetLastTracksRequest;
import net.fennora.sytaren.music.xmly.request.GetSubscribeRequest;
import net.fennora.sytaren.music.xmly.request.GetTrackPlayInfo;
import net.fennora.sytaren.music.xmly.request.GetTracksRequest;
import net.fennora.sytaren.music.xmly.request.ProfileRequest;
import net.fennora.sytaren.music.xmly.request.ProvinceCodeRequest;
import net.fennora.sytaren.music.xmly.request.RadioAreaRequest;
import net.fennora.sytaren.music.xmly.request.RadioLocalRequest;
import net.fennora.sytaren.music.xmly.request.RadioNetworkRequest;
import net.fennora.sytaren.music.xmly.request.RecommendationsRequest;
import net.fennora.sytaren.music.xmly.request.RefreshTokenRequest;
import net.fennora.sytaren.music.xmly.request.SearchAlbumsRequest;
import net.fennora.sytaren.music.xmly.request.SearchTracksRequest;
import net.fennora.sytaren.music.xmly.request.SecureTokenRequest;
import net.fennora.sytaren.music.xmly.request.SubScribeAddRequest;
import net.fennora.sytaren.music.xmly.request.SubscribeCacelRequest;
import net.fennora.sytaren.music.xmly.request.SyncRecordsRequest;
import net.fennora.sytaren.music.xmly.request.UploadHistoryRequest;
import net.fennora.sytaren.utils.GsonUtils;
import net.fennora.sytaren.utils.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-request state apart from the shared date formatter. All token state lives in
 * preferences reached through the application instance, so every HttpSource instance sees the same
 * login, and a logout or refresh through one is visible to all others.
 */
public class HttpSource implements HttpContract {
    public static final String TAG = "HttpSource";
    /**
     * Turns the API's timestamps into year-month-day strings. It is handed a Number, which
     * DateFormat.format reads as epoch milliseconds, and it is shared by every mapping callback in
     * the class. The pattern is built with the device's default locale.
     */
    @NonNull
    public SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Process-wide and starts true. While it is true, uploadHistory includes the currently playing
     * track in the synced track records. Every uploadHistory run clears it, including the early
     * exit taken when the token gate fails, so only the first run in a process takes the inclusive
     * path.
     */
    public static boolean isFirstUpLoad = true;

    /**
     * Plain negation of needLogin, so it reads the same three preference values and never makes a
     * network call. It is static, so callers can check login state without building an HttpSource.
     */
    public static boolean loggedIn(Context context) {
        return !needLogin(context);
    }

    /**
     * Removes only the two token strings. The expiry times and the secure token stay stored.
     * needLogin still reports true right away, because it checks that each token string is
     * non-empty before it looks at any expiry.
     */
    public static void logout(Context context) {
        SpMusicUtil.remove(context, "xmly_access_token");
        SpMusicUtil.remove(context, "xmly_refresh_token");
    }

    /**
     * Returns true when either token string is missing or empty, or when the stored refresh-token
     * expiry is at or before now. A missing expiry defaults to 0, which is always in the past, so
     * a half-written login also counts as needing login. Only the 30-day value written by
     * refreshToken can keep this false.
     */
    public static boolean needLogin(Context context) {
        if (TextUtils.isEmpty(SpMusicUtil.getString(context, "xmly_access_token", ""))) {
            return true;
        }
        if (TextUtils.isEmpty(SpMusicUtil.getString(context, "xmly_refresh_token", ""))) {
            return true;
        }
        // the refresh token has expired
        return SpMusicUtil.getLong(context, "xmly_refresh_token_effective_time", 0L) - System.currentTimeMillis() <= 0L;
    }

    /**
     * Returns true only when an expiry has been stored and has since passed. With no stored value
     * it reads 0 and returns false. refreshToken behaves differently: it treats the same 0 as
     * expired and goes on to try a renewal.
     */
    public static boolean needRefreshAccessToken(Context context) {
        long effectiveTime = SpMusicUtil.getLong(context, "xmly_access_token_effective_time", 0L);
        return effectiveTime > 0L && effectiveTime <= System.currentTimeMillis();
    }

    /**
     * Token gate used by most public methods. It succeeds with true at once while the stored
     * access-token expiry is still ahead of now. It succeeds with false when no refresh token is
     * stored. Otherwise it POSTs a RefreshTokenRequest and stores the returned tokens. It never
     * signals an error, because a transport failure maps to false, which every downstream overload
     * turns into the login-expired Throwable.
     */
    @NonNull
    public final Single<Boolean> refreshToken() {
        return Single.create((SingleOnSubscribe<Boolean>) emitter -> {
            long effectiveTime = SpMusicUtil.getLong(MainApplication.getInstance(), "xmly_access_token_effective_time", 0);
            long now = System.currentTimeMillis();
            // Strictly greater, so an expiry equal to the current millisecond counts as expired
            // and goes to the network. A missing expiry reads as 0 and also falls through.
            if (effectiveTime > now) {
                emitter.onSuccess(true);
                return;
            }

            String refreshToken = SpMusicUtil.getString(MainApplication.getInstance(), "xmly_refresh_token", "");
            // With no refresh token there is nothing to renew. Emitting false here makes each
            // gated overload fail with the login-expired message without sending its own request.
            if (TextUtils.isEmpty(refreshToken)) {
                emitter.onSuccess(false);
                return;
            }

            RefreshTokenRequest request = new RefreshTokenRequest();
            XMLYManager.get().POST(request, new XMLYCallback() {
                @Override
                public void onSuccess(@NonNull String result) {
                    try {
                        // One timestamp is taken before parsing, so both expiries below are
                        // measured from the same instant. For example, expires_in of 7200 seconds
                        // at time T gives an access-token expiry of T + 7,200,000 ms.
                        long currentTimeMillis = System.currentTimeMillis();

                        RefreshTokenBean resultBean = GsonUtils.fromJson(result, RefreshTokenBean.class);
                        String xmly_access_token = resultBean.getAccess_token();
                        long temp = currentTimeMillis + resultBean.getExpires_in() * 1000;//秒转换为毫秒
                        SpMusicUtil.put(MainApplication.getInstance(), "xmly_access_token", xmly_access_token);
                        SpMusicUtil.put(MainApplication.getInstance(), "xmly_access_token_effective_time", temp);

                        // The refresh token is overwritten with whatever the reply carries.
                        // needLogin later tests this stored value for emptiness.
                        String xmly_refresh_token = resultBean.getRefresh_token();
                        SpMusicUtil.put(MainApplication.getInstance(), "xmly_refresh_token", xmly_refresh_token);
                        // The refresh token's lifetime does not come from the reply. It is fixed
                        // at 2,592,000,000 ms, the value needLogin compares against. The 30L
                        // literal keeps the product in long arithmetic; in int arithmetic it would
                        // pass Integer.MAX_VALUE (2,147,483,647).
                        long temp2 = currentTimeMillis + 30L * 24 * 60 * 60 * 1000;//一个月
                        SpMusicUtil.put(MainApplication.getInstance(), "xmly_refresh_token_effective_time", temp2);

                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                    // Reached after the try block whatever happened inside it. Callers therefore
                    // get true even when the reply could not be parsed or stored, and go on with
                    // the tokens that were stored before.
                    emitter.onSuccess(true);
                }

                @Override
                public void onFailure(int code, String message) {
                    // The HTTP code and message are dropped. Only false reaches the flatMap, where
                    // it becomes the login-expired error.
                    emitter.onSuccess(false);
                }
            });
        }).compose(RxUtil.ioHelper());
    }

    /**
     * Runs refreshToken first, then checks the secure token's own expiry. The Boolean from
     * refreshToken is not consulted, so the secure-token request is tried even when the access
     * token could not be renewed. Its result gates getDailyListen, getProvinceRadioCodes and the
     * three radio-list methods.
     */
    @NonNull
    public final Single<Boolean> refreshSecureToken() {
        return refreshToken().flatMap(refresh -> Single.create((SingleOnSubscribe<Boolean>) emitter -> {
            long effectiveTime = SpMusicUtil.getLong(MainApplication.getInstance(), "xmly_secure_token_effective_time", 0);
            long now = System.currentTimeMillis();
            // An unexpired secure token ends the chain without a request. A missing expiry reads
            // as 0 and forces one.
            if (effectiveTime > now) {
                emitter.onSuccess(true);
                return;
            }
            SecureTokenRequest request = new SecureTokenRequest();
            XMLYManager.get().POST(request, new XMLYCallback() {
                @Override
                public void onSuccess(@NonNull String result) {
                    try {
                        SecureTokenBean resultBean = GsonUtils.fromJson(result, SecureTokenBean.class);
                        String access_token = resultBean.getAccess_token();
                        // Unlike refreshToken, the timestamp is taken after the reply is parsed.
                        // With expires_in of 3600 it stores now + 3,600,000 ms as the secure-token
                        // expiry.
                        long temp = System.currentTimeMillis() + resultBean.getExpires_in() * 1000;//秒转换为毫秒
                        SpMusicUtil.put(MainApplication.getInstance(), "xmly_secure_token", access_token);
                        SpMusicUtil.put(MainApplication.getInstance(), "xmly_secure_token_effective_time", temp);
                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                    // Reports true even when the try block failed, the same way refreshToken does.
                    // A stale or missing secure token can therefore reach the requests it gates.
                    emitter.onSuccess(true);
                }

                @Override
                public void onFailure(int code, String message) {
                    // A transport failure becomes false, which the daily-listen and radio
                    // overloads turn into the login-expired Throwable.
                    emitter.onSuccess(false);
                }
            });
        })).compose(RxUtil.ioHelper());
    }

    /**
     * Pattern shared by every overridden method below: subscribe to the token gate, then pass its
     * Boolean to the overload that actually sends the request. Nothing is sent until the returned
     * Single is subscribed.
     */
    @Override
    public Single<ProfileBean> getProfile() {
        return refreshToken().flatMap(refresh -> getProfile(refresh));
    }

    /**
     * The flag is the token gate's result. When it is false, the Single ends with a Throwable
     * carrying the login-expired message, and no request is built.
     */
    public final Single<ProfileBean> getProfile(boolean refresh) {
        return Single.create((SingleOnSubscribe<ProfileBean>) emitter -> {
            if (!refresh) {
                emitter.onError(new Throwable("登录过期"));
                return;
            }
            ProfileRequest request = new ProfileRequest();
            XMLYManager.get().GET(request, new XMLYCallback() {
                @Override
                public void onSuccess(@NonNull String result) {
                    // This callback has no try block, so the parsed bean is emitted as it is. If
                    // GsonUtils returns null, RxJava 3's emitter turns onSuccess(null) into a
                    // NullPointerException error.
                    ProfileBean profileBean = GsonUtils.fromJson(result, ProfileBean.class);
                    emitter.onSuccess(profileBean);
                }

                @Override
                public void onFailure(int code, String message) {
                    // Only the message is kept; the numeric code is not carried in the Throwable.
                    emitter.onError(new Throwable(message));
                }
            });
        }).compose(RxUtil.ioHelper());
    }

    /**
     * Same gate-then-request pattern as getProfile, gated by refreshToken.
     */
    @Override
    public Single<List<AlbumCategoryItem>> getAlbumCategorys() {
        return refreshToken().flatMap(refresh -> getAlbumCategorys(refresh));
    }

    /**
     * Fetches only the first page, with the offset fixed at 0. It copies four fields, id, kind,
     * name and cover, into fresh AlbumCategoryItem objects, so any other fields the parsed items
     * carry are not passed on.
     */
    public final Single<List<AlbumCategoryItem>> getAlbumCategorys(boolean refresh) {
        return Single.create((SingleOnSubscribe<List<AlbumCategoryItem>>) emitter -> {
            if (!refresh) {
                emitter.onError(new Throwable("登录过期"));
                return;
            }
            AlbumCategoryRequest request = new AlbumCategoryRequest();
            request.setOffset(0);
            XMLYManager.get().GET(request, new XMLYCallback() {
                @Override
                public void onSuccess(@NonNull String result) {
                    // Created before parsing, so a malformed reply still ends in an empty list
                    // rather than an error.
                    List<AlbumCategoryItem> items = new ArrayList<>();
                    try {
                        AlbumCategoryBean resultBean = GsonUtils.fromJson(result, AlbumCategoryBean.class);
                        if (null != resultBean) {

                            List<AlbumCategoryItem> temp = resultBean.getItems();
                            // A null or empty items array also leaves the list empty, and null
                            // elements inside the array are skipped one by one.
                            if (null != temp && temp.size() > 0) {
                                for (AlbumCategoryItem itme : temp) {
                                    if (null != itme) {
                                        AlbumCategoryItem albumCategoryItem = new AlbumCategoryItem();
                                        albumCategoryItem.setId(itme.getId());
                                        albumCategoryItem.setKind(itme.getKind());
                                        albumCategoryItem.setCategory_name(itme.getCategory_name());
                                        albumCategoryItem.setCover(itme.getCover());
                                        items.add(albumCategoryItem);
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                    emitter.onSuccess(items);
                }

                @Override
                public void onFailure(int code, String message) {
                    emitter.onError(new Throwable(message));
                }
            });
        }).compose(RxUtil.ioHelper());
    }

    /**
     * The category id is captured by the lambda and forwarded after the token gate succeeds.
     */
    @Override
    public Single<List<AudioAlbum>> getAlbumCategoryAlbums(int id) {
        return refreshToken().flatMap(refresh -> getAlbumCategoryAlbums(id, refresh));
    }

    /**
     * Fetches the first page of albums for one category id. The reply is parsed as a RecommenBean,
     * the same shape getRecommendations reads, and each entry goes through the same album field
     * mapping used by search and recommendations.
     */
    public final Single<List<AudioAlbum>> getAlbumCategoryAlbums(int id, boolean refresh) {
        return Single.create((SingleOnSubscribe<List<AudioAlbum>>) emitter -> {
            if (!refresh) {
                emitter.onError(new Throwable("登录过期"));
                return;
            }
            AlbumCategoryAlbumRequest request = new AlbumCategoryAlbumRequest();
            request.setOffset(0);
            request.setId(id);
            XMLYManager.get().GET(request, new XMLYCallback() {
                @Override
                public void onSuccess(@NonNull String result) {
                    List<AudioAlbum> items = new ArrayList<>();
                    try {
                        RecommenBean resultBean = GsonUtils.fromJson(result, RecommenBean.class);
                        if (null != resultBean) {
                            List<AlbumBean> temp = resultBean.getItems();
                            if (null != temp && temp.size() > 0) {
                                for (AlbumBean itme : temp) {
                                    if (null != itme) {
                                        AudioAlbum albumCategoryItem = new AudioAlbum();
                                        // Numeric ids become strings by concatenation with the
                                        // empty string, so an id of 12345 is stored as the text
                                        // 12345.
                                        albumCategoryItem.setId("" + itme.getId());
                                        albumCategoryItem.setName(itme.getTitle());
                                        albumCategoryItem.setDescription(itme.getShort_intro());
                                        albumCategoryItem.setSource("xmly");
                                        // is_collected is reset to 0 for every album built from
                                        // this reply; nothing in the reply is read for it.
                                        albumCategoryItem.setIs_collected(0);
                                        albumCategoryItem.setIs_subscribe(itme.isIs_subscribe());

                                        albumCategoryItem.setInclude_track_count(itme.getInclude_track_count());
                                        // The last-updated track's title is copied only when that
                                        // nested object is present; otherwise the field stays at
                                        // its default.
                                        AlbumBean.LastUpdateTrackBean last_update_track = itme.getLast_update_track();
                                        if (null != last_update_track) {
                                            albumCategoryItem.setLast_update_track(last_update_track.getTitle());
                                        }
                                        albumCategoryItem.setIs_finished(itme.getIs_finished());
                                        // The update timestamp is stored twice: once formatted as
                                        // yyyy-MM-dd for display, and once raw in update_at.
                                        albumCategoryItem.setLast_publish_date(mDateFormat.format(itme.getUpdated_at()));
                                        albumCategoryItem.setUpdate_at(itme.getUpdated_at());
                                        // Small and large covers are looked up separately, so an
                                        // album that has only one size gets that one and leaves
                                        // the other unset.
                                        if (null != itme.getCover() && null != itme.getCover().getSmall()) {
                                            albumCategoryItem.setCover(itme.getCover().getSmall().getUrl());
                                        }
                                        if (null != itme.getCover() && null != itme.getCover().getLarge()) {
                                            albumCategoryItem.setLarge_cover(itme.getCover().getLarge().getUrl());
                                        }

                                        // The paid, sample and authorized flags are copied
                                        // straight from the album bean. This mapping does not
                                        // filter on them.
                                        albumCategoryItem.setIs_paid(itme.isIs_paid());
                                        albumCategoryItem.setIs_sample(itme.isIs_sample());
                                        albumCategoryItem.setIs_authorized(itme.isIs_authorized());

                                        items.add(albumCategoryItem);
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                    emitter.onSuccess(items);
                }

                @Override
                public void onFailure(int code, String message) {
                    emitter.onError(new Throwable(message));
                }
            });
        }).compose(RxUtil.ioHelper());
    }

    /**
     * Gated by refreshToken; the timeline argument is passed on unchanged.
     */
    @Override
    public Single<List<AudioAlbum>> getSubscribe(long timeline) {
        return refreshToken().flatMap(refresh -> getSubscribe(timeline, refresh));
    }

    /**
     * Loads subscribed albums starting from the given timeline value. Compared with the category
     * and search mappings, it also copies each item's timeline and updated_tracks_count.
     */
    public final Single<List<AudioAlbum>> getSubscribe(long timeline, boolean refresh) {
        return Single.create((SingleOnSubscribe<List<AudioAlbum>>) emitter -> {
            if (!refresh) {
                emitter.onError(new Throwable("登录过期"));
                return;
            }
            GetSubscribeRequest request = new GetSubscribeRequest();
            // No default or check is applied to the timeline here; whatever the caller passes is
            // sent.
            request.setTimeline(timeline);
            XMLYManager.get().GET(request, new XMLYCallback() {
                @Override
                public void onSuccess(@NonNull String result) {
                    List<AudioAlbum> items = new ArrayList<>();
                    try {
                        SubscribeBean resultBean = GsonUtils.fromJson(result, SubscribeBean.class);
                        if (null != resultBean) {
                            List<AlbumBean> temp = resultBean.getItems();
                            if (null != temp && temp.size() > 0) {
                                for (AlbumBean itme : temp) {
                                    if (null != itme) {
                                        AudioAlbum albumCategoryItem = new AudioAlbum();
                                        albumCategoryItem.setId("" + itme.getId());
                                        albumCategoryItem.setName(itme.getTitle());
                                        albumCategoryItem.setDescription(itme.getShort_intro());
                                        albumCategoryItem.setSource("xmly");
                                        albumCategoryItem.setInclude_track_count(itme.getInclude_track_count());
                                        AlbumBean.LastUpdateTrackBean last_update_track = itme.getLast_update_track();
                                        if (null != last_update_track) {
                                            albumCategoryItem.setLast_update_track(last_update_track.getTitle());
                                        }
                                        // The per-album timeline is copied onto the AudioAlbum, so
                                        // a caller can read it from the mapped list.
                                        albumCategoryItem.setTimeline(itme.getTimeline());
                                        albumCategoryItem.setIs_finished(itme.getIs_finished());
                                        // updated_tracks_count is set only in this mapping; no
                                        // other album mapping in this class copies it.
                                        albumCategoryItem.setUpdated_tracks_count(itme.getUpdated_tracks_count());
                                        albumCategoryItem.setIs_subscribe(itme.isIs_subscribe());
                                        albumCategoryItem.setIs_collected(0);
                                        albumCategoryItem.setLast_publish_date(mDateFormat.format(itme.getUpdated_at()));
                                        albumCategoryItem.setUpdate_at(itme.getUpdated_at());
                                        if (null != itme.getCover() && null != itme.getCover().getSmall()) {
                                            albumCategoryItem.setCover(itme.getCover().getSmall().getUrl());
                                        }
                                        if (null != itme.getCover() && null != itme.getCover().getLarge()) {
                                            albumCategoryItem.setLarge_cover(itme.getCover().getLarge().getUrl());
                                        }

                                        albumCategoryItem.setIs_authorized(itme.isIs_authorized());
                                        albumCategoryItem.setIs_paid(itme.isIs_paid());
                                        albumCategoryItem.setIs_sample(itme.isIs_sample());
                                        items.add(albumCategoryItem);
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                    emitter.onSuccess(items);
                }

                @Override
                public void onFailure(int code, String message) {
                    emitter.onError(new Throwable(message));
                }
            });
        }).compose(RxUtil.ioHelper());
    }

    /**
     * Gated by refreshToken; all three string arguments are forwarded unchanged.
     */
    @Override
    public Single<List<AudioInfo>> getTracks(String albumId, String id, String sort) {
        return refreshToken().flatMap(refresh -> getTracks(albumId, id, sort, refresh));
    }

    /**
     * Sends an album id, a track id and a sort string in a GetLastTracksRequest, then maps each
     * TrackBean to an AudioInfo. The sort string is used both in the request and when order_num is
     * derived below.
     */
    public final Single<List<AudioInfo>> getTracks(String album_id, String id, String sort, boolean refresh) {
        return Single.create((SingleOnSubscribe<List<AudioInfo>>) emitter -> {
            if (!refresh) {
                emitter.onError(new Throwable("登录过期"));
                return;
            }
            GetLastTracksRequest request = new GetLastTracksRequest();
            request.setAlbum_id(album_id);
            request.setId(id);
            request.setSort(sort);
            XMLYManager.get().GET(request, new XMLYCallback() {
                @Override
                public void onSuccess(@NonNull String result) {
                    // Logs the whole raw reply at debug level before parsing.
                    L.d("getTracks", "raw:" + result);
                    List<AudioInfo> items = new ArrayList<>();
                    try {
                        TracksBean tracksBean = GsonUtils.fromJson(result, TracksBean.class);
                        if (null != tracksBean) {
                            List<TrackBean> temp = tracksBean.getItems();
                            if (null != temp && temp.size() > 0) {
                                for (TrackBean itme : temp) {
                                    if (null != itme) {
                                        AudioInfo audioInfo = new AudioInfo();

                                        audioInfo.setId("" + itme.getId());
                                        audioInfo.setTitle(itme.getTitle());
                                        audioInfo.setDescription(itme.getIntro());
                                        audioInfo.setIs_favourite(itme.isIs_favourite());
                                        // The reply's duration is scaled by 1000, so a value of
                                        // 180 becomes 180000 ms.
                                        audioInfo.setDuration(itme.getDuration() * 1000);

                                        // Only the exact string asc keeps the server's order
                                        // number; any other value, null included, takes the
                                        // reversed branch. With total 50, order_num 0 becomes 49
                                        // and order_num 49 becomes 0. order_position below always
                                        // keeps the raw number.
                                        if ("asc".equals(sort)) {
                                            audioInfo.setOrder_num(itme.getOrder_num());
                                        } else {
                                            audioInfo.setOrder_num(tracksBean.getTotal() - 1 - itme.getOrder_num());
                                        }
                                        // Every AudioInfo from one reply carries the same total,
                                        // taken from the wrapper bean rather than from the item.
                                        audioInfo.setTotal(tracksBean.getTotal());
                                        audioInfo.setOrder_position(itme.getOrder_num());

                                        // A track counts as locked only when it is paid and not
                                        // free. It stays in the list, but with is_free false and
                                        // an empty play URL. Every other track, paid or not, takes
                                        // its play URL from play_info when that is present.
                                        if (itme.isIs_paid() && !itme.isIs_free()) {
                                            audioInfo.setIs_free(false);
                                            audioInfo.setPlay_url("");
                                        } else {
                                            audioInfo.setIs_free(true);
                                            TrackBean.PlayInfoBean playInfo = itme.getPlay_info();
                                            if (null != playInfo) {
                                                audioInfo.setPlay_url(playInfo.getPlayUrl());
                                            }
                                        }
                                        audioInfo.setIs_authorized(itme.isIs_authorized());

                                        TrackBean.AnnouncerBeanX announcer =
                                                itme.getAnnouncer();
                                        if (null != announcer)
                                            audioInfo.setArtist(announcer.getNickname());
                                        // The album id is stringified the same way as the track
                                        // id, by concatenation with the empty string.
                                        audioInfo.setAlbumId("" + itme.getAlbum_id());
                                        audioInfo.setType("xmly");
                                        audioInfo.setPublish_date(mDateFormat.format(itme.getCreated_at()));
                                        // The album cover is looked up only when the track has its
                                        // own image. A track with no image ends up with neither
                                        // cover, even if its album has one.
                                        if (null != itme.getImage()) {
                                            audioInfo.setCover(itme.getImage().getUrl());
                                            AlbumBean albumBean = itme.getAlbum();
                                            if (null != albumBean && null != albumBean.getCover() && null != albumBean.getCover().getLarge()) {
                                                audioInfo.setAlbumCover(albumBean.getCover().getLarge().getUrl());
                                            }
                                        }

                                        items.add(audioInfo);
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                    emitter.onSuccess(items);
                }

                @Override
                public void onFailure(int code, String message) {
                    emitter.onError(new Throwable(message));
                }
            });
        }).compose(RxUtil.ioHelper());
    }

    /**
     * Gated by refreshToken; offset, limit and sort are captured and forwarded after the gate.
     */
    @Override
    public Single<List<AudioInfo>> getTracks(String album_id, int offset, int limit, String sort) {
        return refreshToken().flatMap(refresh -> getTracks(album_id, offset, limit, sort, refresh));
    }

    /**
     * Paged variant: the album id, limit, offset and sort go straight to GetTracksRequest. The
     * mapping matches the track-id variant, except that it also copies is_sample.
     */
    public final Single<List<AudioInfo>> getTracks(String album_id, int offset, int limit, String sort, boolean refresh) {
        return Single.create((SingleOnSubscribe<List<AudioInfo>>) emitter -> {
            if (!refresh) {
                emitter.onError(new Throwable("登录过期"));
                return;
            }
            GetTracksRequest request = new GetTracksRequest();
            request.setId(album_id);
            request.setLimit(limit);
            request.setOffset(offset);
            request.setSort(sort);
            XMLYManager.get().GET(request, new XMLYCallback() {
                @Override
                public void onSuccess(@NonNull String result) {
                    List<AudioInfo> items = new ArrayList<>();
                    try {
                        TracksBean tracksBean = GsonUtils.fromJson(result, TracksBean.class);
                        if (null != tracksBean) {
                            List<TrackBean> temp = tracksBean.getItems();
                            if (null != temp && temp.size() > 0) {
                                for (TrackBean itme : temp) {
                                    if (null != itme) {
                                        AudioInfo audioInfo = new AudioInfo();

                                        audioInfo.setId("" + itme.getId());
                                        audioInfo.setTitle(itme.getTitle());
                                        audioInfo.setDescription(itme.getIntro());
                                        audioInfo.setIs_favourite(itme.isIs_favourite());
                                        audioInfo.setDuration(itme.getDuration() * 1000);

                                        if ("asc".equals(sort)) {
                                            audioInfo.setOrder_num(itme.getOrder_num());
                                        } else {
                                            // Same reversal as in the other getTracks: with total
                                            // 10, order_num 3 becomes 6 unless sort is exactly
                                            // asc.
                                            audioInfo.setOrder_num(tracksBean.getTotal() - 1 - itme.getOrder_num());
                                        }
                                        audioInfo.setTotal(tracksBean.getTotal());
                                        audioInfo.setOrder_position(itme.getOrder_num());

                                        if (itme.isIs_paid() && !itme.isIs_free()) {
                                            audioInfo.setIs_free(false);
                                            audioInfo.setPlay_url("");
                                        } else {
                                            audioInfo.setIs_free(true);
                                            TrackBean.PlayInfoBean playInfo = itme.getPlay_info();
                                            if (null != playInfo) {
                                                audioInfo.setPlay_url(playInfo.getPlayUrl());
                                            }
                                        }
                                        audioInfo.setIs_authorized(itme.isIs_authorized());
                                        // The only place in the class where an AudioInfo receives
                                        // is_sample.
                                        audioInfo.setIs_sample(itme.isIs_sample());
                                        TrackBean.AnnouncerBeanX announcer =
                                                itme.getAnnouncer();
                                        if (null != announcer)
                                            audioInfo.setArtist(announcer.getNickname());
                                        audioInfo.setAlbumId("" + itme.getAlbum_id());
                                        audioInfo.setType("xmly");
                                        // The created_at timestamp is formatted as yyyy-MM-dd for
                                        // the publish date; the raw value is not kept.
                                        audioInfo.setPublish_date(mDateFormat.format(itme.getCreated_at()));
                                        if (null != itme.getImage()) {
                                            audioInfo.setCover(itme.getImage().getUrl());
                                            AlbumBean albumBean = itme.getAlbum();
                                            if (null != albumBean && null != albumBean.getCover() && null != albumBean.getCover().getLarge()) {
                                                audioInfo.setAlbumCover(albumBean.getCover().getLarge().getUrl());
                                            }
                                        }

                                        items.add(audioInfo);
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                    emitter.onSuccess(items);
                }

                @Override
                public void onFailure(int code, String message) {
                    emitter.onError(new Throwable(message));
                }
            });
        }).compose(RxUtil.ioHelper());
    }


    /**
     * Gated by refreshToken; note that the overload below takes its arguments in the order (flag,
     * id).
     */
    @Override
    public Single<TrackBean.PlayInfoBean> getPlayInfo(String id) {
        return refreshToken().flatMap(refresh -> getPlayInfo(refresh, id));
    }

    /**
     * Unlike most overloads, the gate flag comes first here. The reply is parsed straight into a
     * PlayInfoBean inside a callback with no try block, so a null parse result reaches onSuccess,
     * and the RxJava 3 emitter turns that into a NullPointerException error.
     */
    public final Single<TrackBean.PlayInfoBean> getPlayInfo(boolean refresh, String id) {
        return Single.create((SingleOnSubscribe<TrackBean.PlayInfoBean>) emitter -> {
            if (!refresh) {
                emitter.onError(new Throwable("登录过期"));
                return;
            }
            GetTrackPlayInfo request = new GetTrackPlayInfo();
            request.setId(id);
            XMLYManager.get().GET(request, new XMLYCallback() {
                @Override
                public void onSuccess(@NonNull String result) {
                    TrackBean.PlayInfoBean resultBean = GsonUtils.fromJson(result, TrackBean.PlayInfoBean.class);
                    emitter.onSuccess(resultBean);
                }

                @Override
                public void onFailure(int code, String message) {
                    emitter.onError(new Throwable(message));
                }
            });
        }).compose(RxUtil.ioHelper());
    }


    /**
     * Gated by refreshToken; the keyword and paging values are forwarded after the gate.
     */
    @Override
    public Single<List<AudioAlbum>> searchAlbums(String key, int offset, int limit) {
        return refreshToken().flatMap(refresh -> searchAlbums(key, refresh, offset, limit));
    }

    /**
     * Checks paging before login, so a misaligned offset yields an empty list even when the gate
     * returned false. The Boolean b is the token gate's result.
     */
    public final Single<List<AudioAlbum>> searchAlbums(String key, boolean b, int offset, int limit) {
        return Single.create((SingleOnSubscribe<List<AudioAlbum>>) emitter -> {
            // verifyOffsetLimitError flags an offset that does not fall on a page boundary. For
            // offset 30 and limit 20 it returns true, so an empty list is emitted and no request
            // is sent.
            if (verifyOffsetLimitError(offset, limit)) {
                emitter.onSuccess(new ArrayList<>());
                return;
            }
            if (!b) {
                emitter.onError(new Throwable("登录过期"));
                return;
            }
            SearchAlbumsRequest request = new SearchAlbumsRequest();
            // The keyword is sent as it is; no trimming or empty check happens here.
            request.setQ(key);
            request.setOffset(offset);
            request.setLimit(limit);
            XMLYManager.get().GET(request, new XMLYCallback() {
                @Override
                public void onSuccess(@NonNull String result) {
                    List<AudioAlbum> items = new ArrayList<>();
                    try {
                        SearchAlbumBean resultBean = GsonUtils.fromJson(result, SearchAlbumBean.class);
                        if (null != resultBean) {

                            List<AlbumBean> temp = resultBean.getItems();
                            if (null != temp && temp.size() > 0) {
                                for (AlbumBean itme : temp) {
                                    if (null != itme) {
                                        AudioAlbum albumAdapterItem = new AudioAlbum();
                                        albumAdapterItem.setId("" + itme.getId());
                                        albumAdapterItem.setName(itme.getTitle());
                                        albumAdapterItem.setDescription(itme.getShort_intro());
                                        albumAdapterItem.setSource("xmly");
                                        albumAdapterItem.setIs_collected(0);
                                        // The subscribe flag comes from the reply, while
                                        // is_collected below is fixed at 0, the same as in the
                                        // other album mappings.
                                        albumAdapterItem.setIs_subscribe(itme.isIs_subscribe());

                                        albumAdapterItem.setInclude_track_count(itme.getInclude_track_count());
                                        AlbumBean.LastUpdateTrackBean last_update_track = itme.getLast_update_track();
                                        if (null != last_update_track) {
                                            albumAdapterItem.setLast_update_track(last_update_track.getTitle());
                                        }
                                        albumAdapterItem.setIs_finished(itme.getIs_finished());
                                        albumAdapterItem.setLast_publish_date(mDateFormat.format(itme.getUpdated_at()));
                                        albumAdapterItem.setUpdate_at(itme.getUpdated_at());
                                        if (null != itme.getCover() && null != itme.getCover().getSmall()) {
                                            albumAdapterItem.setCover(itme.getCover().getSmall().getUrl());
                                        }
                                        if (null != itme.getCover() && null != itme.getCover().getLarge()) {
                                            albumAdapterItem.setLarge_cover(itme.getCover().getLarge().getUrl());
                                        }
                                        albumAdapterItem.setIs_paid(itme.isIs_paid());
                                        albumAdapterItem.setIs_sample(itme.isIs_sample());
                                        albumAdapterItem.setIs_authorized(itme.isIs_authorized());

                                        items.add(albumAdapterItem);
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                    emitter.onSuccess(items);
                }

                @Override
                public void onFailure(int code, String message) {
                    emitter.onError(new Throwable(message));
                }
            });
        }).compose(RxUtil.ioHelper());
    }

    /**
     * Gated by refreshToken; forwards the keyword, the flag and the paging values.
     */
    @Override
    public Single<List<AudioInfo>> searchTracks(String key, int offset, int limit) {
        return refreshToken().flatMap(refresh -> searchTracks(key, refresh, offset, limit));
    }

    /**
     * Same paging guard and login check as searchAlbums. Each kept track also gets an AudioAlbum
     * built from its embedded album. Tracks that are paid and not free, and tracks whose album is
     * paid and not authorized, are dropped.
     */
    public final Single<List<AudioInfo>> searchTracks(String key, boolean b, int offset, int limit) {
        return Single.create((SingleOnSubscribe<List<AudioInfo>>) emitter -> {
            if (verifyOffsetLimitError(offset, limit)) {
                emitter.onSuccess(new ArrayList<>());
                return;
            }
            if (!b) {
                emitter.onError(new Throwable("登录过期"));
                return;
            }
            SearchTracksRequest request = new SearchTracksRequest();
            request.setQ(key);
            request.setOffset(offset);
            request.setLimit(limit);
            XMLYManager.get().GET(request, new XMLYCallback() {
                @Override
                public void onSuccess(@NonNull String result) {
                    List<AudioInfo> items = new ArrayList<>();
                    try {
                        TracksBean tracksBean = GsonUtils.fromJson(result, TracksBean.class);
                        if (null != tracksBean) {
                            List<TrackBean> temp = tracksBean.getItems();
                            if (null != temp && temp.size() > 0) {
                                for (TrackBean itme : temp) {
                                    if (null != itme) {
                                        AudioInfo audioInfo = new AudioInfo();
                                        // offset_count records the raw page size before any
                                        // filtering. With 20 items returned and 3 skipped, each of
                                        // the 17 kept entries reports 20, so it reflects how far
                                        // the server page reached rather than how many entries
                                        // were kept.
                                        audioInfo.setOffsetCount(temp.size());
                                        audioInfo.setId("" + itme.getId());
                                        audioInfo.setTitle(itme.getTitle());
                                        audioInfo.setDescription(itme.getIntro());
                                        audioInfo.setIs_favourite(itme.isIs_favourite());
                                        audioInfo.setDuration(itme.getDuration() * 1000);
                                        // No sort-based reversal here: order_num and
                                        // order_position both keep the raw server number.
                                        audioInfo.setOrder_num(itme.getOrder_num());
                                        audioInfo.setTotal(tracksBean.getTotal());
                                        audioInfo.setOrder_position(itme.getOrder_num());

                                        // Paid, non-free tracks are skipped outright rather than
                                        // kept with an empty URL as in getTracks. total still
                                        // holds the server's count, so it can exceed the number of
                                        // kept entries.
                                        if (itme.isIs_paid() && !itme.isIs_free()) {
                                            continue;
                                        }
                                        audioInfo.setIs_free(true);
                                        TrackBean.PlayInfoBean playInfo = itme.getPlay_info();
                                        if (null != playInfo) {
                                            audioInfo.setPlay_url(playInfo.getPlayUrl());
                                        }
                                        audioInfo.setIs_authorized(itme.isIs_authorized());
                                        TrackBean.AnnouncerBeanX announcer =
                                                itme.getAnnouncer();
                                        if (null != announcer)
                                            audioInfo.setArtist(announcer.getNickname());

                                        audioInfo.setAlbumId("" + itme.getAlbum_id());
                                        audioInfo.setType("xmly");

                                        audioInfo.setPublish_date(mDateFormat.format(itme.getCreated_at()));
                                        if (null != itme.getImage()) {
                                            audioInfo.setCover(itme.getImage().getUrl());
                                            AlbumBean albumBean = itme.getAlbum();
                                            if (null != albumBean && null != albumBean.getCover() && null != albumBean.getCover().getLarge()) {
                                                audioInfo.setAlbumCover(albumBean.getCover().getLarge().getUrl());
                                            }
                                        }

                                        // The album is read again here, whether or not the track
                                        // has an image. When the album has a large cover, that
                                        // cover replaces any album cover set just above. A track
                                        // with no album is still kept, without an AudioAlbum.
                                        AlbumBean albumBean = itme.getAlbum();
                                        if (null != albumBean) {
                                            AudioAlbum albumAdapterItem = new AudioAlbum();
                                            albumAdapterItem.setId("" + albumBean.getId());
                                            albumAdapterItem.setName(albumBean.getTitle());
                                            albumAdapterItem.setDescription(albumBean.getShort_intro());
                                            albumAdapterItem.setSource("xmly");
                                            albumAdapterItem.setIs_collected(0);

                                            albumAdapterItem.setIs_subscribe(albumBean.isIs_subscribe());
                                            // This continue skips the items.add at the end, so the
                                            // whole track is discarded, not only its album. A
                                            // track on a paid album the user is not authorized for
                                            // never reaches the list.
                                            if (albumBean.isIs_paid() && !albumBean.isIs_authorized()) {
                                                continue;
                                            }

                                            albumAdapterItem.setIs_paid(albumBean.isIs_paid());
                                            albumAdapterItem.setIs_sample(albumBean.isIs_sample());
                                            albumAdapterItem.setIs_authorized(albumBean.isIs_authorized());

                                            albumAdapterItem.setIs_finished(albumBean.getIs_finished());
                                            albumAdapterItem.setLast_publish_date(mDateFormat.format(albumBean.getUpdated_at()));
                                            albumAdapterItem.setUpdate_at(albumBean.getUpdated_at());
                                            if (null != albumBean.getCover() && null != albumBean.getCover().getSmall()) {
                                                albumAdapterItem.setCover(albumBean.getCover().getSmall().getUrl());
                                            }
                                            if (null != albumBean.getCover() && null != albumBean.getCover().getLarge()) {
                                                albumAdapterItem.setLarge_cover(albumBean.getCover().getLarge().getUrl());
                                                audioInfo.setAlbumCover(albumAdapterItem.getLarge_cover());
                                            }
                                            // The AudioAlbum is attached only after it has passed
                                            // the authorization check above.
                                            audioInfo.setAlbum(albumAdapterItem);
                                        }

                                        items.add(audioInfo);
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                    emitter.onSuccess(items);
                }

                @Override
                public void onFailure(int code, String message) {
                    emitter.onError(new Throwable(message));
                }
            });
        }).compose(RxUtil.ioHelper());
    }

    /**
     * Gated by refreshToken; the server-side history takes no parameters here.
     */
    @Override
    public Single<List<AudioInfo>> getHistory() {
        return refreshToken().flatMap(refresh -> getHistory(refresh));
    }

    /**
     * Reads the server-side play history. An entry contributes only if it contains a track. The
     * album comes from the history entry itself, not from the track, and locked tracks are kept
     * with an empty URL.
     */
    public final Single<List<AudioInfo>> getHistory(boolean refresh) {
        return Single.create((SingleOnSubscribe<List<AudioInfo>>) emitter -> {
            if (!refresh) {
                emitter.onError(new Throwable("登录过期"));
                return;
            }
            GetHistoryRequest request = new GetHistoryRequest();
            XMLYManager.get().GET(request, new XMLYCallback() {
                @Override
                public void onSuccess(@NonNull String result) {
                    List<AudioInfo> items = new ArrayList<>();
                    try {
                        HistoryBean historyBean = GsonUtils.fromJson(result, HistoryBean.class);
                        if (null != historyBean) {
                            List<HistoryBean.ItemsBean> temp = historyBean.getItems();
                            if (null != temp && temp.size() > 0) {
                                for (HistoryBean.ItemsBean itme : temp) {
                                    if (null != itme) {
                                        TrackBean track = itme.getTrack();
                                        if (null != track) {

                                            AudioInfo audioInfo = new AudioInfo();

                                            audioInfo.setId("" + track.getId());
                                            audioInfo.setTitle(track.getTitle());
                                            audioInfo.setDescription(track.getIntro());
                                            audioInfo.setIs_favourite(track.isIs_favourite());
                                            // No reversal is applied: both order fields keep the
                                            // track's raw order number, and no total is set for
                                            // history entries.
                                            audioInfo.setOrder_num(track.getOrder_num());
                                            audioInfo.setOrder_position(track.getOrder_num());

                                            audioInfo.setIs_authorized(track.isIs_authorized());

                                            if (track.isIs_paid() && !track.isIs_free()) {
                                                audioInfo.setIs_free(false);
                                                audioInfo.setPlay_url("");
                                            } else {
                                                audioInfo.setIs_free(true);
                                                TrackBean.PlayInfoBean playInfo = track.getPlay_info();
                                                if (null != playInfo) {
                                                    audioInfo.setPlay_url(playInfo.getPlayUrl());
                                                }
                                            }

                                            TrackBean.AnnouncerBeanX announcer =
                                                    track.getAnnouncer();
                                            if (null != announcer)
                                                audioInfo.setArtist(announcer.getNickname());

                                            audioInfo.setAlbumId("" + track.getAlbum_id());
                                            // played_secs may be fractional. It is scaled to
                                            // milliseconds and truncated by the cast, so 12.5
                                            // becomes 12500 and 0.0004 becomes 0.
                                            audioInfo.setPlayed_mills((long) (itme.getPlayed_secs() * 1000.0));
                                            audioInfo.setDuration(track.getDuration() * 1000);
                                            audioInfo.setType("xmly");

                                            audioInfo.setPublish_date(mDateFormat.format(track.getCreated_at()));
                                            // Only the track image is used as the cover here; the
                                            // album cover is added further down, if the history
                                            // entry carries an album with a large cover.
                                            if (null != track.getImage())
                                                audioInfo.setCover(track.getImage().getUrl());

                                            AlbumBean albumBean = itme.getAlbum();
                                            if (null != albumBean) {
                                            AudioAlbum albumAdapterItem = new AudioAlbum();
                                            albumAdapterItem.setId("" + albumBean.getId());
                                            albumAdapterItem.setName(albumBean.getTitle());
                                            albumAdapterItem.setDescription(albumBean.getShort_intro());
                                            albumAdapterItem.setSource("xmly");
                                            albumAdapterItem.setIs_collected(0);

                                            albumAdapterItem.setInclude_track_count(albumBean.getInclude_track_count());
                                            AlbumBean.LastUpdateTrackBean last_update_track = albumBean.getLast_update_track();
                                            if (null != last_update_track) {
                                                albumAdapterItem.setLast_update_track(last_update_track.getTitle());
                                            }
                                            albumAdapterItem.setIs_subscribe(albumBean.isIs_subscribe());

                                            // The album's paid and authorized flags are taken from
                                            // the track, and its is_sample from the track's
                                            // can_download flag, not from the album bean.
                                            albumAdapterItem.setIs_paid(track.isIs_paid());
                                            albumAdapterItem.setIs_sample(track.isCan_download());
                                            albumAdapterItem.setIs_authorized(track.isIs_authorized());

                                            albumAdapterItem.setIs_finished(albumBean.getIs_finished());
                                            albumAdapterItem.setLast_publish_date(mDateFormat.format(albumBean.getUpdated_at()));
                                            albumAdapterItem.setUpdate_at(albumBean.getUpdated_at());
                                            if (null != albumBean.getCover() && null != albumBean.getCover().getSmall()) {
                                                albumAdapterItem.setCover(albumBean.getCover().getSmall().getUrl());
                                            }
                                            if (null != albumBean.getCover() && null != albumBean.getCover().getLarge()) {
                                                albumAdapterItem.setLarge_cover(albumBean.getCover().getLarge().getUrl());
                                                // The large album cover also becomes the AudioInfo's
                                                // album cover, so both objects show the same image.
                                                audioInfo.setAlbumCover(albumAdapterItem.getLarge_cover());
                                            }
                                            audioInfo.setAlbum(albumAdapterItem);
                                            }
                                            items.add(audioInfo);
                                        }
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                    emitter.onSuccess(items);
                }

                @Override
                public void onFailure(int code, String message) {
                    emitter.onError(new Throwable(message));
                }
            });
        }).compose(RxUtil.ioHelper());
    }

    /**
     * Gated by refreshSecureToken rather than refreshToken, so it also depends on the stored
     * secure token.
     */
    @Override
    public Single<List<AudioInfo>> getDailyListen() {
        return refreshSecureToken().flatMap(refresh -> getDailyListen(refresh));
    }

    /**
     * The reply is a bare JSON array of tracks, parsed with GsonUtils.parseArray instead of into a
     * wrapper bean. For that reason no total is available and none is set.
     */
    public final Single<List<AudioInfo>> getDailyListen(boolean refresh) {
        return Single.create((SingleOnSubscribe<List<AudioInfo>>) emitter -> {
            if (!refresh) {
                emitter.onError(new Throwable("登录过期"));
                return;
            }
            GetDailyListenRequest request = new GetDailyListenRequest();
            XMLYManager.get().GET(request, new XMLYCallback() {
                @Override
                public void onSuccess(@NonNull String result) {
                    List<AudioInfo> items = new ArrayList<>();
                    try {
                        List<TrackBean> trackBeanList = GsonUtils.parseArray(result, TrackBean.class);

                        if (null != trackBeanList && trackBeanList.size() > 0) {

                            for (TrackBean itme : trackBeanList) {
                                if (null != itme) {
                                    AudioInfo audioinfo = new AudioInfo();

                                    audioinfo.setId("" + itme.getId());
                                    audioinfo.setTitle(itme.getTitle());
                                    audioinfo.setDescription(itme.getIntro());
                                    audioinfo.setIs_favourite(itme.isIs_favourite());
                                    audioinfo.setOrder_num(itme.getOrder_num());
                                    audioinfo.setOrder_position(itme.getOrder_num());
                                    // Paid, non-free tracks stay in the list with an empty URL.
                                    // Tracks whose album is paid and unauthorized are dropped by
                                    // the continue further down.
                                    if (itme.isIs_paid() && !itme.isIs_free()) {
                                        audioinfo.setIs_free(false);
                                        audioinfo.setPlay_url("");
                                    } else {
                                        audioinfo.setIs_free(true);
                                        TrackBean.PlayInfoBean playInfo = itme.getPlay_info();
                                        if (null != playInfo) {
                                            audioinfo.setPlay_url(playInfo.getPlayUrl());
                                        }
                                    }
                                    audioinfo.setIs_authorized(itme.isIs_authorized());
                                    TrackBean.AnnouncerBeanX announcer =
                                            itme.getAnnouncer();
                                    if (null != announcer)
                                        audioinfo.setArtist(announcer.getNickname());
                                    audioinfo.setAlbumId("" + itme.getAlbum_id());
                                    audioinfo.setDuration(itme.getDuration() * 1000);
                                    audioinfo.setType("xmly");
                                    audioinfo.setPublish_date(mDateFormat.format(itme.getCreated_at()));
                                    if (null != itme.getImage())
                                        audioinfo.setCover(itme.getImage().getUrl());

                                    // A track without an album is kept and gets no AudioAlbum;
                                    // only a present album can cause the skip below.
                                    AlbumBean albumBean = itme.getAlbum();
                                    if (null != albumBean) {
                                        AudioAlbum albumAdapterItem = new AudioAlbum();
                                        albumAdapterItem.setId("" + albumBean.getId());
                                        albumAdapterItem.setName(albumBean.getTitle());
                                        albumAdapterItem.setDescription(albumBean.getShort_intro());
                                        albumAdapterItem.setSource("xmly");
                                        albumAdapterItem.setIs_collected(0);

                                        albumAdapterItem.setIs_subscribe(albumBean.isIs_subscribe());
                                        // This continue skips items.add, so the whole track is
                                        // left out of the daily list, not just its album.
                                        if (albumBean.isIs_paid() && !albumBean.isIs_authorized()) {
                                            continue;
                                        }

                                        albumAdapterItem.setIs_paid(albumBean.isIs_paid());
                                        albumAdapterItem.setIs_sample(albumBean.isIs_sample());
                                        albumAdapterItem.setIs_authorized(albumBean.isIs_authorized());

                                        albumAdapterItem.setIs_finished(albumBean.getIs_finished());
                                        albumAdapterItem.setLast_publish_date(mDateFormat.format(albumBean.getUpdated_at()));
                                        albumAdapterItem.setUpdate_at(albumBean.getUpdated_at());
                                        if (null != albumBean.getCover() && null != albumBean.getCover().getSmall()) {
                                            albumAdapterItem.setCover(albumBean.getCover().getSmall().getUrl());
                                        }
                                        if (null != albumBean.getCover() && null != albumBean.getCover().getLarge()) {
                                            albumAdapterItem.setLarge_cover(albumBean.getCover().getLarge().getUrl());
                                            audioinfo.setAlbumCover(albumAdapterItem.getLarge_cover());
                                        }
                                        audioinfo.setAlbum(albumAdapterItem);
                                    }
                                    items.add(audioinfo);
                                }
                            }
                        }

                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                    emitter.onSuccess(items);
                }

                @Override
                public void onFailure(int code, String message) {
                    emitter.onError(new Throwable(message));
                }
            });
        }).compose(RxUtil.ioHelper());
    }

    /**
     * Gated by refreshToken; only the offset is forwarded.
     */
    @Override
    public Single<List<AudioAlbum>> getRecommendations(int offset) {
        return refreshToken().flatMap(refresh -> getRecommendations(offset, refresh));
    }

    /**
     * Only the offset is set on the request; no limit is passed from this class. Each album goes
     * through the common album mapping, with no filtering on paid or authorized flags.
     */
    public final Single<List<AudioAlbum>> getRecommendations(int offset, boolean refresh) {
        return Single.create((SingleOnSubscribe<List<AudioAlbum>>) emitter -> {
            if (!refresh) {
                emitter.onError(new Throwable("登录过期"));
                return;
            }

            RecommendationsRequest request = new RecommendationsRequest();
            request.setOffset(offset);
            XMLYManager.get().GET(request, new XMLYCallback() {
                @Override
                public void onSuccess(@NonNull String result) {
                    List<AudioAlbum> items = new ArrayList<>();
                    try {
                        RecommenBean resultBean = GsonUtils.fromJson(result, RecommenBean.class);
                        if (null != resultBean) {
                            List<AlbumBean> temp = resultBean.getItems();
                            if (null != temp && temp.size() > 0) {
                                for (AlbumBean itme : temp) {
                                    if (null != itme) {
                                        AudioAlbum albumAdapterItem = new AudioAlbum();
                                        albumAdapterItem.setId("" + itme.getId());
                                        albumAdapterItem.setName(itme.getTitle());
                                        albumAdapterItem.setDescription(itme.getShort_intro());
                                        albumAdapterItem.setSource("xmly");
                                        albumAdapterItem.setIs_collected(0);

                                        albumAdapterItem.setIs_subscribe(itme.isIs_subscribe());

                                        albumAdapterItem.setInclude_track_count(itme.getInclude_track_count());
                                        AlbumBean.LastUpdateTrackBean last_update_track = itme.getLast_update_track();
                                        if (null != last_update_track) {
                                            albumAdapterItem.setLast_update_track(last_update_track.getTitle());
                                        }
                                        albumAdapterItem.setIs_finished(itme.getIs_finished());
                                        albumAdapterItem.setLast_publish_date(mDateFormat.format(itme.getUpdated_at()));
                                        albumAdapterItem.setUpdate_at(itme.getUpdated_at());
                                        if (null != itme.getCover() && null != itme.getCover().getSmall()) {
                                            albumAdapterItem.setCover(itme.getCover().getSmall().getUrl());
                                        }
                                        if (null != itme.getCover() && null != itme.getCover().getLarge()) {
                                            albumAdapterItem.setLarge_cover(itme.getCover().getLarge().getUrl());
                                        }
                                        albumAdapterItem.setIs_paid(itme.isIs_paid());
                                        albumAdapterItem.setIs_sample(itme.isIs_sample());
                                        albumAdapterItem.setIs_authorized(itme.isIs_authorized());

                                        items.add(albumAdapterItem);
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                    emitter.onSuccess(items);
                }

                @Override
                public void onFailure(int code, String message) {
                    emitter.onError(new Throwable(message));
                }
            });
        }).compose(RxUtil.ioHelper());
    }

    /**
     * Gated by refreshToken; the request takes no arguments.
     */
    @Override
    public Single<List<AudioAlbum>> getBought() {
        return refreshToken().flatMap(refresh -> getBought(refresh));
    }

    /**
     * Lists purchased albums with the common album mapping. No paging values are set on the
     * request here.
     */
    public final Single<List<AudioAlbum>> getBought(boolean refresh) {
        return Single.create((SingleOnSubscribe<List<AudioAlbum>>) emitter -> {
            if (!refresh) {
                emitter.onError(new Throwable("登录过期"));
                return;
            }
            GetBoughtRequest request = new GetBoughtRequest();
            XMLYManager.get().GET(request, new XMLYCallback() {
                @Override
                public void onSuccess(@NonNull String result) {
                    List<AudioAlbum> items = new ArrayList<>();
                    try {
                        BoughtBean resultBean = GsonUtils.fromJson(result, BoughtBean.class);
                        if (null != resultBean) {
                            List<AlbumBean> temp = resultBean.getItems();
                            if (null != temp && temp.size() > 0) {
                                for (AlbumBean itme : temp) {
                                    if (null != itme) {
                                        AudioAlbum albumAdapterItem = new AudioAlbum();
                                        albumAdapterItem.setId("" + itme.getId());
                                        albumAdapterItem.setName(itme.getTitle());
                                        albumAdapterItem.setDescription(itme.getShort_intro());
                                        albumAdapterItem.setSource("xmly");
                                        // Even purchased albums get is_collected 0; collection
                                        // state is never read from a reply in this class.
                                        albumAdapterItem.setIs_collected(0);
                                        albumAdapterItem.setInclude_track_count(itme.getInclude_track_count());
                                        AlbumBean.LastUpdateTrackBean last_update_track = itme.getLast_update_track();
                                        if (null != last_update_track) {
                                            albumAdapterItem.setLast_update_track(last_update_track.getTitle());
                                        }
                                        albumAdapterItem.setIs_finished(itme.getIs_finished());
                                        albumAdapterItem.setIs_subscribe(itme.isIs_subscribe());
                                        albumAdapterItem.setLast_publish_date(mDateFormat.format(itme.getUpdated_at()));
                                        albumAdapterItem.setUpdate_at(itme.getUpdated_at());
                                        if (null != itme.getCover() && null != itme.getCover().getSmall()) {
                                            albumAdapterItem.setCover(itme.getCover().getSmall().getUrl());
                                        }
                                        if (null != itme.getCover() && null != itme.getCover().getLarge()) {
                                            albumAdapterItem.setLarge_cover(itme.getCover().getLarge().getUrl());
                                        }
                                        albumAdapterItem.setIs_paid(itme.isIs_paid());
                                        albumAdapterItem.setIs_sample(itme.isIs_sample());
                                        albumAdapterItem.setIs_authorized(itme.isIs_authorized());

                                        items.add(albumAdapterItem);
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                    emitter.onSuccess(items);
                }

                @Override
                public void onFailure(int code, String message) {
                    emitter.onError(new Throwable(message));
                }
            });
        }).compose(RxUtil.ioHelper());
    }

    /**
     * Gated by refreshToken; the offset is forwarded to the paged favourites request.
     */
    @Override
    public Single<Bundle> getFavourite(int offset) {
        return refreshToken().flatMap(refresh -> getFavourite(offset, refresh));
    }

    /**
     * Emits a Bundle rather than a bare list, so the server's total travels with the page. The key
     * total holds the count and the key list holds the AudioInfo entries; callers must read both
     * keys by these exact names.
     */
    public final Single<Bundle> getFavourite(int offset, boolean refresh) {
        return Single.create((SingleOnSubscribe<Bundle>) emitter -> {
            if (!refresh) {
                emitter.onError(new Throwable("登录过期"));
                return;
            }
            GetFavouritesRequest request = new GetFavouritesRequest();
            request.setOffset(offset);
            XMLYManager.get().GET(request, new XMLYCallback() {
                @Override
                public void onSuccess(@NonNull String result) {
                    List<AudioInfo> items = new ArrayList<>();
                    // Stays 0 if parsing fails or the bean is null, so callers then see total 0
                    // with an empty list instead of an error.
                    int total = 0;
                    try {
                        FavouriteBean resultBean = GsonUtils.fromJson(result, FavouriteBean.class);
                        if (null != resultBean) {
                            List<TrackBean> temp = resultBean.getItems();
                            // Read before the items are checked, so a reply with a total but no
                            // items still reports that total.
                            total = resultBean.getTotal();
                            if (null != temp && temp.size() > 0) {
                                for (TrackBean itme : temp) {
                                    if (null != itme) {
                                        AudioInfo audioInfo = new AudioInfo();
                                        audioInfo.setId("" + itme.getId());
                                        audioInfo.setTitle(itme.getTitle());
                                        audioInfo.setDescription(itme.getIntro());
                                        audioInfo.setIs_favourite(itme.isIs_favourite());
                                        audioInfo.setOrder_num(itme.getOrder_num());
                                        audioInfo.setOrder_position(itme.getOrder_num());
                                        audioInfo.setDuration(itme.getDuration() * 1000);

                                        audioInfo.setIs_authorized(itme.isIs_authorized());
                                        if (itme.isIs_paid() && !itme.isIs_free()) {
                                            audioInfo.setIs_free(false);
                                            audioInfo.setPlay_url("");
                                        } else {
                                            audioInfo.setIs_free(true);
                                            TrackBean.PlayInfoBean playInfo = itme.getPlay_info();
                                            if (null != playInfo) {
                                                audioInfo.setPlay_url(playInfo.getPlayUrl());
                                            }
                                        }
                                        TrackBean.AnnouncerBeanX announcer =
                                                itme.getAnnouncer();
                                        if (null != announcer)
                                            audioInfo.setArtist(announcer.getNickname());
                                        audioInfo.setAlbumId("" + itme.getAlbum_id());
                                        audioInfo.setDuration(itme.getDuration() * 1000);
                                        audioInfo.setType("xmly");
                                        audioInfo.setPublish_date(mDateFormat.format(itme.getCreated_at()));
                                        if (null != itme.getImage())
                                            audioInfo.setCover(itme.getImage().getUrl());

                                        AlbumBean albumBean = itme.getAlbum();
                                        if (null != albumBean) {
                                        AudioAlbum albumAdapterItem = new AudioAlbum();
                                        albumAdapterItem.setId("" + albumBean.getId());
                                        albumAdapterItem.setName(albumBean.getTitle());
                                        albumAdapterItem.setInclude_track_count(albumBean.getInclude_track_count());
                                        albumAdapterItem.setDescription(albumBean.getShort_intro());
                                        albumAdapterItem.setSource("xmly");
                                        albumAdapterItem.setIs_collected(0);

                                        albumAdapterItem.setIs_subscribe(albumBean.isIs_subscribe());
                                        // The album's paid and authorized flags come from the
                                        // track, not from the album bean, and is_sample is not set
                                        // on the album here.
                                        albumAdapterItem.setIs_paid(itme.isIs_paid());
                                        albumAdapterItem.setIs_authorized(itme.isIs_authorized());
                                        albumAdapterItem.setIs_finished(albumBean.getIs_finished());
                                        albumAdapterItem.setLast_publish_date(mDateFormat.format(albumBean.getUpdated_at()));
                                        albumAdapterItem.setUpdate_at(albumBean.getUpdated_at());
                                        if (null != albumBean.getCover() && null != albumBean.getCover().getSmall()) {
                                            albumAdapterItem.setCover(albumBean.getCover().getSmall().getUrl());
                                        }
                                        if (null != albumBean.getCover() && null != albumBean.getCover().getLarge()) {
                                            albumAdapterItem.setLarge_cover(albumBean.getCover().getLarge().getUrl());
                                            audioInfo.setAlbumCover(albumAdapterItem.getLarge_cover());
                                        }
                                        audioInfo.setAlbum(albumAdapterItem);
                                        }
                                        items.add(audioInfo);
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("total", total);
                    // The cast holds because items was created as an ArrayList above.
                    // putParcelableArrayList needs that concrete type, and it needs AudioInfo to
                    // be Parcelable.
                    bundle.putParcelableArrayList("list", (ArrayList<AudioInfo>) items);
                    emitter.onSuccess(bundle);
                }

                @Override
                public void onFailure(int code, String message) {
                    emitter.onError(new Throwable(message));
                }
            });
        }).compose(RxUtil.ioHelper());
    }

    /**
     * Gated by refreshToken; the track id is forwarded.
     */
    @Override
    public Single<String> addFavourite(String trackId) {
        return refreshToken().flatMap(refresh -> addFavourite(trackId, refresh));
    }

    /**
     * Emits the raw reply string unchanged, leaving its meaning to the caller. The request goes
     * out with GET, while subscribing and unsubscribing use POST. The gate flag is a boxed
     * Boolean, unboxed by the negation test.
     */
    public final Single<String> addFavourite(String trackId, Boolean refresh) {
        return Single.create((SingleOnSubscribe<String>) emitter -> {
            if (!refresh) {
                emitter.onError(new Throwable("登录过期"));
                return;
            }
            FavouriteAddRequest request = new FavouriteAddRequest();
            request.setId(trackId);
            XMLYManager.get().GET(request, new XMLYCallback() {
                @Override
                public void onSuccess(@NonNull String result) {
                    emitter.onSuccess(result);
                }

                @Override
                public void onFailure(int code, String message) {
                    emitter.onError(new Throwable(message));
                }
            });
        }).compose(RxUtil.ioHelper());
    }

    /**
     * Gated by refreshToken; the track id is forwarded.
     */
    @Override
    public Single<String> cancelFavourite(String trackId) {
        return refreshToken().flatMap(refresh -> cancelFavourite(trackId, refresh));
    }

    /**
     * Mirror of addFavourite using FavouriteCancelRequest: the same GET call, the same raw-string
     * result and the same login-expired failure.
     */
    public final Single<String> cancelFavourite(String trackId, Boolean refresh) {
        return Single.create((SingleOnSubscribe<String>) emitter -> {
            if (!refresh) {
                emitter.onError(new Throwable("登录过期"));
                return;
            }
            FavouriteCancelRequest request = new FavouriteCancelRequest();
            request.setId(trackId);
            XMLYManager.get().GET(request, new XMLYCallback() {
                @Override
                public void onSuccess(@NonNull String result) {
                    emitter.onSuccess(result);
                }

                @Override
                public void onFailure(int code, String message) {
                    emitter.onError(new Throwable(message));
                }
            });
        }).compose(RxUtil.ioHelper());
    }

    /**
     * Gated by refreshToken; the album id is forwarded.
     */
    @Override
    public Single<String> addSubscribe(String albumId) {
        return refreshToken().flatMap(refresh -> addSubscribe(albumId, refresh));
    }

    /**
     * POSTs the album id and emits the raw reply. No parsing and no local state change happen
     * here, so callers update any subscribe flags themselves.
     */
    public final Single<String> addSubscribe(String albumId, boolean refresh) {
        return Single.create((SingleOnSubscribe<String>) emitter -> {
            if (!refresh) {
                emitter.onError(new Throwable("登录过期"));
                return;
            }
            SubScribeAddRequest request = new SubScribeAddRequest();
            request.setId(albumId);
            XMLYManager.get().POST(request, new XMLYCallback() {
                @Override
                public void onSuccess(@NonNull String result) {
                    emitter.onSuccess(result);
                }

                @Override
                public void onFailure(int code, String message) {
                    emitter.onError(new Throwable(message));
                }
            });
        }).compose(RxUtil.ioHelper());
    }

    /**
     * Gated by refreshToken; the album id is forwarded.
     */
    @Override
    public Single<String> cancelSubscribe(String albumId) {
        return refreshToken().flatMap(refresh -> cancelSubscribe(albumId, refresh));
    }

    /**
     * Mirror of addSubscribe using SubscribeCacelRequest, sent with POST, with the raw reply
     * passed back.
     */
    public final Single<String> cancelSubscribe(String albumId, boolean refresh) {
        return Single.create((SingleOnSubscribe<String>) emitter -> {
            if (!refresh) {
                emitter.onError(new Throwable("登录过期"));
                return;
            }
            SubscribeCacelRequest request = new SubscribeCacelRequest();
            request.setId(albumId);
            XMLYManager.get().POST(request, new XMLYCallback() {
                @Override
                public void onSuccess(@NonNull String result) {
                    emitter.onSuccess(result);
                }

                @Override
                public void onFailure(int code, String message) {
                    emitter.onError(new Throwable(message));
                }
            });
        }).compose(RxUtil.ioHelper());
    }

    /**
     * Gated by refreshToken; this is the only method that also reads local data, through
     * MusicSource.
     */
    @Override
    public Single<Boolean> uploadHistory() {
        return refreshToken().flatMap(refresh -> uploadHistory(refresh));
    }

    /**
     * Pushes locally stored play history in two requests. The UploadHistoryRequest reply decides
     * the Single's value. The SyncRecordsRequest is sent without waiting, and its outcome is only
     * logged. Both start from the same subscription, so their order of completion is not fixed.
     */
    @NonNull
    public final Single<Boolean> uploadHistory(boolean refresh) {
        return Single.create((SingleOnSubscribe<Boolean>) emitter -> {
            if (!refresh) {
                emitter.onError(new Throwable("登录过期"));
                // The flag is cleared on this early exit as well, so the first-upload pass is used
                // up even though nothing was sent.
                isFirstUpLoad = false;
                return;
            }
            L.d(TAG, "uploadHistory");
            // When the local list is empty, neither request is sent and the Single succeeds with
            // true.
            List<HistoryPlayRecord> historys = MusicSource.get().getHistoryList();
            if (historys.size() > 0) {
                // The whole history list is serialized as one JSON string and sent in the
                // play_records field.
                String playRecords = GsonUtils.toJson(historys);
                UploadHistoryRequest request = new UploadHistoryRequest();
                request.setPlay_records(playRecords);
                XMLYManager.get().POST(request, new XMLYCallback() {
                    @Override
                    public void onSuccess(@NonNull String result) {
                        // Success is judged by the reply text containing 200 anywhere, not by
                        // parsing it. An empty reply gives false.
                        if (TextUtils.isEmpty(result) || !result.contains("200")) {
                            emitter.onSuccess(false);
                        } else {
                            // The uploaded records are passed to addOrUpdateHistorys with the
                            // argument 1 only after that check; a false result leaves them
                            // unpassed.
                            MusicSource.get().addOrUpdateHistorys(historys, 1);
                            emitter.onSuccess(true);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // A transport failure is an error here, not false, unlike the reply-text
                        // check above.
                        emitter.onError(new Throwable(message));
                    }
                });

                // A second view of the same history is built for the sync request, converting each
                // HistoryPlayRecord into a TrackPlayRecord.
                List<TrackPlayRecord> recordList = new ArrayList<>();
                // Read once before the loop. It is -1 when nothing is stored or when the stored id
                // cannot be parsed as an int.
                int odd = getCurrentPlayId();
                for (HistoryPlayRecord record : historys) {
                    TrackPlayRecord trackPlayRecord = new TrackPlayRecord();
                    trackPlayRecord.setTrack_id(record.getTrack_id());
                    trackPlayRecord.setStarted_at(record.getStarted_at());
                    // Duration in whole seconds from the millisecond span, truncated by the cast.
                    // A start of 1000 and an end of 96500 give 95.
                    int duration = (int) ((record.getEnded_at() - record.getStarted_at()) * 1.0 / 1000);
                    trackPlayRecord.setDuration(duration);
                    // The play type is always 0 for every record built here.
                    trackPlayRecord.setPlay_type(0);
                    // The played_secs value is stored multiplied by 1000 in this record, while the
                    // duration above is divided by 1000.
                    trackPlayRecord.setPlayed_secs(record.getPlayed_secs() * 1000);
                    // after the first upload, the track currently playing is left out
                    if (!isFirstUpLoad && record.getTrack_id() == odd) continue;
                    recordList.add(trackPlayRecord);
                }

                // Serialized separately from playRecords, so a record filtered out above still
                // appears in the first request but not in this one.
                String trackRecords = GsonUtils.toJson(recordList);
                SyncRecordsRequest syncRecordsRequest = new SyncRecordsRequest();
                syncRecordsRequest.setTrack_records(trackRecords);
                // Neither callback touches the emitter, so the Single's value comes only from the
                // UploadHistoryRequest reply.
                XMLYManager.get().POST(syncRecordsRequest, new XMLYCallback() {

                    @Override
                    public void onFailure(int code, String message) {
                        L.d(TAG, "uploadHistory onFailure");
                    }

                    @Override
                    public void onSuccess(@NonNull String result) {
                        L.d(TAG, "uploadHistory onSuccess");
                    }
                });
            } else {
                emitter.onSuccess(true);
            }
            // Runs as soon as both requests have been sent, before their replies arrive, so a
            // second call made in the meantime already sees false.
            isFirstUpLoad = false;
        });
    }

    /**
     * Reads the serialized AudioInfo stored under SP_XMLY_PLAYING_INFO and parses its id as an
     * int. A missing value, bad JSON, or a non-numeric or out-of-range id is logged, and -1 is
     * returned. The upload filter then compares that -1 against each record's track id.
     */
    public final int getCurrentPlayId() {
        Application application = MainApplication.getInstance();
        int id = -1;
        try {
            String tracksList = SpMusicUtil.getString(application, "SP_XMLY_PLAYING_INFO", null);
            AudioInfo audioInfo = GsonUtils.fromJson(tracksList, AudioInfo.class);
            if (audioInfo != null) {
                id = Integer.parseInt(audioInfo.getId());
            }
        } catch (Exception e) {
            L.e(TAG, "e = " + e);
        }
        return id;
    }


    /**
     * Returns true, meaning reject, only when the offset is non-zero, the limit is between 20 and
     * 100 inclusive, and the offset is not a whole multiple of the limit. With offset 40 and limit
     * 20, 2.0 equals 2, so the page is allowed. With offset 50 and limit 20, 2.5 differs from 2,
     * so it is rejected. A limit of 0 or 10 always returns false, which also keeps the division
     * from running with a zero divisor.
     */
    public final boolean verifyOffsetLimitError(int offset, int limit) {
        if (offset == 0) {
            return false;
        }
        if (limit < 20 || limit > 100) {
            return false;
        }
        // The float quotient keeps the fraction that integer division drops, so the two differ
        // when the offset leaves a remainder.
        float temp = (float) offset / (float) limit;
        int offsetCount = offset / limit;
        L.d(TAG, "verifyOffsetLimitError() offset: " + offset + " limit: " + limit + " fValue: " + temp + " iValue: " + offsetCount);
        return temp != offsetCount;
    }


    /**
     * Maps one radio entry from raw JSON. Every key read with getString, getLong or getJSONObject
     * must exist; otherwise the JSONException is logged and null returned, and the list methods
     * drop that entry. The id doubles as the album id, and large_cover_url fills both cover
     * fields.
     */
    @Nullable
    public static AudioInfo convertRadioItem(@Nullable JSONObject result) {
        if (result == null) return null;
        try {
            AudioInfo audioInfo = new AudioInfo();
            audioInfo.setType("radio");
            audioInfo.setId(result.getString("id"));
            audioInfo.setTitle(result.getString("name"));
            audioInfo.setDescription(result.getString("playing_program_name"));
            audioInfo.setCover(result.getString("large_cover_url"));
            audioInfo.setAlbumCover(result.getString("large_cover_url"));
            audioInfo.setAlbumId(result.getString("id"));
            // The fm value is read as a string, so a numeric value in the JSON is stored as its
            // text form.
            audioInfo.setFm(result.getString("fm"));
            audioInfo.setPlay_count(result.getLong("play_count"));
            // Radio items are marked authorized and free unconditionally, so the paid-track
            // handling used for tracks never applies to them.
            audioInfo.setIs_authorized(true);
            audioInfo.setIs_free(true);
            // getJSONObject throws if play_url is absent, which sends the whole item down the null
            // path. A play_url that is present but lacks both stream keys gives a null play URL
            // instead.
            audioInfo.setPlay_url(getRadioPlayUrl(result.getJSONObject("play_url")));
            return audioInfo;
        } catch (Exception e) {
            L.e(TAG, e);
            return null;
        }
    }

    /**
     * Prefers the aac64 stream and falls back to aac24. An aac64 that is missing or empty falls
     * through to aac24.
     */
    @Nullable
    public static String getRadioPlayUrl(JSONObject result) {
        if (result == null) return null;
        try {
            String aac64 = result.optString("aac64");
            if (aac64 != null && aac64.length() > 0) return aac64;
            // getString throws when aac24 is absent, and the catch turns that into the null return
            // below.
            String aac24 = result.getString("aac24");
            if (aac24 != null && aac24.length() > 0) return aac24;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Gated by refreshSecureToken, like the radio lists.
     */
    @Override
    public Single<String> getProvinceRadioCodes() {
        return refreshSecureToken().flatMap(refresh -> getProvinceRadioCodes(refresh));
    }

    /**
     * Emits the raw reply string, leaving the parsing of province codes to the caller.
     */
    public Single<String> getProvinceRadioCodes(boolean refresh) {
        return Single.create((SingleOnSubscribe<String>) emitter -> {
            if (!refresh) {
                emitter.onError(new Throwable("登录过期"));
                return;
            }
            ProvinceCodeRequest request = new ProvinceCodeRequest();
            XMLYManager.get().GET(request, new XMLYCallback() {
                @Override
                public void onSuccess(@NonNull String result) {
                    emitter.onSuccess(result);
                }

                @Override
                public void onFailure(int code, String message) {
                    emitter.onError(new Throwable(message));
                }
            });
        }).compose(RxUtil.ioHelper());
    }

    /**
     * Gated by refreshSecureToken; only the offset is forwarded.
     */
    @Override
    public Single<List<AudioInfo>> getNetWorkRadios(int offset) {
        return refreshSecureToken().flatMap(refresh -> getNetWorkRadios(offset, refresh));
    }

    /**
     * Parses with org.json rather than Gson, running each element of items through
     * convertRadioItem. An element that fails conversion is dropped and the rest are kept.
     */
    public Single<List<AudioInfo>> getNetWorkRadios(int offset, boolean refresh) {
        return Single.create((SingleOnSubscribe<List<AudioInfo>>) emitter -> {
            if (!refresh) {
                emitter.onError(new Throwable("登录过期"));
                return;
            }
            RadioNetworkRequest request = new RadioNetworkRequest();
            request.setOffset(offset);
            XMLYManager.get().GET(request, new XMLYCallback() {
                @Override
                public void onSuccess(@NonNull String result) {
                    List<AudioInfo> tempList = new ArrayList<>();
                    try {
                        final JSONObject jsonObject = new JSONObject(result);
                        // getJSONArray throws when items is missing. The catch then emits what has
                        // been collected so far, which is an empty list at this point.
                        JSONArray items = jsonObject.getJSONArray("items");
                        // If items.getJSONObject fails partway through, the entries converted
                        // before it are still emitted.
                        for (int i = 0; i < items.length(); i++) {
                            AudioInfo item = convertRadioItem(items.getJSONObject(i));
                            if (item != null) tempList.add(item);
                        }
                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                    emitter.onSuccess(tempList);
                }

                @Override
                public void onFailure(int code, String message) {
                    emitter.onError(new Throwable(message));
                }
            });
        }).compose(RxUtil.ioHelper());
    }

    /**
     * Gated by refreshSecureToken; the offset and area code are forwarded.
     */
    @Override
    public Single<List<AudioInfo>> getLocalRadios(int offset, String areaCode) {
        return refreshSecureToken().flatMap(refresh -> getLocalRadios(offset, areaCode, refresh));
    }

    /**
     * Same parsing as getNetWorkRadios. The area code is always set on the request, even when it
     * is null or empty.
     */
    public Single<List<AudioInfo>> getLocalRadios(int offset, String areaCode, boolean refresh) {
        return Single.create((SingleOnSubscribe<List<AudioInfo>>) emitter -> {
            if (!refresh) {
                emitter.onError(new Throwable("登录过期"));
                return;
            }
            RadioLocalRequest request = new RadioLocalRequest();
            request.setOffset(offset);
            request.setArea_code(areaCode);
            XMLYManager.get().GET(request, new XMLYCallback() {
                @Override
                public void onSuccess(@NonNull String result) {
                    List<AudioInfo> tempList = new ArrayList<>();
                    try {
                        final JSONObject jsonObject = new JSONObject(result);
                        JSONArray items = jsonObject.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            AudioInfo item = convertRadioItem(items.getJSONObject(i));
                            if (item != null) tempList.add(item);
                        }
                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                    emitter.onSuccess(tempList);
                }

                @Override
                public void onFailure(int code, String message) {
                    emitter.onError(new Throwable(message));
                }
            });
        }).compose(RxUtil.ioHelper());
    }

    /**
     * The public name differs from the overload it calls; gated by refreshSecureToken.
     */
    @Override
    public Single<List<AudioInfo>> getAreaRadios(int offset, String areaCode) {
        return refreshSecureToken().flatMap(refresh -> getAreaRadioList(offset, areaCode, refresh));
    }

    /**
     * Differs from getLocalRadios only in the request type and in leaving the area code unset when
     * TextUtils.isEmpty reports it null or empty.
     */
    public final Single<List<AudioInfo>> getAreaRadioList(int offset, String areaCode, boolean refresh) {
        return Single.create((SingleOnSubscribe<List<AudioInfo>>) emitter -> {
            if (!refresh) {
                emitter.onError(new Throwable("登录过期"));
                return;
            }
            RadioAreaRequest request = new RadioAreaRequest();
            request.setOffset(offset);
            if (!TextUtils.isEmpty(areaCode)) {
                request.setArea_code(areaCode);
            }
            XMLYManager.get().GET(request, new XMLYCallback() {
                @Override
                public void onSuccess(@NonNull String result) {
                    List<AudioInfo> tempList = new ArrayList<>();
                    try {
                        final JSONObject jsonObject = new JSONObject(result);
                        JSONArray items = jsonObject.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            // Conversion failures leave gaps rather than ending the loop, because
                            // convertRadioItem catches its own errors and returns null.
                            AudioInfo item = convertRadioItem(items.getJSONObject(i));
                            if (item != null) tempList.add(item);
                        }
                    } catch (Exception e) {
                        L.e(TAG, e);
                    }
                    emitter.onSuccess(tempList);
                }

                @Override
                public void onFailure(int code, String message) {
                    emitter.onError(new Throwable(message));
                }
            });
        }).compose(RxUtil.ioHelper());
    }
}
