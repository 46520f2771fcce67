/*
 * Shows one QQ Music song list, chosen by the id, type and title in the layer arguments, and plays
 * songs from it. QQMusicListModel fetches data and answers through the IQQMusicListView callbacks.
 * onGetItems appends results to mList, which the adapter shares by reference, and onGetError or
 * onNotLogin switch the empty view's content. String events on EventBus either redraw rows or, for
 * request id "201|1", reload from page zero. When offline, that reload is put off to onResume
 * through mNeedRefresh. A row click or the PLAY_ALL phrase asks the model to play, and onAudioPlay
 * then opens MusicPlayingLayer.
 */
package net.fennora.sytaren.music.ui.mirror.layer;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qqmusic.third.api.contract.Data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerStandardTitleView;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.MirrorLoadingUtils;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.constant.EventConstants;
import net.fennora.sytaren.music.model.QQMusicListModel;
import net.fennora.sytaren.music.qq.QQMusicApi;
import net.fennora.sytaren.music.ui.mirror.MusicChildLayer;
import net.fennora.sytaren.music.view.IQQMusicListView;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.speech.inter.IVoiceController;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.view.MirrorCommonEmptyView;
import net.fennora.sytaren.view.MirrorLoadingView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QQMusicListLayer extends MusicChildLayer implements IQQMusicListView, IVoiceController {

    /**
     * Matched whole against recognized text in mvwSuccess, so it must equal the single word
     * returned by getMvwWords for playAll to fire.
     */
    public static final Pattern PLAY_ALL = Pattern.compile("播放全部");

    public QQMusicListModel qqMusicListModel;
    public LayerStandardTitleView vTitleView;
    public MirrorLoadingView vLoadingView;
    public MirrorCommonEmptyView vEmptyView;
    public RecyclerView recyclerView;
    /**
     * Built over mList itself, so every add or clear on mList needs a notify call before the rows
     * match the data.
     */
    public QQMusicListModel.QQListAdapter mAdapter;
    /**
     * Never replaced, only cleared and appended, because the adapter holds this same list
     * instance.
     */
    @NonNull
    public final List<Data.Song> mList = new ArrayList<>();

    public String mRequestId;
    public int mType;
    /**
     * Cleared when a fetch returns no items or when error code 4 arrives.
     */
    public boolean mNeedMoreData = true;
    public int mPageIndex = 0;
    public boolean mNeedRefresh; // 需要进行刷新处理

    @NonNull
    @Override
    public String TAG() {
        return "QQMusicListLayer";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qq_music_list_mirror;
    }


    /**
     * Reads the request id, type and title, then starts the fetch for page zero. With no arguments
     * it returns early and leaves the views as onCreate set them. It touches vTitleView,
     * vLoadingView, vEmptyView, recyclerView and qqMusicListModel, so all of them must already be
     * assigned.
     */
    public final void initArguments() {
        Bundle bundle = getArguments();
        if (null == bundle) return;
        mRequestId = bundle.getString("id");
        mType = bundle.getInt("type");

        vTitleView.setTitle(bundle.getString("title"));
        if (NetUtils.isOpenNetWork(getContext())) {
            mPageIndex = 0;
            vLoadingView.setVisibility(View.VISIBLE);
            qqMusicListModel.requestData(mRequestId, mType, mPageIndex, 2);
        } else {
            // When offline, shows the no-network content and hides the list; the empty view's
            // click listener retries through this same method.
            vEmptyView.switchNoNetworkContent();
            recyclerView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onCreate(@NonNull View rootView) {
        super.onCreate(rootView);
        vTitleView = rootView.findViewById(R.id.title_view);
        recyclerView = rootView.findViewById(R.id.rv_qq_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new QQMusicListModel.QQListAdapter(getContext(), mList, this);
        recyclerView.setAdapter(mAdapter);

        vLoadingView = rootView.findViewById(R.id.loading_view);
        vEmptyView = rootView.findViewById(R.id.empty_view);
        // A retry clears the list and resets paging before re-running initArguments, so the reload
        // does not append to stale rows.
        vEmptyView.setClickListener(() -> {
            if (NetUtils.isOpenNetWork(getContext())) {
                vEmptyView.setVisibility(View.GONE);
                mPageIndex = 0;
                mList.clear();
                initArguments();
            } else {
                vEmptyView.switchNoNetworkContent();
            }
        });

        // Must be created before the initArguments call below, which calls requestData on it.
        qqMusicListModel = new QQMusicListModel(getContext(), this);

        // List and empty view both start hidden; only the loading view or a later callback reveals
        // content.
        recyclerView.setVisibility(View.GONE);
        vEmptyView.setVisible(View.GONE);
        initArguments();
        // Runs after initArguments, so mType already holds the argument value when the adapter's
        // rank flag is set for type 102.
        mAdapter.setRank(mType == 102);
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onThemeChanged(@NonNull Theme t) {
        vEmptyView.onThemeChanged(t);
        vLoadingView.onThemeChanged(t);
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String msg) {
        // A playback start only redraws rows, for example to move the playing highlight.
        if (mAdapter != null &&
                TextUtils.equals(EventConstants.MUSIC_START_PLAYING.VALUE, msg)) {
            mAdapter.notifyDataSetChanged();
        }
        // 刷新歌单列表界面
        else if ((TextUtils.equals(EventConstants.QQ_FAVOURITE_STATE_CHANGE.VALUE, msg) ||
                TextUtils.equals(EventConstants.QQ_ADD_FAVOURITE.VALUE, msg) ||
                TextUtils.equals(EventConstants.QQ_REMOVE_FAVOURITE.VALUE, msg)) &&
                TextUtils.equals(mRequestId, "201|1")) {
            // The flag is set first so that, when offline, the reload waits for onResume. With a
            // network it is cleared at once and the list reloads from page zero.
            mNeedRefresh = true;
            if (NetUtils.isOpenNetWork(getContext())) {
                mNeedRefresh = false;
                mList.clear();
                mAdapter.notifyDataSetChanged();
                mPageIndex = 0;
                qqMusicListModel.requestData(mRequestId, mType, mPageIndex, 2);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        qqMusicListModel.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void moreSetting(View view) {

    }

    /**
     * A null or empty page stops further paging but keeps existing rows. The play_no_data content
     * appears only when mList has no rows at all. Example: a page of 20 songs followed by an empty
     * page leaves 20 rows visible and mNeedMoreData false.
     */
    @Override
    public void onGetItems(List<Data.Song> items) {
        vLoadingView.setVisibility(View.GONE);
        if (items == null || items.isEmpty()) {
            L.w(TAG(), "items is null");
            mNeedMoreData = false;
        } else {
            mList.addAll(items);
        }
        if (mList.isEmpty()) {
            vEmptyView.setContent(R.string.play_no_data, 3);
            recyclerView.setVisibility(View.GONE);
        } else {
            vEmptyView.setVisible(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNotLogin() {
        vLoadingView.setVisibility(View.GONE);
        vEmptyView.setContent(R.string.qq_music_not_login, 3);
    }

    /**
     * Code 4 only clears mNeedMoreData and keeps the list as it is. Code 7 goes through
     * onNotLogin. 201 and 202 show the no-network content, and 203 shows the auth-failure text.
     * Any other code just hides the loading view.
     */
    @Override
    public void onGetError(int errorCode) {
        vLoadingView.setVisibility(View.GONE);
        if (errorCode == 4) {
            mNeedMoreData = false;
        } else if (errorCode == 7) {
            onNotLogin();
        } else if (errorCode == 201
                || errorCode == 202) {
            vEmptyView.switchNoNetworkContent();
            recyclerView.setVisibility(View.GONE);
        } else  if (errorCode == 203) {
            vEmptyView.setContent(R.string.qq_music_auth_failed, 3);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayError() {
        MirrorLoadingUtils.dismiss();
    }

    /**
     * Dismisses the spinner that onClickItem showed, then opens the playing layer at the played
     * index with request code 1, which onLayerResult checks.
     */
    @Override
    public void onAudioPlay(int index) {
        MirrorLoadingUtils.dismiss();
        Bundle bundle = new Bundle();
        bundle.putInt("position", index);
        LayerManager.get().startForResult(new MusicPlayingLayer(), bundle, 1);
    }

    /**
     * Stores the index in the adapter before playing, so the highlighted row and moveToPosition
     * follow it. sourceType is 1 under an Activity and 2 otherwise. The spinner appears only if
     * checkCanPlay passes; onAudioPlay or onPlayError dismisses it.
     */
    @Override
    public void onClickItem(int index) {
        if (NetUtils.isOpenNetWork(getContext())) {
            int sourceType = (getContext() instanceof Activity) ? 1 : 2;
            L.d(TAG(), "onClickItem = " + index);
            mAdapter.setPosition(index);
            if (QQMusicApi.getInstance(getContext()).checkCanPlay("BTN_CLICK", sourceType)) {
                MirrorLoadingUtils.show(getContext());
                qqMusicListModel.playSong("BTN_CLICK", mList, index, 2);
            }
        } else {
            MToast.show(getContext(), R.string.stander_network_avoid);
        }
    }


    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onSongChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        moveToPosition();
    }

    /**
     * Runs a favourite reload that was flagged while offline; otherwise it only redraws. Either
     * way it then scrolls to the adapter's stored position.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mNeedRefresh && NetUtils.isOpenNetWork(getContext())) {
            mNeedRefresh = false;
            mList.clear();
            mPageIndex = 0;
            qqMusicListModel.requestData(mRequestId, mType, mPageIndex, 2);
        } else {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
        moveToPosition();
    }

    /**
     * Assumes mAdapter exists whenever recyclerView does, which onCreate ensures by assigning
     * both.
     */
    public final void moveToPosition() {
        if (recyclerView != null) {
            int pos = mAdapter.getPosition();
            recyclerView.smoothScrollToPosition(pos);
        }
    }

    @Override
    public List<String> getMvwWords() {
        return Arrays.asList("播放全部");
    }

    @Override
    public boolean mvwSuccess(String text, IProcessInterceptor interceptor) {
        if (PLAY_ALL.matcher(text).matches()) {
            playAll();
            return true;
        }
        return false;
    }

    /**
     * Playing all means starting at row 0, behind the same network and checkCanPlay gates as a
     * tap.
     */
    @Override
    public void playAll() {
        onClickItem(0);
    }

    @Override
    public String getStatFriendlyName(){
        return TAG();

    }

    @Override
    public String[] getBizTypes() {
        return new String[]{
                "qqmusic_list"
        };
    }
    /**
     * Only logs, and only when the playing layer opened by onAudioPlay (request code 1) returns
     * result code 2 with a non-null bundle; the list is not reloaded.
     */
    @Override
    public void onLayerResult(int requestCode, int resultCode, @Nullable Bundle bundle) {
        super.onLayerResult(requestCode, resultCode, bundle);
        if (null == bundle) return;
        if (requestCode == 1 && resultCode == 2) {
            L.i(TAG(), "qq music playing list changed");
        }
    }
}
