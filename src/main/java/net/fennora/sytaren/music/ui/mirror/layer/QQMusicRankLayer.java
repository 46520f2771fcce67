/*
 * Shows the folders of one QQ Music category in a grid, using the id, type and title from the
 * layer arguments, and opens a QQMusicListLayer for a tapped folder. QQMusicRankModel delivers
 * folders one at a time to onGetFolderInfo, which appends them to mList, shared by reference with
 * the adapter. onLoadFinish then registers shortened folder titles with the speech engine under a
 * domain picked by mType. mvwSuccess maps a spoken or parsed name back to a list index through
 * regTxzWordsArray. adJuestLand rebuilds the grid's span count and margins on resume and when
 * split mirror starts or stops.
 */
package net.fennora.sytaren.music.ui.mirror.layer;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.trinea.android.common.util.StringUtils;

import com.google.gson.JsonObject;
import com.tencent.qqmusic.third.api.contract.Data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.common.base.mirror.LayerStandardTitleView;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.model.QQMusicHomeModel;
import net.fennora.sytaren.music.model.QQMusicRankModel;
import net.fennora.sytaren.music.ui.mirror.MusicChildLayer;
import net.fennora.sytaren.music.view.IQQMusicRankView;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.inter.ITxzController;
import net.fennora.sytaren.speech.presenter.MVWPresenter;
import net.fennora.sytaren.speech.txz.TxzProcessInterceptor;
import net.fennora.sytaren.speech.txz.TxzShowingObject;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.OrientationManager;
import net.fennora.sytaren.utils.ScreenUtils;
import net.fennora.sytaren.view.MirrorCommonEmptyView;
import net.fennora.sytaren.view.MirrorLoadingView;

public class QQMusicRankLayer extends MusicChildLayer implements IQQMusicRankView {

    public LayerStandardTitleView vTitleView;
    public MirrorLoadingView vLoadingView;
    public RecyclerView recyclerView;
    public QQMusicRankModel.QQRankAdapter mAdapter;
    public QQMusicRankModel qqMusicRankModel;
    public String mId;
    public int mType;
    @NonNull
    public final List<Data.FolderInfo> mList = new ArrayList<>();
    public MirrorCommonEmptyView vEmptyView;
    /**
     * Built in the same order as mList when regDomianAndName assigns it, so an index found here
     * addresses mList; it is null until the first onLoadFinish.
     */
    public String[] regTxzWordsArray;
    @Nullable
    public RecyclerView.ItemDecoration mItemDecoration;
    /**
     * Holds the GridLayoutManager that adJuestLand installs, which is a LinearLayoutManager
     * subclass. It stays null until that posted runnable runs, and while null playByIndex ignores
     * voice picks.
     */
    public LinearLayoutManager linearLayoutManager;
    public RelativeLayout rl_root;


    @NonNull
    @Override
    public String TAG() {
        return "QQMusicRankLayer";
    }

    /**
     * Picks the landscape layout whenever the context is not an Activity; adJuestLand uses the
     * same test to choose its grid sizing.
     */
    @Override
    public int getLayoutId() {
        if (!(getContext() instanceof Activity)) {
            return R.layout.fragment_qq_music_rank_mirror_land;
        }
        return R.layout.fragment_qq_music_rank_mirror;
    }


    @Override
    public void onCreate(@NonNull View rootView) {
        super.onCreate(rootView);
        vTitleView = rootView.findViewById(R.id.title_view);
        recyclerView = rootView.findViewById(R.id.rv_qq_list);
        rl_root = rootView.findViewById(R.id.rl_root_music);
        // No layout manager is set here; adJuestLand installs one once the root has been laid out.
        mAdapter = new QQMusicRankModel.QQRankAdapter(getContext(), mList, this);
        recyclerView.setAdapter(mAdapter);
        vLoadingView = rootView.findViewById(R.id.loading_view);
        vEmptyView = rootView.findViewById(R.id.empty_view);
        // A retry empties the list and notifies before re-requesting, so folders delivered again
        // are not appended after the old rows.
        vEmptyView.setClickListener(() -> {
            if (NetUtils.isOpenNetWork(getContext())) {
                vEmptyView.setVisible(View.GONE);
                mList.clear();
                mAdapter.notifyDataSetChanged();
                qqMusicRankModel.requestData(mId, mType, 2);
                vLoadingView.setVisibility(View.VISIBLE);
            } else {
                vEmptyView.switchNoNetworkContent();
            }
        });
        // Arguments are read before the first request; without a bundle, a null id and type 0 go
        // to the model.
        Bundle bundle = getArguments();
        if (null != bundle) {
            mId = bundle.getString("id");
            mType = bundle.getInt("type");
            vTitleView.setTitle(bundle.getString("title"));
        }

        qqMusicRankModel = new QQMusicRankModel(getContext(), this);
        if (NetUtils.isOpenNetWork(getContext())) {
            mList.clear();
            qqMusicRankModel.requestData(mId, mType, 2);
            vLoadingView.setVisibility(View.VISIBLE);
        } else {
            vEmptyView.switchNoNetworkContent();
            recyclerView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onSplitMirrorStart() {
        super.onSplitMirrorStart();
        adJuestLand();
    }

    @Override
    public void onSplitMirrorStop() {
        super.onSplitMirrorStop();
        adJuestLand();
    }

    @Override
    public void onThemeChanged(@NonNull Theme t) {
        vEmptyView.onThemeChanged(t);
        vLoadingView.onThemeChanged(t);
        if (null != recyclerView.getAdapter()) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Each call adds at most one folder, and the one with id "201|1" is left out of both the list
     * and the insert notification. If only that folder has arrived, mList is empty and onEmpty
     * shows play_no_data. Example: folders A, "201|1" and B give rows A at 0 and B at 1, each
     * announced at the new last index.
     */
    @Override
    public void onGetFolderInfo(Data.FolderInfo info) {
        vLoadingView.setVisibility(View.GONE);
        //用户喜欢外层不展示
        if (!info.getId().equals("201|1")) {
            mList.add(info);
        }
        if (mList.isEmpty()) {
            onEmpty();
        } else {
            vEmptyView.setVisible(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (null != mAdapter && !info.getId().equals("201|1")) {
            mAdapter.notifyItemInserted(mList.size() - 1);
        }
    }


    /**
     * The same three domain strings that regDomianAndName chooses from for mType 1, 2 and 3.
     */
    @Override
    public String[] getBizTypes() {
        return new String[]{
                "qqmusic_my_playlist",
                "qqmusic_ranking",
                "qqmusic_recommend",
        };
    }

    @Override
    public void onEmpty() {
        L.w(TAG(), "data is null");
        vEmptyView.setContent(R.string.play_no_data, 3);
        recyclerView.setVisibility(View.GONE);
        vLoadingView.setVisibility(View.GONE);
    }

    /**
     * 201 and 202 show the no-network content, 7 the not-logged-in text and 203 the auth-failure
     * text, and each hides the list. Any other code only hides the loading view.
     */
    @Override
    public void onApiError(int error) {
        vLoadingView.setVisibility(View.GONE);
        if (error == 201
                || error == 202) {
            vEmptyView.switchNoNetworkContent();
            recyclerView.setVisibility(View.GONE);
        } else if (error == 7) {
            vEmptyView.setContent(R.string.qq_music_not_login, 3);
            recyclerView.setVisibility(View.GONE);
        } else if (error == 203) {
            vEmptyView.setContent(R.string.qq_music_auth_failed, 3);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        adJuestLand();
    }

    /**
     * Passes the folder's title, id and type under the keys that QQMusicListLayer.initArguments
     * reads. Nothing opens when no fragment layer manager is available.
     */
    @Override
    public void onClickItem(Data.FolderInfo info) {
        Bundle bundle = new Bundle();
        bundle.putString("title", info.getMainTitle());
        bundle.putString("id", info.getId());
        bundle.putInt("type", info.getType());
        LayerManagerImpl layerManager = getFragmentLayerManager();
        if (layerManager != null) {
            layerManager.add(new QQMusicListLayer(), bundle);
        }
    }

    @Override
    public List<String> getMvwWords() {
        // Null before the first onLoadFinish has built the name array.
        if (null == regTxzWordsArray) {
            return null;
        }
        return Arrays.asList(regTxzWordsArray);
    }

    @Override
    public boolean mvwSuccess(String text, IProcessInterceptor interceptor) {
        L.e(TAG(), "text == " + text);
        if (ITxzController.BACK.matcher(text).matches()) {
            // Posted so the back action runs from the title view's message queue, not inside the
            // speech callback.
            vTitleView.post(() -> vTitleView.performBack());
            return true;
        }
        // For a TXZ interceptor the raw text is never matched against names. Once a name field
        // exists it returns true even if playByIndex finds no folder. Without that field, or when
        // parsing throws, the superclass handles the text.
        if (interceptor instanceof TxzProcessInterceptor) {
            TxzShowingObject object = ((TxzProcessInterceptor) interceptor).getObject();
            try {
                if (object.getObject() != null) {
                    JsonObject jsonObject = object.getObject();
                    if (jsonObject.has("name")) {
                        int index = getIndex(jsonObject.get("name").getAsString());
                        playByIndex(index);
                        return true;
                    }
                }
            } catch (Exception e) {
                L.e(TAG(), "exception = " + e);
            }
            return super.mvwSuccess(text, interceptor);
        }
        // For other interceptors, the raw recognized text must exactly equal one of the registered
        // short names.
        int index = getIndex(text);
        if (index != -1) {
            playByIndex(index);
            return true;
        }
        return false;
    }

    /**
     * Case-sensitive exact comparison against the shortened names, returning the first match or
     * -1. A full title longer than 8 characters never matches, because only its first 5 characters
     * are stored.
     */
    public final int getIndex(String text) {
        if (null == regTxzWordsArray) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < regTxzWordsArray.length; i++) {
            String name = regTxzWordsArray[i];
            if (TextUtils.equals(text, name)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Acts only in landscape, and only for an index between the first and last visible grid
     * positions. Example: with positions 0 to 5 visible, index 4 opens that folder and index 7
     * does nothing.
     */
    public final void playByIndex(int index) {
        if (index < 0) return;
        //唤醒内容变化 只能有竖屏变为横屏时，才进行控制
        if (OrientationManager.get().isLand(getContext()) && null != linearLayoutManager) {
            int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
            int lastIte = linearLayoutManager.findLastVisibleItemPosition();
            if (index >= firstItem && index <= lastIte) {
                onClickItem(mList.get(index));
            }
        }
    }

    /**
     * Each title goes through StringUtils.screenSign. Results longer than 8 characters are cut to
     * their first 5, and shorter ones stay whole: an 11-character name keeps 5 characters, a
     * 7-character one keeps 7. Null input gives an empty array.
     */
    public final String[] listToArray(List<Data.FolderInfo> regList) {
        String[] array;
        if (null == regList) {
            array = new String[0];
        } else {
            array = new String[regList.size()];
            for (int i = 0; i < regList.size(); i++) {
                String name = StringUtils.screenSign(regList.get(i).getMainTitle());
                if (name.length() > 8) {
                    array[i] = name.substring(0, 5);
                } else {
                    array[i] = name;
                }
            }
        }
        return array;
    }

    /**
     * mType 1, 2 and 3 select the three domains, and any other type keeps the empty starting
     * value. regTxzWordsArray is assigned in the same call, so the registered names and the lookup
     * array are identical.
     */
    public final void regDomianAndName() {
        String domian = "";
        if (mType == 1) {
            domian = "qqmusic_my_playlist";
        }
        if (mType == 2) {
            domian = "qqmusic_ranking";
        }
        if (mType == 3) {
            domian = "qqmusic_recommend";
        }
        L.e(TAG(), "domain === " + domian);
        EngineManager.getSettings().regListName(domian, regTxzWordsArray = listToArray(mList));
    }

    /**
     * Registration waits for the model's finish signal so the names cover every folder delivered,
     * and the page domain is updated after it.
     */
    @Override
    public void onLoadFinish() {
        regDomianAndName();
        MVWPresenter.getInstance().updatePageDomain();
    }


    @Override
    public boolean onBackPressed() {
        return false;
    }


    @Override
    public String getStatFriendlyName() {
        return TAG();

    }

    /**
     * Posted to rl_root so the width is read after layout. A width of 0 or equal to the container
     * width is recomputed: with the mini bar shown, it becomes the container minus 35% (capped at
     * 300dp) minus 16dp. The span count fits 128dp cells plus 10dp gaps into that width minus
     * 20dp, and the leftover space becomes equal side margins. Example at density 1 with width
     * 1000: spanCount is 980 / 138 = 7, and margin is (1000 - 896 - 60) / 2 = 22.
     */
    public final void adJuestLand() {
        rl_root.post(new Runnable() {
            @Override
            public void run() {
                int width = rl_root.getWidth();
                int mirrorContainWidth = MusicPlayingManager.get().getMirrorContainWidth();
                if (width == 0 || width == mirrorContainWidth) {
                    //list在左边，miniplayer在右边
                    if (MusicPlayingManager.get().isShowMiniBar()) {
                        //miniplayer占35%
                        double miniPlayerWidth = mirrorContainWidth * 0.35;
                        if (miniPlayerWidth >= ScreenUtils.dp2px(getContext(), 300)) {
                            miniPlayerWidth = ScreenUtils.dp2px(getContext(), 300);
                        }
                        width = (int) (mirrorContainWidth - miniPlayerWidth) - ScreenUtils.dp2px(getContext(), 16);
                    } else {
                        width = MusicPlayingManager.get().getMirrorContainWidth();
                    }

                }
                int item_width = ScreenUtils.dp2px(getContext(), 128);
                int spcae_width = ScreenUtils.dp2px(getContext(), 10);

                int size = item_width + spcae_width;
                int spanCount = (width - ScreenUtils.dp2px(getContext(), 20)) / size;
                // 剩余宽度平分到左右两侧
                int margin = (width - item_width * spanCount - spcae_width * (spanCount - 1)) / 2;
                L.d(TAG(), "spanCount:" + spanCount + "   margin:" + margin + "   size:" + size + "   width:" + width);
                // Only non-Activity hosts get the computed grid and margins; an Activity host
                // always gets 3 columns.
                if (!(getContext() instanceof Activity)) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                    layoutParams.setMarginStart(margin);
                    layoutParams.setMarginEnd(margin);
                    recyclerView.setLayoutParams(layoutParams);
                    // The old decoration is removed first, so repeated calls from onResume and
                    // split-mirror changes do not stack spacing.
                    if (mItemDecoration != null) {
                        recyclerView.removeItemDecoration(mItemDecoration);
                        mItemDecoration = null;
                    }
                    mItemDecoration = new QQMusicHomeModel.SpacesItemDecoration(spanCount, spcae_width);
                    recyclerView.addItemDecoration(mItemDecoration);
                    // Assigning linearLayoutManager here is what lets playByIndex check the
                    // visible range.
                    recyclerView.setLayoutManager(linearLayoutManager = new GridLayoutManager(getContext(), spanCount));
                } else {
                    recyclerView.setLayoutManager(linearLayoutManager = new GridLayoutManager(getContext(), 3));
                }
            }
        });
    }

}
