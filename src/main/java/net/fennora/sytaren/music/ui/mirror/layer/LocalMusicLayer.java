/*
 * Runs the local music screen of a mirrored layer. Once the permission group checked through
 * PermissionCheck is granted, the presenter loads albums and tracks. They are shown either as a
 * flat track list or as a folder list, and the choice is kept in SpUtil under
 * "SP_MUSIC_LOCAL_LIST_TYPE". Calls run in this order: onCreate registers with EventBus and binds
 * views, onPostCreate builds the adapters and presenter and starts the permission check, and
 * onDestroy unregisters and drops the presenter. Results come back through getLocalInfoSuccess or
 * getLocalInfoError. Taps and recognized voice phrases both go through mSingleClickListener or the
 * title view, so they share one code path.
 */
package net.fennora.sytaren.music.ui.mirror.layer;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerStandardTitleView;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.MirrorLoadingUtils;
import net.fennora.sytaren.common.base.mirror.OnTitleActionClickListener;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.adapter.MirrorLocalAlbumAdapter;
import net.fennora.sytaren.music.adapter.MirrorLocalAudioAdapter;
import net.fennora.sytaren.music.constant.EventConstants;
import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.presenter.LocalPresenter;
import net.fennora.sytaren.music.qq.QQMusicApi;
import net.fennora.sytaren.music.ui.mirror.MusicChildLayer;
import net.fennora.sytaren.music.utils.MusicUtils;
import net.fennora.sytaren.music.view.AudioInfoListener;
import net.fennora.sytaren.music.view.ILocal;
import net.fennora.sytaren.music.view.ILocalPresenter;
import net.fennora.sytaren.music.view.LocalItemListener;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.DynamicPermissionManager;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.OpenAndSafeDriveAppState;
import net.fennora.sytaren.utils.PermissionCheck;
import net.fennora.sytaren.utils.PermissionUtils;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.sytaren.view.MirrorCommonEmptyView;
import net.fennora.sytaren.view.MirrorLoadingView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the ILocal view for the presenter and as the row listener for both adapters, so album,
 * track and playback callbacks all land here.
 */
public class LocalMusicLayer extends MusicChildLayer implements ILocal, LocalItemListener, AudioInfoListener {
    /**
     * Argument flag read in onBackPressed: when it is true and the context is an Activity, back
     * finishes that Activity instead of letting the superclass handle it.
     */
    public static final String KEY_BACK_FINISH = "KEY_BACK_FINISH";
    /**
     * The voice patterns are tested with matches(), so the whole recognized text must equal one
     * alternative; a phrase with extra words around it falls through to the superclass.
     */
    protected static final Pattern POP_SOURCE
            = Pattern.compile("(选择来源)|(三个点)|(三点)");
    protected static final Pattern POP_ITEM_SONG_LISG
            = Pattern.compile("(歌曲列表)");
    protected static final Pattern POP_ITEM_FOLDER
            = Pattern.compile("(文件夹)");
    protected static final Pattern POP_ITEM_SCAN
            = Pattern.compile("(扫描歌曲)");
    protected static final Pattern GO_SETTING
            = Pattern.compile("(去设置)");
    public static final Pattern EXIT_MUSIC = Pattern.compile("(退出|关闭)音乐");
    public LayerStandardTitleView vTitleView;
    public MirrorCommonEmptyView vEmptyView;
    public MirrorLoadingView vLoadingView;
    public ViewGroup vNoPermission;
    public TextView tvPermissionDesc;
    public TextView tvSetting;
    public ListView lv_local;
    public ListView lv_local_all_file;
    public MirrorLocalAlbumAdapter albumAdapter;
    public MirrorLocalAudioAdapter audioAdapter;
    /**
     * vMenuView stays null until showMenu first inflates vMenuStub, so every menu method and voice
     * menu command checks it for null.
     */
    public ViewStub vMenuStub;
    public View vMenuView;

    /**
     * Null before onPostCreate and again after onDestroy, which is why most callers test it first.
     */
    @Nullable
    public ILocalPresenter presenter;
    public OnTitleActionClickListener mMoreClickListener = v -> moreSetting(v);
    @NonNull
    public OnSingleClickListener mSingleClickListener = new OnSingleClickListener(100) {
        @Override
        public void onSingleClick(@NonNull View v) {
            if (v.getId() == R.id.ll_scan) {
                hideMenu();
                // The global loading dialog shown here is dismissed by getLocalInfoSuccess or
                // getLocalInfoError once the rescan reports back.
                MirrorLoadingUtils.show(getContext());
                presenter.againGetLocalAudioAlbum(getContext());
            } else if (v.getId() == R.id.v_menu_shadow) {
                hideMenu();
                resetClickTime();
            } else if (v.getId() == R.id.ll_file_list) {
                hideMenu();
                showFiles();
            } else if (v.getId() == R.id.ll_folder_list) {
                hideMenu();
                showFolders();
            } else if (v.getId() == R.id.rl_back) {
                LayerManager.get().pressMirrorBack();
            } else if (v.getId() == R.id.tv_setting) {
                PermissionUtils.skipSetting(getContext());
            } else if (v.getId() == R.id.img_back) {
                LayerManager.get().pressMirrorBack();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music_local_mirror ;
    }

    @NonNull
    @Override
    public String TAG() {
        return LocalMusicLayer.class.getSimpleName();
    }


    /**
     * Called from the permission callback in onPostCreate and from onActivityResume. Leaving
     * vNoPermission visible on the early return is what onActivityResume and onResume later treat
     * as "still waiting for permission".
     */
    @Override
    public void initSuccess() {
        // Without the storage permission only the permission hint is shown
        if (!PermissionCheck.checkPermissionGrant(PermissionCheck.getRequestPermissions(16))) {
            vTitleView.setActionVisibility(View.GONE);
            vNoPermission.setVisibility(View.VISIBLE);
            return;
        } else {
            vTitleView.setActionVisibility(View.VISIBLE);
            vNoPermission.setVisibility(View.GONE);
        }
        // The loading view stays up until one of the ILocal result callbacks hides it.
        vLoadingView.setVisibility(View.VISIBLE);
        if (presenter != null) {
            presenter.getLocalAudioAlbum();
        }
    }

    /**
     * Pending action that waits for data: it is run once and cleared only in getLocalInfoSuccess,
     * so after a failed load it stays stored until a later success.
     */
    public Runnable mWaitResumeRunnable;

    /**
     * Acts only while the permission hint is visible; otherwise the runnable is ignored and never
     * run. Example: the user grants access in settings and returns, initSuccess hides the hint and
     * loads, and the runnable fires when the albums arrive; if access is still denied, initSuccess
     * returns early and the runnable waits.
     */
    public void onActivityResume(@NonNull Runnable runnable) {
        if (vNoPermission.getVisibility() == View.VISIBLE) {
            mWaitResumeRunnable = runnable;
            initSuccess();
        }
    }

    /**
     * Finishing applies only when the context is an Activity and the arguments carry
     * KEY_BACK_FINISH set to true; in every other case the superclass decides.
     */
    @Override
    public boolean onBackPressed() {
        Context context = getContext();
        if(context instanceof Activity) {
            android.os.Bundle bundle = getArguments();
            if(bundle!=null && bundle.getBoolean(KEY_BACK_FINISH)) {
                ((Activity) context).finish();
                return true;
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        // EventBus refuses to register the same subscriber twice, so the check keeps a repeated
        // onCreate from failing.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(view);
        initParams();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The presenter is destroyed and then nulled so that later callbacks and voice commands
        // see null instead of a destroyed object.
        if(presenter!=null) {
            presenter.destroy();
            presenter = null;
        }
    }

    /**
     * Reacts only to download-complete or start-playing events while the current music type is
     * "local". It redraws the track rows and scrolls the flat list to the playing position taken
     * from MusicPlaying.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String msg) {
        if ((EventConstants.DOWNLOAD_COMPLETE.VALUE.equals(msg)
                || EventConstants.MUSIC_START_PLAYING.VALUE.equals(msg)) && "local".equals(MusicPlayingManager.get().getMusicPlaying().getCurrentMusicType())) {
            if (audioAdapter != null) {
                audioAdapter.notifyDataSetChanged();
                MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
                int selection = musicPlaying.getCurrentPosition();
                lv_local_all_file.setSelection(selection);
            }
        }
    }

    @Override
    public String getStatFriendlyName() {
        return TAG();
    }

    @Override
    public void onPostCreate() {
        super.onPostCreate();
        // Adapters and presenter are created here rather than in onCreate, so between the two they
        // are null; onThemeChanged and other methods guard against that.
        albumAdapter = new MirrorLocalAlbumAdapter(getContext());
        albumAdapter.setListener(this);
        lv_local.setAdapter(albumAdapter);
        audioAdapter = new MirrorLocalAudioAdapter(getContext());
        audioAdapter.setAudioInfoListener(this);
        lv_local_all_file.setAdapter(audioAdapter);
        presenter = new LocalPresenter();
        presenter.init(getContext(), this);

        // The permission request runs through runOnEasyConnect. Only a granted result initializes
        // the local audio list, loads data through initSuccess and tells DynamicPermissionManager
        // about the grant; a refusal changes nothing, so the permission hint stays.
        OpenAndSafeDriveAppState.getInstance().runOnEasyConnect(() -> PermissionCheck.startCheckPermission(16, performed -> {
            if (performed) {
                MusicUtils.checkInitLocalAudioList();
                initSuccess();
                DynamicPermissionManager.getManager().notifyPermissionGrant(16);
            }
        }), false);
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        // Recolors every themed view; the adapters are redrawn to restyle their rows, and the menu
        // is refreshed only if it has already been inflated.
        super.onThemeChanged(theme);
        vEmptyView.onThemeChanged(theme);
        vLoadingView.onThemeChanged(theme);
        tvPermissionDesc.setTextColor(theme.color(R.color.c_t5));
        tvSetting.setTextColor(theme.color(R.color.c_t3));
        tvSetting.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_setting_music));
        if (audioAdapter != null) {
            audioAdapter.notifyDataSetChanged();
        }
        if(albumAdapter!=null) {
            albumAdapter.notifyDataSetChanged();
        }
        refreshMenuViewTheme(theme);
    }

    @Override
    public boolean mvwSuccess(String text, IProcessInterceptor interceptor) {
        L.e(TAG(), "text === " + text);
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if(EXIT_MUSIC.matcher(text).matches()) {
            MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
            if (musicPlaying != null) {
                // Pauses only while something is playing, because playPause toggles and would
                // otherwise start playback. The "qplay" type is paused through QQMusicApi; any
                // other type goes through MusicPlaying. Both calls are tagged "ASR".
                if (MusicPlayerStatusManager.isOriginalPlaying()) {
                    if ("qplay".equals(musicPlaying.getCurrentMusicType())) {
                        QQMusicApi.getInstance(getContext()).pause("ASR");
                    } else {
                        musicPlaying.playPause("ASR");
                    }
                }
            }
            // Posting to the title view runs the back action on its UI thread after this method
            // has returned true.
            vTitleView.post(() -> {
                vTitleView.performBack();
            });
            return true;
        } else if (PATTERN_PLAY_ALL.matcher(text).matches() || PATTERN_BEGIN_PLAY.matcher(text).matches()) {
            playAll();
            return true;
        } else if (POP_SOURCE.matcher(text).matches()) {
            vTitleView.post(() -> {
                vTitleView.performAction();
            });
            return true;
        } else if(POP_ITEM_SONG_LISG.matcher(text).matches()) {
            // The menu phrases act only while the menu is visible, but they are still consumed
            // when it is hidden. The click is sent to the main thread through
            // CBThreadPoolExecutor.
            if(vMenuView != null && vMenuView.getVisibility() == View.VISIBLE) {
                CBThreadPoolExecutor.runOnMainThread(() -> mSingleClickListener.onSingleClick(vMenuView.findViewById(R.id.ll_file_list)));
            }
            return true;
        } else if(POP_ITEM_FOLDER.matcher(text).matches()) {
            if(vMenuView != null && vMenuView.getVisibility() == View.VISIBLE) {
                CBThreadPoolExecutor.runOnMainThread(() -> mSingleClickListener.onSingleClick(vMenuView.findViewById(R.id.ll_folder_list)));
            }
            return true;
        } else if(POP_ITEM_SCAN.matcher(text).matches()) {
            if(vMenuView != null && vMenuView.getVisibility() == View.VISIBLE) {
                CBThreadPoolExecutor.runOnMainThread(() -> mSingleClickListener.onSingleClick(vMenuView.findViewById(R.id.ll_scan)));
            }
            return true;
        } else if(GO_SETTING.matcher(text).matches()) {
            // Opens settings only while permission is missing; once granted, the phrase is
            // swallowed with no effect.
            if (!PermissionCheck.checkPermissionGrant(PermissionCheck.getRequestPermissions(16))) {
                tvSetting.post(() -> tvSetting.performClick());
            }
            return true;
        }
        return super.mvwSuccess(text, interceptor);
    }

    /**
     * Picks the permission hint from two choices: Activity context or mirrored context, and
     * Android 13 (TIRAMISU) or older. This gives one of four strings.
     */
    private void initParams() {
        Context ctx = getContext();
        boolean isContextActivity = getContext() instanceof Activity;
        if (isContextActivity) {
            tvPermissionDesc.setText(ctx.getString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? R.string.view_need_storage_13_permission : R.string.view_need_storage_permission));
        } else {
            tvPermissionDesc.setText(ctx.getString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? R.string.view_need_storage_13_permission_mirror : R.string.view_need_storage_permission_mirror));
        }
    }

    @Override
    public List<String> getMvwWords() {
        return Arrays.asList("开始播放", "播放全部", "打开播放页面", "退出音乐", "关闭音乐");
    }

    @Override
    public String[] getBizTypes() {
        // Single business type reported for this screen.
        return new String[]{"localmusic_home"};
    }

    /**
     * Playing needs both a presenter and non-empty album data; otherwise the empty-list toast
     * shows. Both list modes rely on the album data for this check.
     */
    @Override
    public void playAll() {
        if (presenter != null && albumAdapter.getData() != null && !albumAdapter.getData().isEmpty()) {
            presenter.playAllAlbum();
            return;
        }
        MToast.show(getContext(), R.string.empty_music_list);
    }

    /**
     * On failure, both adapters are cleared with null, the playing screen is asked to refresh, the
     * empty view is filled and both lists are hidden. This leaves only the empty view on screen.
     */
    @Override
    public void getLocalInfoError(int code, String message) {
        vLoadingView.setVisibility(View.GONE);
        MirrorLoadingUtils.dismiss();
        albumAdapter.setData(null);
        albumAdapter.notifyDataSetChanged();
        audioAdapter.setData(null);
        audioAdapter.notifyDataSetChanged();
        if(presenter!=null) {
            presenter.updateMusicPlayingFragment();
        }
        vEmptyView.setContent(R.string.local_no_data, 3);
        lv_local_all_file.setVisibility(View.GONE);
        lv_local.setVisibility(View.GONE);
    }

    @Override
    public void getLocalInfoSuccess(@NonNull List<AudioAlbum> zipAlbums, @NonNull List<AudioInfo> audioInfos) {
        vEmptyView.setVisibility(View.GONE);
        vLoadingView.setVisibility(View.GONE);
        MirrorLoadingUtils.dismiss();
        if (mWaitResumeRunnable != null) {
            mWaitResumeRunnable.run();
            mWaitResumeRunnable = null;
        }
        // A missing value falls back to the files mode, and the comparison ignores case. Any other
        // stored value, such as the folders mode, shows the folder list.
        if (SpUtil.getString(getContext(), "SP_MUSIC_LOCAL_LIST_TYPE", "SP_MUSIC_LOCAL_LIST_TYPE_FILES").equalsIgnoreCase("SP_MUSIC_LOCAL_LIST_TYPE_FILES")) {
            lv_local_all_file.setVisibility(View.VISIBLE);
            lv_local.setVisibility(View.GONE);
        } else {
            lv_local_all_file.setVisibility(View.GONE);
            lv_local.setVisibility(View.VISIBLE);
        }
        // Data is set after the visibility choice, so the chosen list fills as soon as the
        // adapters update.
        audioAdapter.setData(audioInfos);
        albumAdapter.setData(zipAlbums);
    }

    @Override
    public List<AudioInfo> getAlbumInfosByAlbum(String album) {
        if (presenter != null) {
            return presenter.getAudioInfos(album);
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the flat list on return, because playback state may have changed while the layer
        // was in the background.
        if (lv_local_all_file.getVisibility() == View.VISIBLE) {
            audioAdapter.notifyDataSetChanged();
        }
        // If permission was granted while the hint was showing, the presenter is initialized again
        // with this view; the hint itself is not hidden here.
        if (vNoPermission.getVisibility() == View.VISIBLE) {
            if (PermissionCheck.checkPermissionGrant(PermissionCheck.getRequestPermissions(16))) {
                if (presenter != null) {
                    presenter.init(getContext(), this);
                }
            }
        }
    }


    @Override
    public void playSuccess(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", index);
        getLayerManager().add(new MusicPlayingLayer(), bundle);
    }


    @Override
    public void itemClick(AudioAlbum audioAlbum, int index) {
        showMusicList(audioAlbum);
    }

    @Override
    public void itemSelect(int index, AudioInfo audioInfo) {
        if (null != presenter) {
            AudioAlbum audioAlbum = new AudioAlbum();
            audioAlbum.setName("play_all");
            audioAlbum.setSource("local");
            presenter.playAudio(audioAlbum, audioAdapter.getData(), index);
        }

    }

    @Override
    public void albumClick(AudioAlbum audioAlbum, int index) {
        showMusicList(audioAlbum);
    }

    @Override
    public void albumLongClick(AudioAlbum audioAlbum, int index) {

    }

    @Override
    public void albumChecked(boolean isChecked, int index) {

    }

    @Override
    public void playAlbum(AudioAlbum audioAlbum) {
        if (null != presenter) {
            presenter.playAlbum(audioAlbum);
        }
    }


    /**
     * Only the settings button gets the shared listener here; the menu rows get it in showMenu
     * because they do not exist until the stub is inflated.
     */
    public void initView(@NonNull View view) {
        vTitleView = view.findViewById(R.id.title_view);
        vEmptyView = view.findViewById(R.id.empty_view);
        vLoadingView = view.findViewById(R.id.loading_view);
        vNoPermission = view.findViewById(R.id.ll_no_permission);
        tvSetting = view.findViewById(R.id.tv_setting);
        tvSetting.setOnClickListener(mSingleClickListener);
        lv_local = view.findViewById(R.id.lv_local);
        lv_local_all_file = view.findViewById(R.id.lv_local_all_file);
        tvPermissionDesc = view.findViewById(R.id.tv_permission_desc);
        vTitleView.setOnTitleActionClickListener(mMoreClickListener);
        if(Config.isSdk()) {
            vTitleView.setTitleOpenDebugLayer(true);
        }
        vMenuStub = view.findViewById(R.id.view_stub_menu);
    }

    @Override
    public void moreSetting(View v) {
        if (PermissionCheck.checkPermissionGrant(PermissionCheck.getRequestPermissions(16))) {
            showMenu();
        } else {
            MToast.show(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? R.string.please_open_rw_storage_permission_on_phone_13 : R.string.please_open_rw_storage_permission_on_phone);
        }
    }

    /**
     * The flat list is shown only when the presenter exists and album data is non-empty. The mode
     * is saved even when the list stays hidden, so the next successful load uses it.
     */
    public final void showFiles() {
        lv_local.setVisibility(View.GONE);
        if (presenter != null && albumAdapter.getData() != null && !albumAdapter.getData().isEmpty()) {
            lv_local_all_file.setVisibility(View.VISIBLE);
        } else {
            lv_local_all_file.setVisibility(View.GONE);
        }
        SpUtil.put(getContext(), "SP_MUSIC_LOCAL_LIST_TYPE", "SP_MUSIC_LOCAL_LIST_TYPE_FILES");
    }

    /**
     * Mirror of showFiles for the folder list, saving the folders mode.
     */
    public final void showFolders() {
        lv_local_all_file.setVisibility(View.GONE);
        if (presenter != null && albumAdapter.getData() != null && !albumAdapter.getData().isEmpty()) {
            lv_local.setVisibility(View.VISIBLE);
        } else {
            lv_local.setVisibility(View.GONE);
        }
        SpUtil.put(getContext(), "SP_MUSIC_LOCAL_LIST_TYPE", "SP_MUSIC_LOCAL_LIST_TYPE_FOLDERS");
    }

    /**
     * ViewStub.inflate works only once, so its result is cached in vMenuView. Listeners, the
     * selection and the theme are reapplied on every call. The scan row is hidden when
     * Config.isFord is true. A stored mode matching neither value leaves the row selection as it
     * was.
     */
    public final void showMenu() {
        if(vMenuView == null) {
            vMenuView = vMenuStub.inflate();
        }
        if(vMenuView!=null) {
            View vShadow = vMenuView.findViewById(R.id.v_menu_shadow);
            View llFiles = vMenuView.findViewById(R.id.ll_file_list);
            View llFolders = vMenuView.findViewById(R.id.ll_folder_list);
            View llScan = vMenuView.findViewById(R.id.ll_scan);
            if (Config.isFord()) {
                llScan.setVisibility(View.GONE);
            }
            vShadow.setOnClickListener(mSingleClickListener);
            llFiles.setOnClickListener(mSingleClickListener);
            llFolders.setOnClickListener(mSingleClickListener);
            llScan.setOnClickListener(mSingleClickListener);
            String showMode = SpUtil.getString(getContext(), "SP_MUSIC_LOCAL_LIST_TYPE", "SP_MUSIC_LOCAL_LIST_TYPE_FILES");
            if (showMode.equalsIgnoreCase("SP_MUSIC_LOCAL_LIST_TYPE_FILES")) {
                llFiles.setSelected(true);
                llFolders.setSelected(false);
            } else if (showMode.equalsIgnoreCase("SP_MUSIC_LOCAL_LIST_TYPE_FOLDERS")) {
                llFiles.setSelected(false);
                llFolders.setSelected(true);
            }
            refreshMenuViewTheme(ThemeManager.get().getTheme(getContext()));
            vMenuView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Safe to call before the first inflation; it does nothing then.
     */
    public final void hideMenu() {
        if(vMenuView !=null) {
            vMenuView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until the menu exists. Because showMenu calls it each time, a theme change made
     * before the first inflation still takes effect when the menu opens.
     */
    public final void refreshMenuViewTheme(@NonNull Theme theme) {
        if(vMenuView != null) {
            View llMenu = vMenuView.findViewById(R.id.ll_menu);
            View llFiles = vMenuView.findViewById(R.id.ll_file_list);
            ImageView ivFiles = vMenuView.findViewById(R.id.iv_music_list);
            TextView tvFiles = vMenuView.findViewById(R.id.tv_music_list);
            View llFolders = vMenuView.findViewById(R.id.ll_folder_list);
            ImageView ivFolder = vMenuView.findViewById(R.id.iv_music_folder);
            TextView tvFolder = vMenuView.findViewById(R.id.tv_music_folder);
            View llScan = vMenuView.findViewById(R.id.ll_scan);
            ImageView ivScan = vMenuView.findViewById(R.id.iv_scan);
            TextView tvScan = vMenuView.findViewById(R.id.tv_folder_scan);

            llMenu.setBackground(theme.drawable(getContext(), R.drawable.theme_ll_menu));
            llFiles.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_list_item_bg_local));
            ivFiles.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_music_pop_ic_list));
            tvFiles.setTextColor(theme.colorStateList(R.color.theme_color_local_music_menu));
            llFolders.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_list_item_bg_local));
            ivFolder.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_music_pop_ic_folder));
            tvFolder.setTextColor(theme.colorStateList(R.color.theme_color_local_music_menu));
            llScan.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_list_item_bg_local));
            ivScan.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_music_pop_ic_refresh));
            tvScan.setTextColor(theme.colorStateList(R.color.theme_color_local_music_menu));
        }
    }

    /**
     * Opens the album's track list through the fragment layer manager, passing the album and
     * "local" as the controller name; playSuccess uses getLayerManager instead.
     */
    public final void showMusicList(AudioAlbum audioAlbum) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("audioalbum", audioAlbum);
        bundle.putString("controllerName", "local");
        getFragmentLayerManager().add(new LocalMusicListLayer(), bundle);
    }
}
