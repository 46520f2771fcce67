/*
 * Shows the QQ Music home screen inside the mirror layer stack, switching between an install
 * prompt, a sync prompt, a network error view and a grid of music folders. onCreate binds the
 * views, restores the auto-connect preference, runs init() to pick the starting state, and
 * registers for EventBus events and package add/remove broadcasts. QQMusicHomeModel reports
 * connection changes through the IQQMusicHomeView callbacks, and a connection triggers a
 * folder-list request answered by mDataListener. mDataListener fills mList and the grid adapter,
 * and onItemClick and the voice handler mvwSuccess read mList to open list, rank or search layers.
 * adjuestAdapter recomputes grid columns and margins whenever the available width may have
 * changed.
 */
package net.fennora.sytaren.music.ui.mirror.layer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.tencent.qqmusic.third.api.contract.Data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.MobclickAgent;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.common.base.mirror.LayerStandardTitleView;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.OnTitleActionClickListener;
import net.fennora.sytaren.common.eventbus.EventCenter;
import net.fennora.sytaren.common.field.NewMotion;
import net.fennora.sytaren.common.utils.CheckFrontAppUtils;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.data.source.local.QPlayController;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.model.QQMusicHomeModel;
import net.fennora.sytaren.music.model.QQMusicListModel;
import net.fennora.sytaren.music.qq.QQMusicApi;
import net.fennora.sytaren.music.ui.mirror.MusicChildLayer;
import net.fennora.sytaren.music.view.IQQMusicHomeView;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.speech.inter.ITxzController;
import net.fennora.sytaren.speech.presenter.TTSPresenter;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.GsonUtils;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.ScreenUtils;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.sytaren.view.MirrorCommonEmptyView;
import net.fennora.sytaren.view.MirrorLoadingView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QQMusicHomeLayer extends MusicChildLayer implements IQQMusicHomeView {

    /**
     * Held so onDestroy can unregister exactly the receiver that onCreate registered; null means
     * none is registered.
     */
    public BroadcastReceiver mQQInstallBroadcastReceiver;
    /**
     * Each pattern is tested with matches() in mvwSuccess, so the whole recognised phrase must
     * equal one alternative; the phrases mirror those returned by getMvwWords.
     */
    public final static Pattern LOCAL_MUSIC = Pattern.compile("本地歌曲|本地音乐");
    public final static Pattern MY_MUSIC_MYLOVE = Pattern.compile("我喜欢");
    public final static Pattern MY_MUSIC_LIST = Pattern.compile("我的歌单");
    public final static Pattern RANK_LIST = Pattern.compile("排行榜");
    public final static Pattern RECOMMEND_LIST = Pattern.compile("推荐歌单");
    public final static Pattern SEARCH_MUSIC = Pattern.compile("搜索音乐");
    public final static Pattern EXIT_MUSIC = Pattern.compile("(退出|关闭)音乐");

    public RelativeLayout rl_root;
    public LayerStandardTitleView vTitleView;
    public TextView btnSync;
    public TextView btnDownload;
    public TextView vMusicDesc1;
    public TextView vMusicDesc2;
    public TextView vDownloadDes1;
    public TextView vDownloadDes2;
    public ViewGroup vNotConnected;
    public ViewGroup vDownload;
    public MirrorCommonEmptyView vEmptyView;
    public RecyclerView recyclerView;
    public MirrorLoadingView vLoadingView;
    public QQMusicHomeModel qqMusicHomeModel;
    /**
     * Folders from the last successful load plus the appended favourites entry; null until data
     * arrives, and onItemClick returns early while it is null.
     */
    @Nullable public List<Data.FolderInfo> mList;
    /**
     * Kept so the previous spacing decoration can be removed before a new one is added, since
     * RecyclerView stacks every added decoration.
     */
    @Nullable public RecyclerView.ItemDecoration mItemDecoration;

    @NonNull
    @Override
    public String TAG() {
        return "QQMusicHomeLayer";
    }

    @Override
    public int getLayoutId() {
        // A non-Activity context gets the land layout and the width-based grid in adjuestAdapter;
        // an Activity context gets the fixed three-column grid.
        return getContext() instanceof Activity ? R.layout.fragment_qq_music_home_mirror :R.layout.fragment_qq_music_home_mirror_land;
    }

    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        rl_root = view.findViewById(R.id.rl_root_music);
        vTitleView = view.findViewById(R.id.title_view);
        btnSync = view.findViewById(R.id.btn_sync);
        btnSync.setOnClickListener(mClickListener);
        btnDownload = view.findViewById(R.id.btn_download);
        btnDownload.setOnClickListener(mClickListener);
        vMusicDesc1 = view.findViewById(R.id.tv_qq_music_desc);
        vMusicDesc1.setText(Config.get().getAppNameStr(R.string.music_qq_n_sytaren_neutral));
        vMusicDesc2 = view.findViewById(R.id.tv_qq_music_desc_2);
        vDownloadDes1 = view.findViewById(R.id.tv_qq_download_des_1);
        vDownloadDes2 = view.findViewById(R.id.tv_qq_download_des_2);
        vNotConnected = view.findViewById(R.id.rl_not_connected);
        vDownload = view.findViewById(R.id.ll_download);
        recyclerView = view.findViewById(R.id.recycler_view);
        vLoadingView = view.findViewById(R.id.loading_view);
        vEmptyView = view.findViewById(R.id.empty_view);
        // Tapping the empty view reruns the full state decision in init().
        vEmptyView.setClickListener(this::init);
        CheckBox cbAutoConnectQQMusic = view.findViewById(R.id.cb_auto_connect);
        // The listener is attached before setChecked below, so restoring a stored true value also
        // fires it, re-saving the preference and logging an action.
        cbAutoConnectQQMusic.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MobclickAgent.onAction(NewMotion.GLOBAL_STATUS,
                    OnSingleClickListener.getViewPath(buttonView) + "-" + isChecked);
            SpUtil.put(getContext(), "isAutoConnectQQMusic", isChecked);
        });
        cbAutoConnectQQMusic.setChecked(SpUtil.getBoolean(getContext(), "isAutoConnectQQMusic", false));

        vTitleView.setOnTitleActionClickListener(mSearchClickListener);
        qqMusicHomeModel = new QQMusicHomeModel(getContext(), this);

        // init() needs qqMusicHomeModel, so the model must be created first.
        init();
        // EventBus rejects registering the same subscriber twice, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


        // The null check keeps a second onCreate from registering a second receiver.
        if (mQQInstallBroadcastReceiver == null) {
            mQQInstallBroadcastReceiver = new QQInstallBroadcastReceiver();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            intentFilter.addDataScheme("package");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                MainApplication.getInstance().registerReceiver(mQQInstallBroadcastReceiver, intentFilter,Context.RECEIVER_EXPORTED);
            } else {
                MainApplication.getInstance().registerReceiver(mQQInstallBroadcastReceiver, intentFilter);
            }
        }
    }

    /**
     * Chooses the visible state: not installed shows the download panel and hides the search
     * action; installed and connected loads folders; installed but offline shows the network
     * error; installed and online shows the sync prompt and starts a sync whose result arrives
     * through the view callbacks.
     */
    private void init() {
        // The grid stays hidden until mDataListener receives data.
        recyclerView.setVisibility(View.GONE);
        if (QPlayController.isQQMusicInstalled(getContext())) {
            if (qqMusicHomeModel.isConnected()) {
                onConnected();
            } else {
                if(!NetUtils.isOpenNetWork(getContext())){
                    vEmptyView.setContent(R.string.qq_sync_net_error,1);
                    vNotConnected.setVisibility(View.GONE);
                    vDownload.setVisibility(View.GONE);
                }else{
                    vEmptyView.setVisible(View.GONE);
                    vDownload.setVisibility(View.GONE);
                    vNotConnected.setVisibility(View.VISIBLE);
                    qqMusicHomeModel.syncData();
                }
            }
        } else {
            vEmptyView.setVisible(View.GONE);
            vDownload.setVisibility(View.VISIBLE);
            vNotConnected.setVisibility(View.GONE);
            vTitleView.setActionVisibility(View.GONE);
        }
    }

    @Override
    public void onConnected() {
        vEmptyView.setVisible(View.GONE);
        vDownload.setVisibility(View.GONE);
        vNotConnected.setVisibility(View.GONE);
        vTitleView.setActionVisibility(View.VISIBLE);
        // The list arrives asynchronously in mDataListener, which hides the loading view shown
        // just after this request.
        qqMusicHomeModel.getList(mDataListener, 2);
        vLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDiscovered() {
        L.d(TAG(), "onDiscovered");
        vNotConnected.setVisibility(View.GONE);
        vDownload.setVisibility(View.GONE);
        vTitleView.setActionVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        // Waits 800 ms and then checks the connection again; if it has connected in the meantime
        // nothing is shown, otherwise the message depends on whether the home activity is in
        // front.
        CBThreadPoolExecutor.runOnMainThread(() -> {
            if (QQMusicApi.getInstance(getContext()).isConnected()) {
                L.d(TAG(), "onDiscovered isConnected");
                return;
            }
            if (CheckFrontAppUtils.isHomeActivityRunningOnTop(getContext())) {
                vEmptyView.showContentWithoutImg(getContext().getString(R.string.music_qq_syncing));
            } else {
                vEmptyView.showContentWithoutImg(getContext().getString(R.string.music_qq_need_auth));
            }
        }, 800L);
    }


    @Override
    public void onConnectFailed() {
        vEmptyView.showContentWithoutImg(getContext().getString(R.string.qplay_syn_fail));
    }

    /**
     * Resets to the same install, network or sync-prompt state as init(), hides the grid and
     * search action, then asks the layer manager to pop back to this layer so list, rank or search
     * layers opened from here do not stay above a disconnected home.
     */
    @Override
    public void onDisconnected() {
        if (QPlayController.isQQMusicInstalled(getContext())) {
            if(!NetUtils.isOpenNetWork(getContext())){
                vEmptyView.setContent(R.string.qq_sync_net_error,1);
                vNotConnected.setVisibility(View.GONE);
            }else{
                vMusicDesc2.setText(R.string.music_qq_open_qplay_desc_2);
                vNotConnected.setVisibility(View.VISIBLE);
                vEmptyView.setVisible(View.GONE);
            }

            vDownload.setVisibility(View.GONE);
        } else {
            vEmptyView.setVisible(View.GONE);
            vDownload.setVisibility(View.VISIBLE);
            vNotConnected.setVisibility(View.GONE);
        }
        recyclerView.setVisibility(View.GONE);
        vTitleView.setActionVisibility(View.GONE);
        LayerManagerImpl layerManager = getFragmentLayerManager();
        if (layerManager != null) {
            layerManager.popTo(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter<String> stringEventCenter) {
        if (stringEventCenter != null) {
            int eventCode = stringEventCenter.getEventCode();
            // Event code 1604 reuses the sync button path, so it goes through the same click
            // handler as a user tap.
            if (eventCode == 1604) {
                btnSync.performClick();
            }
        }
    }

    @Override
    public void onSplitMirrorStart() {
        super.onSplitMirrorStart();
        // super runs first on start, while on stop the grid is recomputed before super; both rely
        // on adjuestAdapter deferring its work with post.
        adjuestAdapter();
    }

    @Override
    public void onSplitMirrorStop() {
        adjuestAdapter();
        super.onSplitMirrorStop();
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        vEmptyView.onThemeChanged(theme);
        vLoadingView.onThemeChanged(theme);
        vMusicDesc1.setTextColor(theme.color(R.color.c_t12));
        vMusicDesc2.setTextColor(theme.color(R.color.c_t13));
        vDownloadDes1.setTextColor(theme.color(R.color.c_t5));
        vDownloadDes2.setTextColor(theme.color(R.color.c_t5));
        btnSync.setTextColor(theme.color(R.color.c_t3));
        btnSync.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_sync_mirror));
        btnDownload.setTextColor(theme.color(R.color.c_t3));
        btnDownload.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_sync_mirror));
        // Forces the grid items to rebind after the colours here change; skipped before any data
        // has set an adapter.
        if(recyclerView.getAdapter()!= null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Opens the search layer from the title action; the action is only made visible in
     * onConnected.
     */
    public final OnTitleActionClickListener mSearchClickListener = view -> {
        LayerManagerImpl layerManager = getFragmentLayerManager();
        if (layerManager != null) {
            layerManager.add(new QQMusicSearchLayer());
        }
    };

    public QQMusicApi.DataReceiveListener mDataListener = new QQMusicApi.DataReceiveListener() {
        @Override
        public void onReceive(boolean isError, String data) {
            vLoadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // A null or empty parse leaves mList without the favourites entry and keeps whatever
            // adapter was set before, only logging a warning.
            mList = GsonUtils.fromJson(data, new TypeToken<List<Data.FolderInfo>>() {
            }.getType());
            if (mList != null && !mList.isEmpty()) {
                // append the "my favourites" folder and move it to the second slot
                Data.FolderInfo folderInfo = new Data.FolderInfo();
                folderInfo.setSongFolder(true);
                folderInfo.setMainTitle("我喜欢");
                folderInfo.setType(QQMusicListModel.TYPE_USER_FAVOURITE);
                // Set together with TYPE_USER_FAVOURITE so the list layer receives these values
                // through onItemClick's bundle.
                folderInfo.setId("201|1");
                mList.add(folderInfo);
                // Example: four folders [A,B,C,D] become [A,B,C,D,F] after the append, and the
                // swap gives [A,F,C,D,B], putting favourites at index 1 where the voice handler
                // expects it; with three or fewer folders favourites stays last.
                if (mList.size() > 4) {
                    Collections.swap(mList,1,4);
                }
                recyclerView.setAdapter(new QQMusicHomeModel.GridAdapter(mList, QQMusicHomeLayer.this, getContext()));
            } else {
                L.w(TAG(), "data is null");
            }
        }

        @Override
        public void onError(boolean isError, int error) {
            vLoadingView.setVisibility(View.GONE);
            // Only error 201 changes the view, showing the network error state; any other error
            // just leaves the loading view hidden.
            if(error == 201){
                recyclerView.setVisibility(View.GONE);
                vTitleView.setActionVisibility(View.GONE);
                vEmptyView.setContent(R.string.qq_sync_net_error,1);
                vNotConnected.setVisibility(View.GONE);
                vDownload.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onItemClick(int position) {
        if (mList == null) {
            return;
        }
        // The position comes from either the grid or the fixed indices in mvwSuccess, both relying
        // on the order built in mDataListener.
        Data.FolderInfo itemData = mList.get(position);
        L.i(TAG(), itemData.getMainTitle());
        Bundle bundle = new Bundle();
        bundle.putString("id", itemData.getId());
        bundle.putInt("type", itemData.getType());
        bundle.putString("title", itemData.getMainTitle());
        LayerManagerImpl layerManager = getFragmentLayerManager();
        if (layerManager != null) {
            // Song folders open the list layer and all other folders the rank layer, both with the
            // same id, type and title keys.
            if (itemData.isSongFolder()) {
                layerManager.add(new QQMusicListLayer(), bundle);
            } else {
                layerManager.add(new QQMusicRankLayer(), bundle);
            }
        }
    }


    @NonNull
    public OnSingleClickListener mClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(@NonNull View view) {
            if (view.getId() == R.id.btn_sync) {
                qqMusicHomeModel.syncData();
            } else if(view.getId() == R.id.btn_download) {
                MToast.show(R.string.music_qq_download_des_2);
                // The toast is shown before the download starts so the user gets feedback even if
                // the download call takes time.
                QPlayController.downloadQQMusic(getContext());
            }
        }
    };

    public class QQInstallBroadcastReceiver extends BroadcastReceiver{
        private QQInstallBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            L.v(TAG(), "QQInstallBroadcastReceiver onReceive : " + intent.getAction());
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                // The scheme-specific part of a package broadcast is the package name, so only
                // changes to that one package rerun init(), which then shows the download panel or
                // the sync flow.
                if (intent.getData() != null && "com.tencent.qqmusic".equals(intent.getData().getSchemeSpecificPart())) {
                    L.d(TAG(), "QQ music has changed!");
                    init();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The EventBus and broadcast registrations made in onCreate are undone here; nulling the
        // receiver lets a later onCreate register a fresh one.
        qqMusicHomeModel.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mQQInstallBroadcastReceiver != null) {
            MainApplication.getInstance().unregisterReceiver(mQQInstallBroadcastReceiver);
            mQQInstallBroadcastReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        adjuestAdapter();
    }

    /**
     * Posting to rl_root runs the calculation after the pending layout pass, so getWidth()
     * reflects the current size rather than a stale or zero value.
     */
    public final void adjuestAdapter(){
        rl_root.post(new Runnable() {
            @Override
            public void run() {
                int width = rl_root.getWidth();
                int maxWidth = MusicPlayingManager.get().getMirrorContainWidth();
                // A width of 0 (not laid out yet) or the full container width is replaced by an
                // estimate: with the mini bar shown, the grid gets what is left after the bar,
                // taking 35% of the container but at most 300dp, minus 16dp.
                if(width == 0 || width == maxWidth) {
                    if(MusicPlayingManager.get().isShowMiniBar()) {
                        int tempwidth = (int) (maxWidth * 0.35);
                        if(tempwidth >=  ScreenUtils.dp2px(getContext(),300)){
                             tempwidth = maxWidth - ScreenUtils.dp2px(getContext(),300);
                        }else{
                            tempwidth = (int) (maxWidth - (maxWidth * 0.35));
                        }
                        // Example at 2 px per dp with a 2000 px container: 35% is 700 px, at least
                        // 600 px, so tempwidth is 2000-600=1400 and width 1400-32=1368.
                        width =  tempwidth - ScreenUtils.dp2px(getContext(),16);
                    }else{
                        width = MusicPlayingManager.get().getMirrorContainWidth();
                    }

                }
                int imgSize = ScreenUtils.dp2px(getContext(),128);
                int marginSize = ScreenUtils.dp2px(getContext(),10);
                int size = imgSize+marginSize;
                int recyclerViewPadding = ScreenUtils.dp2px(getContext(),20) ;
                // Each column needs a 128dp image plus 10dp gap, after 20dp of padding; continuing
                // the example, (1368-40)/276 gives 4 columns.
                int spanCount = (width-recyclerViewPadding) / size;
                // Centres the grid by splitting the leftover space: (1368-(256*4+3*20))/2 = 142 px
                // on each side.
                int margin =  (width -(imgSize*spanCount +(spanCount-1)*marginSize))/2;
                L.d(TAG(), "spanCount:" + spanCount + "   margin:" + margin + "   size:" + size+"   width:"+width);
                if(!(getContext() instanceof Activity)) {
                    ViewGroup.MarginLayoutParams lp = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                    lp.setMarginStart(margin);
                    lp.setMarginEnd(margin);
                    recyclerView.setLayoutParams(lp);
                    if (mItemDecoration != null) {
                        recyclerView.removeItemDecoration(mItemDecoration);
                        mItemDecoration = null;
                    }
                    // The decoration and layout manager must use the same span count so spacing
                    // matches the columns.
                    mItemDecoration = new QQMusicHomeModel.SpacesItemDecoration(spanCount, marginSize);
                    recyclerView.addItemDecoration(mItemDecoration);
                    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
                }else {
                    if(mItemDecoration != null){
                        recyclerView.removeItemDecoration(mItemDecoration);
                        mItemDecoration = null;
                    }
                    mItemDecoration = new QQMusicHomeModel.SpacesItemDecoration(3, marginSize);
                    recyclerView.addItemDecoration(mItemDecoration);
                    recyclerView.setLayoutManager(new GridLayoutManager(getContext(),3
                    ));
                }
            }
        });
    }

    /**
     * Uses album_id and album_name keys, unlike onItemClick's id, type and title, so the list
     * layer receives a different argument set from this path.
     */
    public void toListView(String albumName, String albumId) {
        Bundle bundle = new Bundle();
        bundle.putString("album_id", albumId);
        bundle.putString("album_name", albumName);
        LayerManagerImpl layerManager = getFragmentLayerManager();
        if (layerManager != null) {
            layerManager.add(new QQMusicListLayer(), bundle);
        }
    }

    @Override
    public List<String> getMvwWords() {
        // The phrases offered for voice recognition on this page; each is handled by a pattern in
        // mvwSuccess.
        return Arrays.asList("本地歌曲", "搜索音乐", "本地音乐", "我喜欢", "我的歌单", "排行榜", "推荐歌单", "退出音乐", "关闭音乐"
        );
    }

    @Override
    public String[] getBizTypes() {
        return new String[]{"qqmusic_home_page"};
    }

    @Override
    public String getStatFriendlyName() {
        return TAG();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean mvwSuccess(String mvwWords, IProcessInterceptor callback) {
        // Exit is tested before the general back pattern so that exiting also pauses playback
        // before going back.
        if (EXIT_MUSIC.matcher(mvwWords).matches()) {
            QQMusicApi.getInstance(getContext()).pause("ASR");
            // Both back actions are posted to the title view rather than run inline.
            vTitleView.post(() -> vTitleView.performBack());
            return true;
        } else if (ITxzController.BACK.matcher(mvwWords).matches()) {
            vTitleView.post(() -> vTitleView.performBack());
            return true;
        }
        if (LOCAL_MUSIC.matcher(mvwWords).matches()) {
            // These fixed positions assume the folder order built in mDataListener, with
            // favourites moved to index 1.
            onItemClick(0);
            return true;
        }

        if (MY_MUSIC_LIST.matcher(mvwWords).matches()) {
            onItemClick(4);
            return true;
        }

        if (RANK_LIST.matcher(mvwWords).matches()) {
            onItemClick(2);
            return true;
        }

        if (RECOMMEND_LIST.matcher(mvwWords).matches()) {
            onItemClick(3);
            return true;
        }

        // Search opens only while connected; otherwise a spoken prompt is given, and either way
        // the phrase counts as handled.
        if (SEARCH_MUSIC.matcher(mvwWords).matches()) {
            boolean isConnect = QQMusicApi.getInstance(getContext()).isConnected();
            if (isConnect) {
                vTitleView.post(() -> vTitleView.performAction());
            } else {
                TTSPresenter.getPresenter(getContext()).directionSpeak("未同步QQ音乐");
            }
            return true;
        }

        if (MY_MUSIC_MYLOVE.matcher(mvwWords).matches()) {
            onItemClick(1);
            return true;
        }

        // Phrases none of these patterns match fall through to the parent layer's handling.
        return super.mvwSuccess(mvwWords, callback);
    }
}
