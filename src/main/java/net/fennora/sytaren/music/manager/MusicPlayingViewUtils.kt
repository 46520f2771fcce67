/*
 * Static helpers that act on the current MusicPlaying from MusicPlayingManager. requestXMLYPlayUrl
 * hands a play URL to a callback: for other music types it returns an empty string at once, and
 * when no refresh is needed it returns the given URL. Otherwise it shows a loading indicator,
 * fetches play info through MusicSource, hides the indicator and reports the result.
 * retryXMLYDailyListen refetches the daily list through MusicSource, installs it as the playing
 * album and starts its first item after a short delay. Whether MediaProjectService reports
 * split-screen mode decides which loading and toast helpers run.
 */
package net.fennora.sytaren.music.manager

import android.text.TextUtils
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable
import net.fennora.sytaren.CBThreadPoolExecutor
import net.fennora.sytaren.common.base.MainApplication
import net.fennora.sytaren.common.base.MediaProjectService
import net.fennora.sytaren.common.base.mirror.MToast
import net.fennora.sytaren.common.base.mirror.LayerManager
import net.fennora.sytaren.common.base.mirror.MirrorLoadingUtils
import net.fennora.sytaren.common.utils.CToast
import net.fennora.sytaren.common.utils.SytarenDialogUtil
import net.fennora.sytaren.music.R
import net.fennora.sytaren.music.constant.EventConstants
import net.fennora.sytaren.music.data.model.AudioAlbum
import net.fennora.sytaren.music.data.model.AudioInfo
import net.fennora.sytaren.music.data.source.MusicSource
import net.fennora.sytaren.music.data.source.http.HttpSource
import net.fennora.sytaren.music.xmly.model.TrackBean
import net.fennora.sytaren.utils.L
import net.fennora.sytaren.utils.NetUtils
import org.greenrobot.eventbus.EventBus

class MusicPlayingViewUtils {

    companion object {

        const val TAG = "MusicPlayingViewUtils"

        /**
         * 请求喜马拉雅播放地址
         *
         * @param url
         * @param trackId
         * @param callable
         */
        fun requestXMLYPlayUrl(
            url: String?,
            trackId: String?,
            callable: Callback<String>
        ) {
            val currentMusicType = MusicPlayingManager.get().musicPlaying.currentMusicType
            // A null url gives false through the elvis, and a url without token= gives false
            // without any check. Only a url that contains token= asks HttpSource whether the
            // access token needs refreshing. Example: a url ending in ?token=abc, with HttpSource
            // reporting a refresh is needed, gives true and forces the new request below.
            val needRefreshAccessToken = url?.contains("token=")
                ?.let {
                    it && HttpSource.needRefreshAccessToken(
                        MainApplication.getInstance()
                    )
                } ?: false
            L.d(
                TAG,
                "requestXMLYPlayUrl() type:$currentMusicType, needRefreshAccessToken:$needRefreshAccessToken"
            )
            // Any type other than xmly or radio gets an empty string at once, with no loading
            // indicator and no network call.
            if (currentMusicType != "xmly" && currentMusicType != "radio") {
                callable.callback("")
                return
            }
            //不用重新请求时，直接返回
            if (!TextUtils.isEmpty(url) && !needRefreshAccessToken) {
                callable.callback(url!!)
                return
            }
            // The loading indicator is posted to the main thread. In split-screen mode it uses the
            // context of the top layer from LayerManager and is skipped when there is no top
            // layer; otherwise the app-wide dialog is shown. The callbacks below dismiss whichever
            // helper matches the mode.
            CBThreadPoolExecutor.runOnMainThread {
                if (MediaProjectService.getInstance().isSplitScreenMode) {
                    val top = LayerManager.get().top
                    if (top != null) {
                        MirrorLoadingUtils.show(top.context)
                    }
                } else {
                    SytarenDialogUtil.show()
                }
            }

            // Fetches play info by trackId. The Disposable passed to onSubscribe is not kept, so
            // this request is not cancelled from here.
            MusicSource.get().getPlayInfo(trackId).subscribe(object : SingleObserver<TrackBean.PlayInfoBean?> {
                // On failure the xmly_buy message is shown and loading is hidden, then the
                // callback gets an empty string. An exception thrown by the callback is logged
                // instead of escaping the observer.
                override fun onError(e: Throwable) {
                    if (MediaProjectService.getInstance().isSplitScreenMode) {
                        MToast.show(R.string.xmly_buy)
                        MirrorLoadingUtils.dismiss()
                    } else {
                        CToast.show(R.string.xmly_buy)
                        SytarenDialogUtil.dismiss()
                    }
                    try {
                        if (MusicPlayingManager.get().musicPlaying != null) {
                            callable.callback("")
                        }
                    } catch (e: Exception) {
                        L.e(TAG, e)
                    }
                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onSuccess(bean: TrackBean.PlayInfoBean?) {
                    val playUrl = bean?.playUrl ?: ""
                    // buy is true only when a bean arrived with an empty playUrl. A bean with an
                    // empty URL shows the xmly_buy message, while a null bean yields an empty URL
                    // with no message.
                    val buy =
                        bean != null && TextUtils.isEmpty(playUrl)
                    if (MediaProjectService.getInstance().isSplitScreenMode) {
                        MirrorLoadingUtils.dismiss()
                        if (buy) {
                            MToast.show(R.string.xmly_buy)
                        }
                    } else {
                        SytarenDialogUtil.dismiss()
                        if (buy) {
                            CToast.show(R.string.xmly_buy)
                        }
                    }
                    try {
                        // The callback runs on every success, with playUrl or an empty string, so
                        // an empty value is how callers learn there is no playable URL.
                        callable.callback(playUrl)
                    } catch (e: Exception) {
                        L.e(TAG, e)
                    }
                }
            })
        }

        /**
         * 再获取一次喜马拉雅每日精选列表
         */
        fun retryXMLYDailyListen() {
            val musicPlaying = MusicPlayingManager.get().musicPlaying
            val type = musicPlaying.currentMusicType
            // Only type xmly continues; every other type, radio included, returns without a
            // request.
            if (type != "xmly") {
                L.d(TAG, "retryXMLYDailyListen() type is not xmly or radio")
                return
            }

            if (!NetUtils.isOpenNetWork(MainApplication.getInstance())) {
                L.d(TAG, "retryXMLYDailyListen() !NetUtils.isOpenNetWork(MainApplication.getInstance())")
                return
            }

            val audioAlbum = musicPlaying.playingAudioAlbum
            // The list is fetched only when nothing is playing or the playing album has id
            // 1000000002, the same id this method gives the album it builds. Any other playing
            // album is left untouched.
            if (audioAlbum == null || audioAlbum.id == "1000000002") {
                MusicSource.get().getDailyListen()
                    .subscribe(object : SingleObserver<List<AudioInfo>> {
                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onSuccess(audios: List<AudioInfo>) {
                            val album = AudioAlbum()
                            val audioInfoList: MutableList<AudioInfo> = ArrayList()
                            // Null entries from the source list are dropped before the list is
                            // installed.
                            for (audio in audios) {
                                if (audio != null) {
                                    audioInfoList.add(audio)
                                }
                            }
                            album.id = "1000000002"
                            album.name = "dailyListen"
                            album.source = "xmly"
                            // The album is set before the list, and the list is installed with
                            // start index 0, matching the index played after the delay.
                            musicPlaying.audioAlbum = album
                            musicPlaying.setAudioInfoList(audioInfoList, 0)

                            //稍作延时再播放
                            val executor =
                                CBThreadPoolExecutor.getThreadPoolExecutor()
                            // Playback of index 0 with the ASR tag runs 400 ms later on the
                            // CBThreadPoolExecutor pool. The list-changed event is posted only
                            // after play has been called.
                            executor.executeDelay(Runnable {
                                musicPlaying.play(
                                    0,
                                    "ASR"
                                )
                                //通知音频列表已变更
                                EventBus.getDefault()
                                    .post(EventConstants.MUSIC_SPEECH_CHANGE_AUDIOLIST.VALUE)
                            }, 400)
                        }

                        // Errors are only logged, and the current album and list stay unchanged.
                        override fun onError(e: Throwable) {
                            L.d(TAG, "retryXMLYDailyListen() onError() e:$e")
                        }
                    })
            } else {
                L.d(TAG, "retryXMLYDailyListen() id != MusicConstants.DAILY_LISTEN_ALBUM_ID")
            }
        }
    }
}
