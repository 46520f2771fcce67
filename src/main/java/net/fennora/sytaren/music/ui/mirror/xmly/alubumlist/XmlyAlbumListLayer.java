/*
 * Shows the tracks of one album, read from the layer arguments, and loads them 20 at a time
 * through MusicSource.getTracks in the current sort order. Pages go into mInfoList, which is the
 * same list object the AlbumListLayerAdapter draws. The title bar holds a sort toggle, stored per
 * album id in SpMusicUtil, and a subscribe toggle. Its back button returns the position and
 * subscription state with result code 1001, and voice words reach the sort toggle through asrSort.
 * The layer registers with EventBus in initListener and unregisters in onDestroy; the
 * MUSIC_START_PLAYING event redraws rows so the playing highlight moves.
 */
package net.fennora.sytaren.music.ui.mirror.xmly.alubumlist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerStandardTitleView;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.MirrorLoadingUtils;
import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.constant.EventConstants;
import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.data.source.MusicSource;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.ui.mirror.MusicChildLayer;
import net.fennora.sytaren.music.utils.MusicUtils;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.OrientationManager;
import net.fennora.sytaren.view.BaseListRefreshView;
import net.fennora.sytaren.view.MirrorCommonEmptyView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XmlyAlbumListLayer extends MusicChildLayer {
    /**
     * Each pattern matches the full phrase from getMvwWords or its first group alone, since the
     * second group is optional.
     */
    public static final Pattern SORT_ASC = Pattern.compile("(正序)(排列)?");
    public static final Pattern SORT_DESC = Pattern.compile("(倒序)(排列)?");
    public SmartRefreshLayout refreshLayout;
    public LayerStandardTitleView vTitleView;
    public RecyclerView recyclerView;
    public BaseListRefreshView headerRefreshView, footerRefreshView;
    public AlbumListLayerAdapter mAlbumListAdapter;
    public MirrorCommonEmptyView mEmptyView;
    /**
     * Taken from the arguments and returned unchanged in the back result, so the caller can find
     * its row.
     */
    public int position;
    @NonNull
    public List<AudioInfo> mInfoList = new ArrayList<>();
    public boolean mIsSubscribe = false;
    public boolean mBrought;

    @Nullable
    public String mId = null;
    @Nullable
    public String mTitle = "";
    /**
     * 0 asks for the first page; load more sets it to the current list size.
     */
    public int mOffset = 0;
    /**
     * Either "asc" or "desc", sent to getTracks; initData replaces the default with the stored
     * value for the album.
     */
    @Nullable
    public String mSort = "asc";
    @Nullable
    public AudioAlbum mAlbum;


    public
    @Nullable
    AudioAlbum getmAlbum() {
        return mAlbum;
    }

    @NonNull
    @Override
    public String TAG() {
        return "XmlyAlbumListLayer";
    }

    @Override
    public int getLayoutId() {
        if (OrientationManager.get().isLand(getContext())) {
            return R.layout.layer_xmly_album_list_x;
        } else {
            return R.layout.layer_xmly_album_list_y;
        }
    }

    @Override
    public String[] getBizTypes() {
        return new String[]{"ximalaya_list"};
    }

    @Override
    public String getStatFriendlyName() {
        return TAG();
    }

    @Override
    public void onCreate(@NonNull View rootView) {
        super.onCreate(rootView);
        mEmptyView = rootView.findViewById(R.id.empty_view);
        mEmptyView.initContent(R.string.xmly_no_collect,
                3, ThemeManager.get().getTheme(getContext()));
        // Retry runs initData again with the same arguments.
        mEmptyView.setClickListener(() -> initData(getArguments()));
        vTitleView = rootView.findViewById(R.id.title_view);
        vTitleView.startTitleMarquee();
        headerRefreshView = rootView.findViewById(R.id.header_refresh_view);
        footerRefreshView = rootView.findViewById(R.id.footer_refresh_view);
        refreshLayout = rootView.findViewById(R.id.layer_xmly_album_list_refresh);
        // Load more stays off until a page has arrived; getList turns it on for a non-empty page.
        refreshLayout.setEnableLoadMore(false);
        initData(getArguments());
        recyclerView = rootView.findViewById(R.id.layer_xmly_album_list_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAlbumListAdapter = new AlbumListLayerAdapter(mAlbum, mInfoList, getContext());
        mAlbumListAdapter.setBrought(mBrought);
        recyclerView.setAdapter(mAlbumListAdapter);
        initListener();
    }

    /**
     * Reads album, mBrought and position from the bundle, sets the title icons and sort order,
     * then starts the first load. A null bundle keeps the earlier album fields, so a reload
     * happens only if mId was set before.
     */
    public void initData(Bundle bundle) {
        if (bundle != null) {
            mAlbum = (AudioAlbum) bundle.getSerializable("album");
            mBrought = bundle.getBoolean("brought");
            position = bundle.getInt("position");
            // With no album there is nothing to load, so only the empty view is shown.
            if (mAlbum == null) {
                mEmptyView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                return;
            } else {
                refreshLayout.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
            }
            mId = mAlbum.getId();
            mTitle = mAlbum.getName();
            mIsSubscribe = mAlbum.is_subscribe();
            if (mIsSubscribe) {
                vTitleView.setAction2Drawable(R.drawable.theme_ivi_music_title_ic_subscribed);
            } else {
                vTitleView.setAction2Drawable(R.drawable.theme_ivi_music_title_ic_subscribe);

            }
            // The sort order is remembered per album
            if (mAlbum.getIs_finished() == 2) {
                // A stored value wins; the default applies only on first open, asc when
                // is_finished is 2 and desc otherwise. For id "42" the key is "42ALBUM_LIST_MODE".
                mSort = SpMusicUtil.getString(getContext(), mId + "ALBUM_LIST_MODE", "asc");
            } else {
                mSort = SpMusicUtil.getString(getContext(), mId + "ALBUM_LIST_MODE", "desc");
            }
            // Writing the value back means a stored order exists from the first open onward.
            SpMusicUtil.put(getContext(), mId + "ALBUM_LIST_MODE", mSort);
            if ("asc".equals(mSort)) {
                vTitleView.setActionDrawable(R.drawable.theme_ivi_music_title_ic_positive);
            } else {
                vTitleView.setActionDrawable(R.drawable.theme_ivi_music_title_ic_negative);
            }
        }
        if (TextUtils.isEmpty(mId)) {
            return;
        }
        vTitleView.setTitle(mTitle);
        // The loading overlay is shown here and dismissed by stopLoading in both getList
        // callbacks.
        if (NetUtils.isOpenNetWork(getContext())) {
            mEmptyView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            MirrorLoadingUtils.show(getContext());
            getList(mOffset);
        } else {
            mEmptyView.switchNoNetworkContent();
            refreshLayout.setVisibility(View.GONE);
        }

    }


    @Override
    public boolean mvwSuccess(String text, IProcessInterceptor processInterceptor) {
        if (SORT_ASC.matcher(text).matches()) {
            vTitleView.post(() -> asrSort("asc"));
            return true;
        } else if (SORT_DESC.matcher(text).matches()) {
            vTitleView.post(() -> asrSort("desc"));
            return true;
        }
        return false;
    }

    @Override
    public List<String> getMvwWords() {
        return Arrays.asList("正序排列", "倒序排列");
    }

    private void initListener() {
        EventBus.getDefault().register(this);
        // Refresh resets the offset to 0, so onSuccess replaces the list rather than appending to
        // it.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            if (!MusicUtils.checkNetwork(getContext(), true)) {
                this.refreshLayout.finishRefresh();
                return;
            }
            mOffset = 0;
            getList(mOffset);
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            if (!MusicUtils.checkNetwork(getContext(), true)) {
                this.refreshLayout.finishLoadMore();
                return;
            }
            // The next page starts after the rows already held; with 40 loaded the request is
            // offset 40, limit 20.
            mOffset = mInfoList.size();
            getList(mOffset);
        });
        vTitleView.setOnTitleBackClickListener(() -> {
            // The subscription change is written into mAlbum before leaving, and the position and
            // is_sub are returned to the caller with code 1001.
            if (mAlbum != null) {
                mAlbum.setIs_subscribe(mIsSubscribe);
            }
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putBoolean("is_sub", mIsSubscribe);
            setResult(1001, bundle);
            LayerManager.get().pressMirrorBack();
        });
        vTitleView.setOnTitleActionClickListener(view -> {
            // The network check comes first, so the icon and stored order never change without a
            // reload.
            if (!MusicUtils.checkNetwork(getContext(), true)) {
                return;
            }
            if ("asc".equals(mSort)) {
                mSort = "desc";
                vTitleView.setActionDrawable(R.drawable.theme_ivi_music_title_ic_negative);
            } else {
                mSort = "asc";
                vTitleView.setActionDrawable(R.drawable.theme_ivi_music_title_ic_positive);
            }
            if (mAlbum != null) {
                SpMusicUtil.put(getContext(), mId + "ALBUM_LIST_MODE", mSort);
            }
            // Reloading from offset 0 clears the list, so the new order replaces the old rows.
            mOffset = 0;
            getList(mOffset);
        });
        vTitleView.setOnTitleAction2ClickListener(view -> {
            // The current flag picks the request; the flag changes only in the success callback.
            if (mIsSubscribe) {
                cancelSubscribe(mId);
            } else {
                addSubscribe(mId);
            }
        });
    }

    /**
     * Finishes only the animation that is running, so an idle refresh layout is left alone.
     */
    private void stopLoading() {
        MirrorLoadingUtils.dismiss();
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
        if (refreshLayout.getState() == RefreshState.Loading) {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * On success sets the flag and passes it through updateSubscribeByClick; on failure puts back
     * the unsubscribed icon.
     */
    public final void addSubscribe(String id) {
        MusicSource.get().addSubscribe(id).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

            }

            @Override
            public void onSuccess(String result) {
                mIsSubscribe = true;
                MToast.show("订阅成功");
                updateSubscribeByClick(mIsSubscribe);
            }

            @Override
            public void onError(Throwable e) {
                vTitleView.setAction2Drawable(R.drawable.theme_ivi_music_title_ic_subscribe);
                MToast.show("订阅失败");
            }
        });
    }

    /**
     * Mirror of addSubscribe: on success clears the flag; on failure puts back the subscribed
     * icon.
     */
    public final void cancelSubscribe(String id) {
        MusicSource.get().cancelSubscribe(id).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

            }

            @Override
            public void onSuccess(String result) {
                mIsSubscribe = false;
                MToast.show("取消订阅成功");
                updateSubscribeByClick(mIsSubscribe);
            }

            @Override
            public void onError(Throwable e) {
                MToast.show("取消订阅失败");
                vTitleView.setAction2Drawable(R.drawable.theme_ivi_music_title_ic_subscribed);

            }
        });
    }

    /**
     * Requests 20 tracks from offset in the order mSort. Offset 0 replaces the list and any other
     * offset appends. For example, offset 20 returning no tracks keeps the 20 rows and turns load
     * more off.
     */
    public final void getList(final int offset) {
        MusicSource.get().getTracks(mId, offset, 20, mSort)
                .subscribe(new SingleObserver<List<AudioInfo>>() {
                    @Override
                    public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull List<AudioInfo> audioInfos) {
                        if (offset == 0) {
                            mInfoList.clear();
                        }
                        stopLoading();
                        mInfoList.addAll(audioInfos);
                        if (audioInfos.size() == 0) {
                            refreshLayout.setEnableLoadMore(false);
                        } else {
                            refreshLayout.setEnableLoadMore(true);
                        }
                        // The empty view depends on the whole list, not on the last page, so an
                        // empty later page keeps the existing rows.
                        if (mInfoList.isEmpty()) {
                            mEmptyView.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        } else {
                            mEmptyView.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                        }
                        mAlbumListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        stopLoading();
                        // Rows already loaded stay visible after a failed page; the no-network
                        // view appears only when the list is empty.
                        if (mInfoList.isEmpty()) {
                            mEmptyView.switchNoNetworkContent();
                            refreshLayout.setVisibility(View.GONE);
                        }
                        mAlbumListAdapter.notifyDataSetChanged();
                    }
                });
    }


    /**
     * Acts only when the sort action is visible and the order differs. It then performs the action
     * click, so a voice request takes the same path as a tap: network check, store, reload from 0.
     */
    public void asrSort(String type) {
        if (vTitleView.getActionVisibility() == View.VISIBLE && !mSort.equals(type)) {
            vTitleView.performAction();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        // Redraws rows so the navy highlight follows the track that started.
        if (EventConstants.MUSIC_START_PLAYING.VALUE.equals(event)) {
            if (mAlbumListAdapter != null) {
                mAlbumListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mAlbumListAdapter.notifyDataSetChanged();
        if (mAlbumListAdapter != null) {
            mAlbumListAdapter.notifyDataSetChanged();
        }
        // Takes the subscription state from the player's album when it has the same id as this
        // album, so a change made elsewhere shows here.
        MusicPlaying playing = MusicPlayingManager.get().getMusicPlaying();
        if (playing != null && playing.getPlayingAudioAlbum() != null && mAlbum != null) {
            if (TextUtils.equals(playing.getPlayingAudioAlbum().getId(), mAlbum.getId())) {
                updateSubscribe(playing.getPlayingAudioAlbum().is_subscribe());
            }
        }
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        headerRefreshView.onThemeChanged(theme);
        footerRefreshView.onThemeChanged(theme);
        mAlbumListAdapter.notifyDataSetChanged();
    }

    public void updateSubscribe(boolean isSub) {
        // Applies only when the player has an album; it sets the flag, the player's album, mAlbum
        // and the icon.
        if (MusicPlayingManager.get().getMusicPlaying() != null) {
            AudioAlbum lastAlbum = MusicPlayingManager.get().getMusicPlaying().getPlayingAudioAlbum();
            AudioAlbum album = MusicPlayingManager.get().getMusicPlaying().getPlayingAudioAlbum();
            if (album != null && TextUtils.equals(album.getId(), lastAlbum.getId())) {
                mIsSubscribe = isSub;
                album.setIs_subscribe(mIsSubscribe);
                if (mAlbum != null) {
                    mAlbum.setIs_subscribe(mIsSubscribe);
                }
                vTitleView.setAction2Drawable(this.mIsSubscribe ? R.drawable.theme_ivi_music_title_ic_subscribed : R.drawable.theme_ivi_music_title_ic_subscribe);
            }
        }
    }

    /**
     * Called after a successful request; the state reaches the player's album only when its id
     * equals this album's id.
     */
    public void updateSubscribeByClick(boolean isSub) {
        mIsSubscribe = isSub;
        if (mAlbum != null) {
            mAlbum.setIs_subscribe(mIsSubscribe);
        }
        vTitleView.setAction2Drawable(this.mIsSubscribe ? R.drawable.theme_ivi_music_title_ic_subscribed : R.drawable.theme_ivi_music_title_ic_subscribe);
        if (MusicPlayingManager.get().getMusicPlaying() != null) {
            AudioAlbum album = MusicPlayingManager.get().getMusicPlaying().getPlayingAudioAlbum();
            if (album != null && mAlbum != null && TextUtils.equals(album.getId(), mAlbum.getId())) {
                album.setIs_subscribe(mIsSubscribe);
            }
        }
    }

}
