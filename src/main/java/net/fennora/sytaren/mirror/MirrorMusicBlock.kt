package net.fennora.sytaren.mirror

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tencent.qqmusic.third.api.contract.Data
import net.fennora.sytaren.ec.R
import net.fennora.sytaren.music.data.model.AudioInfo
import net.fennora.sytaren.music.manager.MusicPlaying
import net.fennora.sytaren.music.manager.MusicPlayingManager
import net.fennora.sytaren.music.presenter.MirrorPlayBarPresenter
import net.fennora.sytaren.music.view.IPlaying
import net.fennora.sytaren.utils.OutlineProvider

/**
 * The car home's music block: what plays (cover, name), play/pause, previous and next, driven by a
 * MirrorPlayBarPresenter like the play bar. Subclasses give the layout and build their own views in
 * initView, which runs once the block is first attached (after their own fields are set).
 */
open class MirrorMusicBlock @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    layoutRes: Int
) : ConstraintLayout(context, attrs, defStyleAttr), IPlaying {

    var vCover: ImageView? = null
    var mPresenter: MirrorPlayBarPresenter? = null
    private val vName: TextView? 
    private val vPlayPause: ImageView?
    private var circleCover = true
    private var viewInited = false

    init {
        inflate(context, layoutRes, this)
        vCover = findViewById(R.id.iv_cover)
        vName = findViewById(R.id.tv_name)
        vPlayPause = findViewById(R.id.iv_play_pause)
        vPlayPause?.setOnClickListener { mPresenter?.pauseOrResume("BTN_CLICK") }
        findViewById<View>(R.id.iv_next)?.setOnClickListener { mPresenter?.next("BTN_CLICK") }
        findViewById<View>(R.id.iv_pre)?.setOnClickListener { mPresenter?.prevous("BTN_CLICK") }
    }

    open fun initView() {}

    /** A round cover, or one with the block's small corners. */
    fun setCircleCover(circle: Boolean) {
        circleCover = circle
    }

    /** Closes the music source list when open; true when it was. */
    open fun isShowMusicTypeList(): Boolean = false

    /** The source of what plays changed (app's player, QQ Music or a VM app): show it. */
    open fun onMediaSourceChange() {
        playingInfo(false)
    }

    open fun onResume() {
        playingInfo(false)
    }

    /** Shows the name; a subclass may show it its own way and return true. */
    open fun vNameText(view: TextView, musicName: String?, musicArtist: String?): Boolean = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!viewInited) {
            viewInited = true
            initView()
            vCover?.let { cover ->
                if (circleCover) cover.clipToOutline = true
                else OutlineProvider.clipRoundRect(cover, resources.getDimension(R.dimen.r_3))
            }
            mPresenter = MirrorPlayBarPresenter(context, this, null)
        }
        mPresenter?.onAttachedToWindow()
        playingInfo(false)
    }

    override fun onDetachedFromWindow() {
        mPresenter?.onDetachedFromWindow()
        super.onDetachedFromWindow()
    }

    private fun playingAudio(): AudioInfo? = MusicPlayingManager.get().musicPlaying.playingAudioInfo

    override fun initSuccess() {
        playingInfo(false)
    }

    override fun isActive(): Boolean = isAttachedToWindow

    override fun pause(isFirstLoad: Boolean) {
        vPlayPause?.setImageResource(R.drawable.theme_ivi_gatherhome_ic_play)
    }

    override fun resume() {
        vPlayPause?.setImageResource(R.drawable.theme_ivi_gatherhome_ic_pause)
    }

    override fun playingInfo(isDefaultCover: Boolean) {
        val name = vName ?: return
        val audio = playingAudio()
        val title = audio?.title
        if (TextUtils.isEmpty(title)) {
            name.setText(R.string.no_song)
        } else if (!vNameText(name, title, audio?.artist)) {
            name.text = title
        }
    }

    override fun playingTotalLength(totalLength: Long) {}

    override fun playingProgress(position: Long, percent: Int) {}

    override fun playingBufferProgress(bufferPercent: Int) {}

    override fun playingModel(model: MusicPlaying.MusicPlayModel?, source: String?) {}

    override fun playingPosition(position: Int) {
        playingInfo(false)
    }

    override fun clearAllStatus() {
        vName?.setText(R.string.no_song)
        pause(false)
    }

    override fun refreshList(audioInfoList: List<AudioInfo>?) {}

    override fun onlyRefreshList(audioInfoList: List<AudioInfo>?) {}

    override fun setLoadingMoreList(position: Int) {}

    override fun loadNoMore(position: Int) {}

    override fun updateIsFavi(isFavi: Boolean) {}

    override fun updatePlayingListSuccess() {}

    override fun serverError() {}

    override fun onError(message: String?) {}

    override fun onExecuteError(action: String?, errorCode: Int) {}

    override fun onHlsException() {}

    override fun onTimerSchedule() {}

    override fun onPlayListChanged() {}

    override fun onPlayModeChanged(mode: Int) {}

    override fun onPlayNewSong() {
        playingInfo(false)
    }

    override fun onCurrentTimeGet(currentSecond: Int) {}

    override fun onTotalTimeGet(totalSecond: Int) {}

    override fun onSongChanged(song: Data.Song?) {
        val name = vName ?: return
        if (song == null) return
        if (!vNameText(name, song.title, song.singer?.title)) name.text = song.title
    }

    override fun onStateChanged(playState: Int) {}

    override fun onDisconnect() {}
}
