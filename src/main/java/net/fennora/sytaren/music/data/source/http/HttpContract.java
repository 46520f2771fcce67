package net.fennora.sytaren.music.data.source.http;

import android.os.Bundle;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.xmly.model.AlbumCategoryItem;
import net.fennora.sytaren.music.xmly.model.ProfileBean;
import net.fennora.sytaren.music.xmly.model.TrackBean;

/**
 * What the XMLY HTTP API gives the music part: profile, albums, tracks, radios, favourites,
 * subscriptions and the play history.
 */
public interface HttpContract {
    Single<ProfileBean> getProfile();

    Single<List<AlbumCategoryItem>> getAlbumCategorys();

    Single<List<AudioAlbum>> getAlbumCategoryAlbums(int id);

    Single<List<AudioAlbum>> getSubscribe(long timeline);

    Single<List<AudioInfo>> getTracks(String albumId, String id, String sort);

    Single<List<AudioInfo>> getTracks(String album_id, int offset, int limit, String sort);

    Single<TrackBean.PlayInfoBean> getPlayInfo(String id);

    Single<List<AudioAlbum>> searchAlbums(String key, int offset, int limit);

    Single<List<AudioInfo>> searchTracks(String key, int offset, int limit);

    Single<List<AudioInfo>> getHistory();

    Single<List<AudioInfo>> getDailyListen();

    Single<List<AudioAlbum>> getRecommendations(int offset);

    Single<List<AudioAlbum>> getBought();

    Single<Bundle> getFavourite(int offset);

    Single<String> addFavourite(String trackId);

    Single<String> cancelFavourite(String trackId);

    Single<String> addSubscribe(String albumId);

    Single<String> cancelSubscribe(String albumId);

    Single<Boolean> uploadHistory();

    Single<String> getProvinceRadioCodes();

    Single<List<AudioInfo>> getNetWorkRadios(int offset);

    Single<List<AudioInfo>> getLocalRadios(int offset, String areaCode);

    Single<List<AudioInfo>> getAreaRadios(int offset, String areaCode);
}
