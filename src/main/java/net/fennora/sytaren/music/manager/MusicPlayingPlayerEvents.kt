/*
 * Turns player callbacks for the track held by a MusicPlaying instance into listener callbacks,
 * saved progress and playback-state messages sent over PXC. onPlay restores a saved position and
 * volume and then hands over to onResume; onStart records the track length; onPlayUpdate saves
 * progress under keys chosen by source and reports it; onPause, onStop, onError and onCompletion
 * pause, skip or retry. Listener work is posted to musicPlaying.mMainHandler or run through
 * CBThreadPoolExecutor.runOnMainThread, while the CustomAudioManager updates run on the calling
 * thread. The state field is the only state this class owns: onResume sets it to PLAYING, onPause
 * and onStop set it to STOPPED, and onPlayUpdate reads it.
 */
package net.fennora.sytaren.music.manager

import android.media.session.PlaybackState
import android.text.TextUtils

import java.io.File

import net.fennora.sytaren.CBThreadPoolExecutor
import net.fennora.sytaren.common.base.MainApplication
import net.fennora.sytaren.common.utils.SpMusicUtil
import net.fennora.sytaren.music.MusicPlayerStatusManager
import net.fennora.sytaren.music.R
import net.fennora.sytaren.music.data.model.AudioAlbum
import net.fennora.sytaren.music.data.model.AudioInfo
import net.fennora.sytaren.music.data.source.db.DbSource
import net.fennora.sytaren.music.player.PlayerEvents
import net.fennora.sytaren.music.player.PlayerStates
import net.fennora.sytaren.music.utils.CBMusicUtils
import net.fennora.sytaren.sdk_communication.ECP_AUDIO_TYPE
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_INTERRUPT
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_MUSIC_DATA
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_STOP
import net.fennora.sytaren.sdk_communication.PXCService
import net.fennora.sytaren.utils.GsonUtils
import net.fennora.sytaren.utils.L
import net.fennora.sytaren.utils.NetUtils
import net.fennora.sytaren.utils.PermissionCheck

class MusicPlayingPlayerEvents(private val musicPlaying: MusicPlaying) : PlayerEvents {
        /**
         * Tracks whether this class last reported playing or stopped; onPlayUpdate compares it
         * with the service's real playing flag and calls onResume when the two disagree.
         */
        val state: PlayerStates = PlayerStates()

        override fun onPlay() {
            // Both the track and its album are needed to pick the saved-progress keys, so a start
            // without either does nothing, not even the onResume notification.
            if (musicPlaying.mPlayingAudioInfo == null || musicPlaying.mPlayingAlbum == null) {
                return
            }
            val playingAudioInfoDirectly = musicPlaying.mPlayingAudioInfo!!
            val playingAlbumDirectly = musicPlaying.mPlayingAlbum!!
            var tempPercent: Int
            var tempPosition: Long
            // Picks where the resume point was saved by source: "local" and "qplay" read the
            // values that onPlayUpdate writes to SpMusicUtil, and any other source reads played
            // seconds from DbSource.
            if ("local".equals(playingAlbumDirectly.source, ignoreCase = true)) {
                L.d("MusicPlaying", "get tempPosition from SP_PLAYING_INFO_CURRENT_TMS")
                tempPercent = SpMusicUtil.getInt(musicPlaying.context, "SP_PLAYING_INFO_PERCENT", 0)
                tempPosition = SpMusicUtil.getLong(musicPlaying.context, "SP_PLAYING_INFO_CURRENT_TMS", 0)
            } else if ("qplay".equals(playingAlbumDirectly.source, ignoreCase = true)) {
                tempPercent = SpMusicUtil.getInt(musicPlaying.context, "SP_QQ_PLAYING_INFO_PERCENT", 0)
                tempPosition = SpMusicUtil.getLong(musicPlaying.context, "SP_QQ_PLAYING_INFO_CURRENT_TMS", 0)
            } else {
                // The database keeps whole seconds, so they are scaled to milliseconds to match
                // seekTo and mTotalTime.
                tempPosition = (DbSource.get().getPlayedSeconds(playingAudioInfoDirectly.id)).toLong() * 1000
                // Counts a track that stopped within 3 seconds of its end as finished: mTotalTime
                // 200000 and position 198500 give a gap of 1500 and so 100, which rules out the
                // seek below; position 60000 gives 60000*100/200000 = 30.
                tempPercent = if (musicPlaying.mTotalTime - tempPosition < 3000) {
                    100
                } else {
                    (tempPosition.toDouble() * 100 / musicPlaying.mTotalTime).toInt()
                }
            }
            L.d("MusicPlaying", "-----onPlay--------(playingAudioInfoDirectly = " + playingAudioInfoDirectly.id + ", tempPercent = "
                    + tempPercent + ", tempPosition = " + tempPosition + ", duration = " + playingAudioInfoDirectly.duration + ", mTotalTime = " + musicPlaying.mTotalTime + ")")
            L.d("MusicPlaying", "last played song id: " + musicPlaying.mLastSongId)
            //给百分比大于99%的歌曲重新播放
            if ((TextUtils.isEmpty(musicPlaying.mLastSongId) || musicPlaying.mLastSongId == playingAudioInfoDirectly.id || "xmly".equals(playingAlbumDirectly.source, ignoreCase = true))
                    && 0 <= tempPercent && tempPercent <= 99
            ) {
                MusicServiceManager.get().seekTo(tempPosition)
            }
            // Must be stored after the check above, because the next onPlay compares against this
            // id to decide whether to seek.
            musicPlaying.mLastSongId = playingAudioInfoDirectly.id
            // Non-local albums get a per-album gain from the "MUSIC_VOLUME_" key plus the album
            // id, 1.0 when unset, applied as volumeChangeRate while the base volume is reset to 1.
            if (!"local".equals(playingAlbumDirectly.source, ignoreCase = true)) {
                val modifyBase: Float = SpMusicUtil.getFloat(musicPlaying.context, "MUSIC_VOLUME_" + playingAlbumDirectly.id, 1.0f)
                MusicServiceManager.get().volumeChangeRate = modifyBase
                MusicServiceManager.get().setVolume(1f)
            }
            // A successful start clears any HLS error flag set by onError code -9998 before
            // listeners are told that playback has begun.
            MusicPlaying.setHlsError(false)
            onResume()
        }

        /**
         * Shared by onPlay and onPlayUpdate. It marks the state PLAYING, tells each listener on
         * the main thread, then pushes the new state to the car and to the media session.
         */
        override fun onResume() {
            L.d("MusicPlaying", "===onResume======")
            state.set(PlayerStates.PLAYING)
            musicPlaying.mMainHandler.post(Runnable {
                L.d("MusicPlaying", "callBackList size: " + musicPlaying.callBackList.size)
                for (playingCallBack in musicPlaying.callBackList) {
                    if (playingCallBack == null) {
                        continue
                    }

                    // playingResume is called before playingBegin for each listener, and null
                    // entries in the list are skipped.
                    playingCallBack.playingResume()
                    playingCallBack.playingBegin(musicPlaying.mPlayingAlbum, musicPlaying.mPlayingAudioInfo)
                    L.d("MusicPlaying", "callBackList name: " + playingCallBack.javaClass.name + "@" + Integer.toHexString(playingCallBack.hashCode()))
                }
            })
            // State code 3 is sent here, 2 in onPause and 1 in onStop, each with the service's
            // current duration.
            CustomAudioManager.get().sendMusicStateByPXC(3, musicPlaying.mPlayingAudioInfo, musicPlaying.playingAudioAlbum, MusicServiceManager.get().duration)
            // The full track info is sent only when both the track and the album are set, because
            // the call needs non-null values.
            if (null != musicPlaying.playingAudioInfo && null != musicPlaying.mPlayingAlbum) {
                CustomAudioManager.get().sendPlayingAudioInfo(musicPlaying.playingAudioInfo!!, musicPlaying.mPlayingAlbum!!, MusicServiceManager.get().duration, true)
            }
            CustomAudioManager.get().updatePlaybackState(PlaybackState.STATE_PLAYING, MusicServiceManager.get().currentPosition)
        }

        /**
         * Records the track length once the player knows it, and on the main thread resets
         * listener progress when the source shows no earlier progress.
         */
        override fun onStart(duration: Long) {
            L.d("MusicPlaying", "-----onStart-------- duration:$duration")
            val playingAudioInfoDirectly: AudioInfo
            if (null != musicPlaying.mPlayingAudioInfo) {
                playingAudioInfoDirectly = musicPlaying.mPlayingAudioInfo!!
            } else {
                return
            }
            val playingAlbumDirectly: AudioAlbum
            if (null != musicPlaying.mPlayingAlbum) {
                playingAlbumDirectly = musicPlaying.mPlayingAlbum!!
            } else {
                return
            }

            val playTime: Long
            // A zero or negative duration from the player falls back to the length stored on the
            // AudioInfo.
            if (duration > 0) {
                playTime = duration
            } else {
                playTime = playingAudioInfoDirectly.duration
            }
            //各个平台的上一次的播放进度百分比
            SpMusicUtil.put(musicPlaying.context, "SP_MUSIC_PLAYED_TYPE", playingAlbumDirectly.source)
            // Reads the last saved percent for the source; for a source with no saved keys it is
            // worked out from played_mills, for example 30000 of 120000 ms gives 25.
            val lastTempPercent: Int = if ("local".equals(playingAlbumDirectly.source, ignoreCase = true)) {
                SpMusicUtil.getInt(musicPlaying.context, "SP_PLAYING_INFO_PERCENT", 0)
            } else if ("qplay".equals(playingAlbumDirectly.source, ignoreCase = true)) {
                SpMusicUtil.getInt(musicPlaying.context, "SP_QQ_PLAYING_INFO_PERCENT", 0)
            } else if ("xmly".equals(playingAlbumDirectly.source, ignoreCase = true)) {
                SpMusicUtil.getInt(musicPlaying.context, "SP_XMLY_PLAYING_INFO_PERCENT", 0)
            } else {
                (playingAudioInfoDirectly.played_mills * 100.0 / playingAudioInfoDirectly.duration).toInt()
            }
            // mTotalTime is stored before the post so that a later onPlay uses this length in its
            // near-end check.
            musicPlaying.mTotalTime = playTime
            musicPlaying.mMainHandler.post(Runnable {
                // The loading dialog is closed only for tracks whose type is not "local".
                if (!"local".equals(playingAudioInfoDirectly.type, ignoreCase = true)) {
                    musicPlaying.dismissLoadingDialog()
                }
                // Only a track with no saved progress has listeners reset to length playTime and
                // progress 0, so a resumed track keeps showing where it left off.
                if (lastTempPercent == 0) {
                    for (playingCallBack in musicPlaying.callBackList) {
                        playingCallBack?.playingLength(playTime)
                        playingCallBack?.playingProgress(0, 0)
                    }
                }
                CustomAudioManager.get().sendPlayingAudioInfo(playingAudioInfoDirectly, playingAlbumDirectly, playTime, false)
            })
        }

        /**
         * type is the music source and decides whether an extra stop command is sent to the car;
         * onError passes the current music type here.
         */
        override fun onPause(type: String?) {
            L.d("MusicPlaying", "------onPause---------" + "OriginalPlaying:" + MusicPlayerStatusManager.isOriginalPlaying() + ",type:" + type)


            // Set to STOPPED before the listeners run, so an onPlayUpdate that arrives while the
            // service is still playing will call onResume and switch it back.
            state.set(PlayerStates.STOPPED)
            musicPlaying.mMainHandler.post(Runnable {
                L.d("MusicPlaying", "callBackList size: " + musicPlaying.callBackList.size)
                for (playingCallBack in musicPlaying.callBackList) {
                    if (playingCallBack == null) {
                        continue
                    }

                    L.d("MusicPlaying", "callBackList name: " + playingCallBack.javaClass.name + "@" + Integer.toHexString(playingCallBack.hashCode()))
                    // Listeners learn whether playback is still meant to be active, as given by
                    // MusicPlayerStatusManager.isOriginalPlaying.
                    playingCallBack.playingPause(MusicPlayerStatusManager.isOriginalPlaying())
                }
            })
            //播放状态同步到车机
            CustomAudioManager.get().updatePlaybackState(PlaybackState.STATE_PAUSED, MusicServiceManager.get().currentPosition)
            CustomAudioManager.get().sendMusicStateByPXC(2, musicPlaying.mPlayingAudioInfo, musicPlaying.playingAudioAlbum, MusicServiceManager.get().duration)
            val p = PXCService.getInstance(musicPlaying.context)
            // When phone audio is being sent to the car, queued music-data packets that were not
            // yet sent are dropped and an interrupt for the music channel is queued.
            if (p.getPXCForCar().isPhoneMusicAudioDownload2Car) {
                p.getPXCForCar().removeNotSendFromQueue(ECP_P2C_AUDIO_MUSIC_DATA::class.java) //移除音频缓冲包
                val audioType: ECP_AUDIO_TYPE = ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_MUSIC
                p.getPXCForCar().addSendCmdIfConnected(ECP_P2C_AUDIO_INTERRUPT(musicPlaying.context, audioType))
                // For the "qplay" source a music-channel stop command is also built; it is passed
                // to removeNotSendFromQueue and then queued.
                if ("qplay".equals(type, ignoreCase = true)) {
                    val audioStop: ECP_P2C_AUDIO_STOP = ECP_P2C_AUDIO_STOP(musicPlaying.context)
                    audioStop.setAudioType(audioType)
                    p.getPXCForCar().removeNotSendFromQueue(audioStop)
                    p.getPXCForCar().addSendCmdIfConnected(audioStop)
                }
            }
        }

        /**
         * Like onPause but with STATE_STOPPED, code 1, no PXC audio commands, and listeners always
         * told playingPause(false).
         */
        override fun onStop() {
            L.e("MusicPlaying", "------onStop---------")
            state.set(PlayerStates.STOPPED)
            musicPlaying.mMainHandler.post(Runnable {
                for (playingCallBack in musicPlaying.callBackList) {
                    if (playingCallBack == null) {
                        continue
                    }
                    playingCallBack.playingPause(false)
                }
            })
            //播放状态同步到车机
            CustomAudioManager.get().updatePlaybackState(PlaybackState.STATE_STOPPED, MusicServiceManager.get().getCurrentPosition())
            CustomAudioManager.get().sendMusicStateByPXC(1, musicPlaying.mPlayingAudioInfo, musicPlaying.playingAudioAlbum, MusicServiceManager.get().duration)
        }

        /**
         * All error handling runs in one main-thread post. It clears the playing intent, closes
         * the loading dialog, records broken tracks, picks a hint text by error code and shows it
         * unless it ended up empty.
         */
        override fun onError(errorCode: Int) {
            L.ps("MusicPlaying", "onError() errorCode: $errorCode")
            musicPlaying.mMainHandler.post(Runnable {
                MusicPlayerStatusManager.setOriginalPlaying(false, "AUDIOFOCUS_LOSS")
                musicPlaying.dismissLoadingDialog()
                var backHintMsg: String = musicPlaying.context.resources.getString(R.string.playing_error)
                val currentAudioInfo: AudioInfo? = musicPlaying.mPlayingAudioInfo
                if (currentAudioInfo != null) {
                    // Codes -9999 and -3 mark the track's play_url as unsupported. For "local"
                    // music this happens only when the permission set for request code 16 is
                    // granted, and then the playing list is saved under the key for its source.
                    if (errorCode == -9999 || errorCode == -3
                    ) {
                        val currentMusicType = musicPlaying.getCurrentMusicType()
                        if ("local".equals(currentMusicType, ignoreCase = true)) {
                            if (PermissionCheck.checkPermissionGrant(*PermissionCheck.getRequestPermissions(16))) {
                                SpMusicUtil.addLocalMusicFileToUnsupportList(musicPlaying.context, currentAudioInfo.play_url)
                            } else {
                                L.e("MusicPlaying", "skip addLocalMusicFileToUnsupportList it: $currentAudioInfo")
                            }
                        } else {
                            SpMusicUtil.addLocalMusicFileToUnsupportList(musicPlaying.context, currentAudioInfo.play_url)
                        }
                        if ("qplay".equals(currentMusicType, ignoreCase = true)) {
                            SpMusicUtil.put(musicPlaying.context, "SP_QQ_PLAYING_LIST", GsonUtils.toJson(musicPlaying.playingList))
                        } else if ("local".equals(currentMusicType, ignoreCase = true)) {
                            SpMusicUtil.put(musicPlaying.context, "SP_PLAYING_LIST", GsonUtils.toJson(CBMusicUtils.removeNullObject(musicPlaying.playingList)))
                        } else if ("xmly".equals(currentMusicType, ignoreCase = true)) {
                            SpMusicUtil.put(musicPlaying.context, "SP_XMLY_PLAYING_LIST", GsonUtils.toJson(musicPlaying.playingList))
                        } else if ("radio".equals(currentMusicType, ignoreCase = true)) {
                            SpMusicUtil.put(musicPlaying.context, "SP_RADIO_PLAYING_LIST", GsonUtils.toJson(musicPlaying.playingList))
                        }
                    } else if (errorCode == -1 && musicPlaying.position >= 0 && musicPlaying.position <= musicPlaying.playingList.size - 1) {
                        //播下当前音乐，有可能已经被删除
                        musicPlaying.playingList.removeAt(musicPlaying.position)
                        musicPlaying.removeAudioInfo(currentAudioInfo, musicPlaying.position)
                    }
                }
                // Read again after the -1 branch may have changed the list; the branches below use
                // it to choose the source-specific behaviour.
                val currentMusicType = musicPlaying.getCurrentMusicType()
                when (errorCode) {
                    -4 -> {
                        backHintMsg = musicPlaying.context.resources.getString(R.string.stander_network_avoid)
                        musicPlaying.playPause("HTTP_ERROR")
                        onPause(currentMusicType)
                        if (musicPlaying.mPlayingAlbum != null && "xmly".equals(musicPlaying.mPlayingAlbum!!.source, ignoreCase = true)
                                && "1000000002" == musicPlaying.mPlayingAlbum!!.id && NetUtils.isOpenNetWork(MainApplication.getInstance())
                        ) { //实际上网络是通的,表明是url报错
                            backHintMsg = musicPlaying.context.resources.getString(R.string.playing_error_url_invalid)
                            MusicPlayingViewUtils.retryXMLYDailyListen()
                        }
                    }
                    -1 -> {
                        backHintMsg += ":" + musicPlaying.context.resources.getString(R.string.playing_error_file_not_exist)
                        if (musicPlaying.playingList.isEmpty()) {
                            musicPlaying.playPause("HTTP_ERROR")
                            onPause(currentMusicType)
                        } else {
                            musicPlaying.autoPlayNext(5)
                        }
                    }
                    -2 -> {
                        if (!"xmly".equals(currentMusicType, ignoreCase = true)) {
                            backHintMsg += ":" + musicPlaying.context.resources.getString(R.string.playing_error_url_invalid)
                            musicPlaying.autoPlayNext(5)
                        } else if (musicPlaying.mPlayingAlbum != null) {
                            for (playingCallBack in musicPlaying.callBackList) {
                                MusicPlaying.setHlsError(false)
                                playingCallBack?.playingLength(0)
                                playingCallBack?.playingProgress(0, 0)
                                playingCallBack?.playingPause(false)
                            }
                            backHintMsg = ""
                        }
                    }
                    -9999 -> {
                        backHintMsg += ":" + musicPlaying.context.resources.getString(R.string.playing_error_unknown)
                    }
                    -9998 -> {
                        backHintMsg = ""
                        MusicPlaying.setHlsError(true)
                        onPause(currentMusicType)
                        musicPlaying.mMainHandler.post(Runnable {
                            for (playingCallBack in musicPlaying.callBackList) {
                                playingCallBack?.onHlsException()
                            }
                        })
                        musicPlaying.mMainHandler.sendEmptyMessageDelayed(MusicPlaying.HLS_EXCEPTION_RETRY, MusicPlaying.HLS_EXCEPTION_RETRY_DURATION)
                    }
                    -3 -> {
                        if (musicPlaying.playingList.size > 1 && !"xmly".equals(currentMusicType, ignoreCase = true)) {
                            //播放列表大于一首歌
                            backHintMsg += ":" + musicPlaying.context.resources.getString(R.string.playing_error_format_not_support)
                            musicPlaying.autoPlayNext(5)
                        } else if (musicPlaying.playingList.size <= 1) {
                            //播放列表只有一首歌
                            backHintMsg += ":" + musicPlaying.context.resources.getString(R.string.playing_error_format_not_support_2)
                        }
                    }
                    else -> {
                        backHintMsg += ":" + musicPlaying.context.resources.getString(R.string.playing_error_unknown)
                    }
                }
                // An empty hint, set by the -2 "xmly" and -9998 branches, means no toast.
                if (!TextUtils.isEmpty(backHintMsg)) MusicPlaying.showToast(backHintMsg)
            })
        }

        /**
         * Only forwards the buffer percent to each non-null listener on the main thread.
         */
        override fun onBuffering(percent: Int) {
            musicPlaying.mMainHandler.post(Runnable {
                for (playingCallBack in musicPlaying.callBackList) {
                    if (playingCallBack == null) {
                        continue
                    }
                    playingCallBack.playingBufferProgress(percent)
                }
            })
        }

        /**
         * Called repeatedly while playing. It checks that a local file still exists, fixes the
         * percent when the reported length is unreliable, saves progress by source, updates
         * listeners and brings the PLAYING state back if a pause was reported by mistake.
         */
        override fun onPlayUpdate(urlSource: String?, percent: Int, currentMs: Long, totalMs: Long) {
            if (musicPlaying.mPlayingAudioInfo == null) {
                L.e("MusicPlaying", "mPlayingAudioInfo is null")
                return
            }
            val playingAudioInfoDirectly: AudioInfo = musicPlaying.mPlayingAudioInfo!!
            // For "local" tracks urlSource is treated as a file path; a null path or a deleted
            // file skips to the next track before anything is saved.
            if (TextUtils.equals(playingAudioInfoDirectly.type, "local")) {
                if (urlSource == null) {
                    musicPlaying.autoPlayNext(5)
                    return
                }
                // 本地文件已经删除，不能继续播放
                val file = File(urlSource)
                if (!file.exists()) {
                    L.ps("MusicPlaying", "local file not exist, stop playing")
                    musicPlaying.autoPlayNext(5)
                    return
                }
            }
            var progress = percent
            var duration = totalMs
            // When isModifyPercent holds and a stored length exists, progress is recomputed from
            // it: stored 240000 ms with currentMs 60000 gives 100*60000/240000 = 25 instead of the
            // player's figure.
            if (isModifyPercent(totalMs) && playingAudioInfoDirectly.duration != 0L) {
                duration = playingAudioInfoDirectly.duration
                progress = if (duration == 0L) 0 else {
                    (100 * currentMs / duration).toInt()
                }
            }

            // Progress is saved only when an album is known; without one the method returns before
            // listeners are updated.
            val playingAlbumDirectly: AudioAlbum = musicPlaying.mPlayingAlbum ?: return
            val currentMusicType: String? = playingAlbumDirectly.source
            // These keys are the ones onPlay and onStart read back. "xmly" saves no current
            // position, and other sources save nothing here.
            when {
                "local".equals(currentMusicType, ignoreCase = true) -> {
                    SpMusicUtil.put(musicPlaying.context, "SP_PLAYING_INFO_TOTAL_TMS", duration)
                    SpMusicUtil.put(musicPlaying.context, "SP_PLAYING_INFO_PERCENT", progress)
                    SpMusicUtil.put(musicPlaying.context, "SP_PLAYING_INFO_CURRENT_TMS", currentMs)
                }
                "qplay".equals(currentMusicType, ignoreCase = true) -> {
                    SpMusicUtil.put(musicPlaying.context, "SP_QQ_PLAYING_INFO_TOTAL_TMS", duration)
                    SpMusicUtil.put(musicPlaying.context, "SP_QQ_PLAYING_INFO_PERCENT", progress)
                    SpMusicUtil.put(musicPlaying.context, "SP_QQ_PLAYING_INFO_CURRENT_TMS", currentMs)
                }
                "xmly".equals(currentMusicType, ignoreCase = true) -> {
                    SpMusicUtil.put(musicPlaying.context, "SP_XMLY_PLAYING_INFO_TOTAL_TMS", duration)
                    SpMusicUtil.put(musicPlaying.context, "SP_XMLY_PLAYING_INFO_PERCENT", progress)
                }
            }

            var finalProgress = progress
            var finalDuration = duration
            // Listener updates go through CBThreadPoolExecutor.runOnMainThread instead of
            // mMainHandler. Each pass also clears the HLS error flag, since progress means the
            // stream works.
            CBThreadPoolExecutor.runOnMainThread(Runnable {
                for (playingCallBack in musicPlaying.callBackList) {
                    MusicPlaying.setHlsError(false)
                    playingCallBack?.playingProgress(currentMs, finalProgress)
                    playingCallBack?.playingLength(finalDuration)
                }
            })
            // If onPause or onStop set STOPPED but the service still reports playing, the state is
            // put right through onResume, sending the car position first unless the album name is
            // "radio".
            if (state.get() == PlayerStates.STOPPED && MusicServiceManager.get().isPlaying) {
                if ("radio" != playingAlbumDirectly.name) {
                    //更新车机音频播放进度
                    CustomAudioManager.get().updatePlaybackPosition(currentMs)
                }
                L.d("MusicPlaying", "onPlayUpdate change playing state when music is playing ")
                onResume()
            }
        }

        /**
         * left and played are not used. With an album set and an empty list the user is told the
         * list is invalid and nothing more happens.
         */
        override fun onCompletion(left: Long, played: Long) {
            L.e("MusicPlaying", "------onCompletion---------")
            if (musicPlaying.mPlayingAlbum != null && musicPlaying.playingList.size == 0) {
                musicPlaying.mMainHandler.post(Runnable { MusicPlaying.showToast(musicPlaying.context.getString(R.string.music_playing_list_error)) })
                return
            }
            musicPlaying.mMainHandler.post(Runnable {
                // Moves to the next track only while playback is still meant to be active; a user
                // pause that coincides with the end stays stopped.
                if (MusicPlayerStatusManager.isOriginalPlaying()) {
                    musicPlaying.autoPlayNext(5)
                } else {
                    L.i("MusicPlaying", "music playing is stop")
                }
            })
        }

        /**
         * The dialog is shown or closed on the main thread as the player starts or stops loading.
         */
        override fun onLoading(isLoading: Boolean) {
            musicPlaying.mMainHandler.post(Runnable {
                if (isLoading) {
                    musicPlaying.showDialog()
                } else {
                    musicPlaying.dismissLoadingDialog()
                }
            })
        }

        /**
         * True when the player's length cannot be used: it is 0 or less, or the track is "local"
         * with a stored length longer than the reported one, for example stored 240000 against
         * reported 180000. Otherwise, including non-local tracks with a positive length, it is
         * false.
         */
        fun isModifyPercent(totalMs: Long): Boolean {
            if (totalMs <= 0) {
                return true
            }
            val audioInfo: AudioInfo? = musicPlaying.mPlayingAudioInfo
            if (audioInfo != null && TextUtils.equals(audioInfo.type, "local")) {
                val duration = audioInfo.duration
                if (duration > 0) {
                    return if (duration > totalMs) {
                        true
                    } else {
                        false
                    }
                }
            }
            return false
        }


    }
