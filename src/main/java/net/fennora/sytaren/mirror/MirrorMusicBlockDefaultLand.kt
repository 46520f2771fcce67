/*
 * Landscape music block that lets the user pick one of four music sources from a popup list, and
 * shows the chosen source as an icon. initView wires the four source items into a RadioGroupUtil.
 * Its selection callback goes through one shared click listener, which maps the item id to a type
 * string, updates the icon, calls the matching play method and then hides the list. Each play
 * method pauses running music, stores the type with checkAndSetMusicType and hands off to play.
 * play either asks the presenter to start playback or opens a source card when there is nothing to
 * play. initView must run first, because the other methods read the lateinit views it assigns.
 */
package net.fennora.sytaren.mirror

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import net.fennora.sytaren.common.base.MainApplication
import net.fennora.sytaren.config.KeyConfig
import net.fennora.sytaren.ec.R
import net.fennora.sytaren.music.data.source.local.QPlayController
import net.fennora.sytaren.music.manager.MusicPlayingManager
import net.fennora.sytaren.music.manager.MusicServiceManager
import net.fennora.sytaren.music.qq.QQMusicApi
import net.fennora.sytaren.utils.AppIconCacheContainer
import net.fennora.sytaren.utils.L
import net.fennora.sytaren.utils.MediaSourceHelper
import net.fennora.sytaren.utils.OutlineProvider
import net.fennora.sytaren.utils.RadioGroupUtil
import net.fennora.sytaren.view.MusicSourceItemView
import net.fennora.sytaren.vm.VmManagerHelper

class MirrorMusicBlockDefaultLand @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = R.layout.mirror_music_block_default_land): MirrorMusicBlock(context, attrs, defStyleAttr, defStyleRes) {
    private  val logTag = "MirrorMusicBlockDefault"

    private lateinit var sourceSelection: View
    private lateinit var qqMusic: MusicSourceItemView
    private lateinit var xmly: MusicSourceItemView
    private lateinit var fmRadio: MusicSourceItemView
    private lateinit var localMusic: MusicSourceItemView
    /**
     * Stays null until initView builds it, so updateMusicIcon and loadVmSourceIcon skip the
     * selection step while it is null.
     */
    var musicRadioGroup: RadioGroupUtil? = null
    private lateinit var progressBar: ProgressBar
    private lateinit var musicIcon: ImageView
    private lateinit var clickListener: View.OnClickListener


    override fun initView() {
        setCircleCover(false)

        // Each nested level tests one id, and an unmatched or null id falls through to the next
        // level. For example, the fm_radio id passes the qq_music and xmly tests and lands in the
        // "radio" branch. An id matching none of the four does nothing except hide the list.
        clickListener = object : View.OnClickListener {
            override fun onClick(view: View?) {
                // A VM media source is paused before any switch, so it does not keep playing
                // alongside the newly chosen source.
                if (MediaSourceHelper.getInstance().isVMMediaSource()) {
                    VmManagerHelper.getInstance().mediaDispatch("pause")
                }
                val id = view?.id
                when {
                    id == null || id != R.id.qq_music -> {
                        when {
                            id == null || id != R.id.xmly -> {
                                when {
                                    id == null || id != R.id.fm_radio -> {
                                        when {
                                            id == null || id != R.id.local_music -> {

                                            }
                                            else -> {
                                                updateMusicIcon("local")
                                                playLocalMusic()
                                            }
                                        }

                                    }
                                    else -> {
                                        updateMusicIcon("radio")
                                        playFmRadio()
                                    }
                                }
                            }
                            else -> {
                                updateMusicIcon("xmly")
                                playXmly()
                            }
                        }
                    }
                    else -> {
                        updateMusicIcon("qplay")
                        playQQMusic()
                    }
                }
                // Runs after every click, including unmatched ones, so the source list always
                // closes once the user picks.
                sourceSelection.visibility = View.INVISIBLE
            }
        }

        sourceSelection = findViewById(R.id.source_selection)
        OutlineProvider.clipRoundRect(sourceSelection, getResources().getDimension(R.dimen.r_3))
        qqMusic = findViewById(R.id.qq_music)
        qqMusic.setImageRes(R.drawable.theme_ivi_home_ic_qqmusic)
        xmly = findViewById(R.id.xmly)
        xmly.setImageRes(R.drawable.theme_ivi_home_ic_himalaya)
        fmRadio = findViewById(R.id.fm_radio)
        fmRadio.setImageRes(R.drawable.theme_ivi_home_ic_radio)
        localMusic = findViewById(R.id.local_music)
        localMusic.setImageRes(R.drawable.theme_ivi_home_ic_localmusic)
        val views = arrayOf<View>(qqMusic, xmly, fmRadio, localMusic)
        musicRadioGroup = RadioGroupUtil(*views)
        // The selected flag is ignored, so every selection event is routed through clickListener.
        musicRadioGroup!!.setOnViewSelected { view: View?, selected: Boolean ->
            L.d(logTag, "onMusicViewSelected = $view")
            clickListener.onClick(view)
        }
        progressBar = findViewById(R.id.iv_progress)
        musicIcon = findViewById(R.id.music_icon)
        // A cover already set by the base class is kept; musicIcon is used only when none exists.
        if (vCover == null) {
            vCover = musicIcon
        }
        OutlineProvider.clipRoundRect(musicIcon, getResources().getDimension(R.dimen.r_3))
        // A VM source shows its app icon instead of one of the four type icons.
        if (MediaSourceHelper.getInstance().isVMMediaSource()) {
            loadVmSourceIcon()
        } else {
            //初始化显示
            val musicPlaying = MusicPlayingManager.get().musicPlaying
            if (musicPlaying != null) {
                var currentMusicType = musicPlaying.currentMusicType
                // A stored "local" type is invalid when local music is unsupported. The type is
                // then re-chosen as the first supported source in the listed order, or "" when
                // none is supported.
                if (currentMusicType == "local" && !KeyConfig.get().supportLocalMusic()) {
                    L.d(logTag, "currentMusicType: 默认的音乐类型不存在， 重新查找")
                    currentMusicType =
                            if (KeyConfig.get().supportLocalMusic()) {
                                "local"
                            } else if (KeyConfig.get().supportRadio()) {
                                "radio"
                            } else if (KeyConfig.get().supportXMLY()) {
                                "xmly"
                            } else if (QQMusicApi.getInstance(MainApplication.getInstance()).supportQQMusic()) {
                                "qplay"
                            } else ""
                }
                L.d(logTag, "currentMusicType: $currentMusicType")
                var current = currentMusicType
                // An empty type falls back to "qplay" and is written back, so later readers of
                // musicPlaying see the same default.
                if (TextUtils.isEmpty(currentMusicType)) {
                    musicPlaying.checkAndSetMusicType("qplay")
                    current = "qplay"
                }
                updateMusicIcon(current)
                // Radio has no track length, so the progress bar is hidden from the start.
                if (current == "radio") {
                    progressBar.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Maps a type string to its icon and selected item. Any string other than the four known types
     * leaves both unchanged.
     */
    private fun updateMusicIcon(musicPlaying: String) {
        L.d(logTag, "3.1 setMusicIconImageResource: musicPlaying = $musicPlaying")
        if ("qplay" == musicPlaying) {
            musicIcon.setImageResource(R.drawable.theme_ivi_home_ic_qqmusic)
            if (musicRadioGroup!=null) {
                musicRadioGroup!!.selectedView(qqMusic)
            }
        } else if ("xmly" == musicPlaying) {
            musicIcon.setImageResource(R.drawable.theme_ivi_home_ic_himalaya)
            if (musicRadioGroup!=null) {
                musicRadioGroup!!.selectedView(xmly)
            }
        } else if ("radio" == musicPlaying) {
            musicIcon.setImageResource(R.drawable.theme_ivi_home_ic_radio)
            if (musicRadioGroup!=null) {
                musicRadioGroup!!.selectedView(fmRadio)
            }
        } else if ("local" == musicPlaying) {
            musicIcon.setImageResource(R.drawable.theme_ivi_home_ic_localmusic)
            if (musicRadioGroup!=null) {
                musicRadioGroup!!.selectedView(localMusic)
            }
        }
    }

    private fun updateProgressVisibility() {
        val musicPlaying = MusicPlayingManager.get().musicPlaying
        val type = musicPlaying.currentMusicType
        // Shown only for a non-empty, non-radio type. For example, "xmly" gives VISIBLE, while
        // "radio" or "" gives GONE.
        progressBar.visibility = if (!TextUtils.isEmpty(type) && !TextUtils.equals(type, "radio")) View.VISIBLE else View.GONE
    }

    private fun loadVmSourceIcon() {
        // The guard makes the method a no-op for non-VM sources, so callers need not check first.
        if (!MediaSourceHelper.getInstance().isVMMediaSource()) return
        val vmSourcePackName = MediaSourceHelper.getInstance().getVMSourcePackName()
        // The icon is set in the bitmap callback, not in this method's own flow.
        AppIconCacheContainer.getInstance().getLocalAppIconWithBitmap(getContext(), vmSourcePackName, {bitmap->
            musicIcon.setImageBitmap(bitmap)
        },true,null)
        // A VM source matches none of the four items, so any selection is cleared.
        if (musicRadioGroup!=null) {
            musicRadioGroup!!.removeSelected()
        }
    }

    /**
     * Returns true only when an open list was actually hidden, so callers learn whether the call
     * consumed the action.
     */
    override fun isShowMusicTypeList(): Boolean {
        if (sourceSelection.visibility == View.VISIBLE) {
            sourceSelection.visibility = View.INVISIBLE
            return true
        }
        return false
    }

    override fun onMediaSourceChange() {
        super.onMediaSourceChange()
        if (MediaSourceHelper.getInstance().isVMMediaSource()) {
            loadVmSourceIcon()
        } else{
            MediaSourceHelper.getInstance().getLocalSource()
            isShowMusicTypeList()
        }
        updateProgressVisibility()
    }

    override fun onResume() {
        super.onResume()
        isShowMusicTypeList()
        updateProgressVisibility()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        isShowMusicTypeList()
    }

    /**
     * Switches the media source to the given type, refreshes playing info and times, then either
     * starts playback or opens a card to fetch content.
     */
    fun play(currentMusicType: String) {
        L.d(logTag, "playXmly: musicPlaying  22  $currentMusicType")
        MediaSourceHelper.getInstance().forceReplace(currentMusicType)
        val presenter = mPresenter
        if (presenter != null) {
            super@MirrorMusicBlockDefaultLand.playingInfo(false)
            presenter.getTotalTime()
            presenter.getCurrentTime()
            // QQ music is chosen but its app is missing, so the QQ card is opened instead of
            // playing.
            if (presenter.isQQMusicPlay && !QPlayController.isQQMusicInstalled(context)) {
                MirrorQQMusicCard.topClick(context)
                return
            }
            if (!presenter.isQQMusicPlay) {
                val musicPlaying = MusicPlayingManager.get().musicPlaying
                // For a non-QQ source with no loaded tracks, the matching card is opened to
                // request data and playback is skipped. An unknown type only returns.
                val count = musicPlaying.audioInfoList?.size!!
                if (count == 0)  //数据为空，手动请求
                {
                    when (currentMusicType) {
                        "xmly" -> {
                            L.d(logTag, "playXmly: musicPlaying  33  ")
                            MirrorXmlyMusicCard.topClick()
                        }
                        "radio" -> {
                            MirrorRadioCard.topClick()
                        }
                        "local" -> {
                            MirrorNativeMusicCard.topClick()
                        }
                        else -> {
                        }
                    }
                    return
                }
            }
            // Reached when QQ music is installed or tracks are already loaded.
            mPresenter?.playOrResume("BTN_CLICK")
        }
    }

    /**
     * Does nothing when radio is already the current type and the source is not VM. A VM source
     * always switches.
     */
    fun playFmRadio() {
        val musicPlaying = MusicPlayingManager.get().musicPlaying
        if (MediaSourceHelper.getInstance().isVMMediaSource() || !TextUtils.equals("radio", musicPlaying.currentMusicType)) {
            if (MusicServiceManager.get().isPlaying) {
                mPresenter?.pausePlayingMusic("BTN_CLICK")
            }
            musicPlaying.checkAndSetMusicType("radio")
            play("radio")
        }
    }

    /**
     * Same flow as playFmRadio, for the "local" type.
     */
    fun playLocalMusic() {
        val musicPlaying = MusicPlayingManager.get().musicPlaying
        if (MediaSourceHelper.getInstance().isVMMediaSource() || !TextUtils.equals("local", musicPlaying.currentMusicType)) {
            if (MusicServiceManager.get().isPlaying) {
                mPresenter?.pausePlayingMusic("BTN_CLICK")
            }
            musicPlaying.checkAndSetMusicType("local")
            play("local")
        }
    }

    /**
     * Same flow as playFmRadio, for the "qplay" type.
     */
    fun playQQMusic() {
        val musicPlaying = MusicPlayingManager.get().musicPlaying
        if (MediaSourceHelper.getInstance().isVMMediaSource() || !TextUtils.equals("qplay", musicPlaying.currentMusicType)) {
            if (MusicServiceManager.get().isPlaying) {
                mPresenter?.pausePlayingMusic("BTN_CLICK")
            }
            musicPlaying.checkAndSetMusicType("qplay")
            play("qplay")
        }
    }

    /**
     * Same flow as playFmRadio, for the "xmly" type, with extra logging.
     */
    fun playXmly() {
        val musicPlaying = MusicPlayingManager.get().musicPlaying
        L.d(logTag, "playXmly: musicPlaying = $musicPlaying")
        if (MediaSourceHelper.getInstance().isVMMediaSource() || !TextUtils.equals("xmly", musicPlaying.currentMusicType)) {
            L.d(logTag, "playXmly: musicPlaying  11  " + MusicServiceManager.get().isPlaying)
            if (MusicServiceManager.get().isPlaying) {
                mPresenter?.pausePlayingMusic("BTN_CLICK")
            }
            musicPlaying.checkAndSetMusicType("xmly")
            play("xmly")
        } else {
            L.d(logTag, "playXmly: musicPlaying  00  ")
        }
    }

    /**
     * Builds the title as "name - artist", or the name alone when the artist is empty. It
     * refreshes the progress bar, and returning true tells the caller the text was handled.
     */
    override fun vNameText(view: TextView, musicName: String?, musicArtist: String?): Boolean {
        L.d(logTag, "title = $musicName ,singer = $musicArtist")
        var title = musicName
        if (!TextUtils.isEmpty(musicArtist)) {
            title = String.format("%s - %s", musicName, musicArtist)
        }
        view.text = title
        updateProgressVisibility()
        return true
    }
}
