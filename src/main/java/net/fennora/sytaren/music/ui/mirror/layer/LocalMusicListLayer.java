/*
 * Shows the tracks of one album as a list layer. onCreate registers for EventBus string events,
 * binds the views, reads the album and controller name from the arguments into a
 * MusicListPresenter, then builds the adapter and asks the presenter to load the tracks on a pool
 * thread. Results come back through the AudioInfoListener callbacks, which post their view work to
 * the main thread. Row taps and the "play all" voice command both go back to the presenter's
 * itemSelect with the adapter's current list. findView must run before initPresenter and intValue,
 * because intValue needs both the views and the album.
 */
package net.fennora.sytaren.music.ui.mirror.layer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Objects;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.mirror.LayerStandardTitleView;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.adapter.MirrorLocalAudioAdapter;
import net.fennora.sytaren.music.constant.EventConstants;
import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.presenter.MusicListPresenter;
import net.fennora.sytaren.music.ui.mirror.MusicChildLayer;
import net.fennora.sytaren.music.view.AudioInfoListener;
import net.fennora.sytaren.music.view.IListSelect;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.GsonUtils;
import net.fennora.sytaren.utils.SpUtil;
import net.fennora.sytaren.view.MirrorCommonEmptyView;
import net.fennora.sytaren.view.MirrorLoadingView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalMusicListLayer extends MusicChildLayer implements IListSelect, AudioInfoListener {

    public ListView mRefreshAudioInfoListView;
    public MusicListPresenter mPresenter;
    /**
     * Stays null when the layer has no arguments or no "audioalbum" entry; intValue then sets no
     * title, and the presenter is still given null.
     */
    @Nullable public AudioAlbum album;
    public MirrorLocalAudioAdapter mAudioInfoAdapter;
    public View footView;
    public LayerStandardTitleView vTitleView;
    public MirrorCommonEmptyView mEmptyView;
    public MirrorLoadingView vLoadingView;
    public ImageView vBg;
    /**
     * Passed to the presenter as is, even when null.
     */
    @Nullable public String mController;

    @NonNull
    @Override
    public String TAG() {
        return LocalMusicListLayer.class.getSimpleName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music_list_mirror_landscape;
    }

    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        // The check keeps a second onCreate on the same instance from registering it twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(view);
    }

    /**
     * When there are no arguments, album and mController keep their current values, but a
     * presenter is still created and initialised.
     */
    private void initPresenter() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            album = bundle.getParcelable("audioalbum");
            mController = bundle.getString("controllerName");
        }
        mPresenter = new MusicListPresenter();
        mPresenter.setController(mController);
        mPresenter.init(getContext(), this, album);
    }

    private void initView(@NonNull View view) {
        findView(view);
        initPresenter();
        intValue();
    }

    /**
     * Delivered on the main thread. Redraws the visible rows after a download completes or
     * playback starts; events that arrive before intValue has built the adapter are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        if (EventConstants.DOWNLOAD_COMPLETE.VALUE.equals(event)
                || EventConstants.MUSIC_START_PLAYING.VALUE.equals(event)) {
            if (mAudioInfoAdapter != null) {
                mAudioInfoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        // The list and loading views are used without null checks, so this relies on findView
        // having run in onCreate.
        mRefreshAudioInfoListView.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_music_item));
        if (mAudioInfoAdapter != null) {
            mAudioInfoAdapter.notifyDataSetChanged();
        }
        vLoadingView.onThemeChanged(theme);
    }

    private void findView(@NonNull View view) {
        vTitleView = view.findViewById(R.id.title_view);
        mEmptyView = view.findViewById(R.id.empty_view);
        mRefreshAudioInfoListView = view.findViewById(R.id.lv_list_audioinfo);
        vLoadingView = view.findViewById(R.id.loading_view);
        vBg = view.findViewById(R.id.iv_bg);
    }

    /**
     * For a "local" album the name is treated as a path and only the part after the last "/" is
     * shown: "/sdcard/Music/Rock" gives "Rock". A name with no "/" has lastIndexOf -1, so
     * substring(0) shows the whole name.
     */
    public final void intValue() {
        if (album != null && "local".equals(album.getSource())) {
            if (album.getName() != null) {
                vTitleView.setTitle(album.getName().substring(album.getName().lastIndexOf("/") + 1));
            }
        } else {
            if (album != null) {
                vTitleView.setTitle(album.getName());
            }
        }
        mAudioInfoAdapter = new MirrorLocalAudioAdapter(getContext());
        mAudioInfoAdapter.setAudioInfoListener(this);
        // The footer is attached before setAdapter and detached right after it. The list therefore
        // starts with no footer, while a footer was present when the adapter was set.
        addFooterView();
        mRefreshAudioInfoListView.setAdapter(mAudioInfoAdapter);
        removeFooterView();
        vLoadingView.setVisibility(View.VISIBLE);
        // The loading view stays visible until initMusicListSuccess or serverError hides it.
        CBThreadPoolExecutor.getThreadPoolExecutor().execute(() -> mPresenter.initListData(album));
    }

    @Override
    public void initMusicListSuccess(@Nullable List<AudioInfo> list) {

        // A null list hides the loading and empty views but leaves the adapter's current data
        // unchanged.
        CBThreadPoolExecutor.runOnMainThread(() -> {
            vLoadingView.setVisibility(View.GONE);
            mEmptyView.setVisible(View.GONE);
            if (list != null) {
                refreshData(list);
            }
        });

    }

    @Override
    public void loadMoreSuccess(@Nullable List<AudioInfo> list) {

    }

    @Override
    public void loadNomore() {

    }

    @Override
    public void refreshList(@NonNull List<AudioInfo> list, boolean isAllRefresh) {

    }

    @Override
    public void sortListSucess(@NonNull List<AudioInfo> list) {

    }

    @Override
    public void sortFailed() {

    }

    @Override
    public void serverError() {
        CBThreadPoolExecutor.runOnMainThread(() -> {
            // The empty message is shown only if nothing has been loaded yet. Rows already on
            // screen are kept after a failed load.
            if (mAudioInfoAdapter.getData() == null || mAudioInfoAdapter.getData().isEmpty()) {
                mEmptyView.setContent(R.string.local_no_data, 3);
            }
            vLoadingView.setVisibility(View.GONE);
        });
    }

    @Override
    public void moreSetting(View view) {


    }

    private void refreshData(@NonNull List<AudioInfo> list) {
        mAudioInfoAdapter.setData(list);
    }

    /**
     * This is a linear search using Objects.equals, so matching depends on AudioInfo.equals. It
     * returns the first matching index, or -1 for a null or empty list or when there is no match.
     */
    public final int isLastAudioInfoInList(List<AudioInfo> list, @Nullable AudioInfo lastAudioInfo) {
        if (list == null || list.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (Objects.equals(lastAudioInfo, list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void itemSelect(int position, AudioInfo audioInfo) {
        mPresenter.itemSelect(album, mAudioInfoAdapter.getData(), position);
    }

    /**
     * footView is inflated once and then reused. The count check covers any footer, so a second
     * footer is never added.
     */
    public final void addFooterView() {
        if (footView == null) {
            footView = View.inflate(getContext(), R.layout.music_list_view_footer, null);
        }
        if (mRefreshAudioInfoListView.getFooterViewsCount() == 0) {
            mRefreshAudioInfoListView.addFooterView(footView);
        }
    }

    public final void removeFooterView() {
        // The view is removed only when exactly one footer is attached.
        if (mRefreshAudioInfoListView.getFooterViewsCount() == 1) {
            mRefreshAudioInfoListView.removeFooterView(footView);
        }
    }

    @NonNull
    @Override
    public String getStatFriendlyName() {
        return TAG();
    }

    @Override
    public String[] getBizTypes() {
        return new String[]{"localmusic_home"};
    }

    @Override
    public boolean mvwSuccess(String result, IProcessInterceptor ip) {
        // Empty input is rejected here without trying the parent's patterns.
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        if (PATTERN_PLAY_ALL.matcher(result).matches()) {
            this.playAll();
            return true;
        }
        return super.mvwSuccess(result, ip);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAudioInfoAdapter != null) {
            mAudioInfoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the playing layer on top and passes the tapped position as its "position" argument.
     */
    @Override
    public void play(int position) {
        final Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        getLayerManager().add(new MusicPlayingLayer(), bundle);
    }

    @Override
    public void playAll() {
        // Reads the last-played track stored under the album's id and turns it from JSON into an
        // AudioInfo. With no album, or with nothing usable stored, audioInfo is null.
        AudioInfo audioInfo = album == null ? null
                : GsonUtils.fromJson(SpUtil.getString(getContext(), album.getId(), ""), AudioInfo.class);
        if (audioInfo != null) {
            List<AudioInfo> data = mAudioInfoAdapter.getData();
            int lastAudioInfoInList = isLastAudioInfoInList(data, audioInfo);
            // If the stored track is at index 4 of the adapter list, playback resumes at 4. If it
            // is not found, control falls through to index 0.
            if (lastAudioInfoInList != -1) {
                mPresenter.itemSelect(album, mAudioInfoAdapter.getData(), lastAudioInfoInList);
                return;
            }
        }
        mPresenter.itemSelect(album, mAudioInfoAdapter.getData(), 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // mPresenter is only created in onCreate, so this relies on onCreate having run.
        mPresenter.setPagination(null);
    }
}
