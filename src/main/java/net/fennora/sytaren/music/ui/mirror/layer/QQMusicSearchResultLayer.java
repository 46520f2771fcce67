/*
 * Runs a music-search screen that sends a typed or voice-supplied query to QQMusicSearchModel,
 * shows the returned songs page by page in a RecyclerView and starts playback when a row is
 * picked. onCreate wires the views, reads the bundle arguments and either shows songs passed in
 * from voice, starts a search for a given keyword or just opens the keyboard. The model answers
 * through the IQQMusicSearchView callbacks (onGetItems, onNetworkError, onAudioPlay, onPlayError),
 * which switch between the loading, empty and list views. mList, mSearchText and mNeedMoreData are
 * the state shared by the first search, the retry button, scroll paging and the BacKMirrorTools
 * input callbacks. On LHU or phone contexts the system keyboard is used, and otherwise input goes
 * through BacKMirrorTools.registSoftInput.
 */
package net.fennora.sytaren.music.ui.mirror.layer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.tencent.qqmusic.third.api.contract.Data;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerInputTitleView;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.MirrorLoadingUtils;
import net.fennora.sytaren.common.base.mirror.OnTitleBackClickListener;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.constant.EventConstants;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.model.QQMusicSearchModel;
import net.fennora.sytaren.music.ui.mirror.MusicChildLayer;
import net.fennora.sytaren.music.utils.RecyclerViewUtils;
import net.fennora.sytaren.music.view.IQQMusicSearchView;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.BacKMirrorTools;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.GsonUtils;
import net.fennora.sytaren.utils.KeyboardStatus;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.ScreenBrightnessUtils;
import net.fennora.sytaren.view.MirrorCommonEmptyView;
import net.fennora.sytaren.view.MirrorLoadingView;
import net.fennora.sytaren.view.NumberKeyboardView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class QQMusicSearchResultLayer extends MusicChildLayer implements IQQMusicSearchView {

    /**
     * Song rows handed to the adapter at creation; they are cleared before each new query and
     * appended to per page, and each change is followed by notifyDataSetChanged.
     */
    public final List<Data.Song> mList = new ArrayList<>();
    public QQMusicSearchModel.QQSearchAdapter mAdapter;
    /**
     * Paging flag: onGetItems sets it false once a page comes back empty, which stops both the
     * scroll listener and onLoadMore from asking for more.
     */
    public boolean mNeedMoreData = true;

    public MirrorLoadingView vLoadingView;
    public MirrorCommonEmptyView vEmptyView;
    public RecyclerView vList;
    public View vSearchContainer;

    public QQMusicSearchModel qqMusicSearchModel;
    public EditText vSearchText;
    public LayerInputTitleView vTitleView;
    /**
     * Can be null, because bundle.getString returns null when "key_words" is absent; the checks
     * that read it use TextUtils.isEmpty, which accepts null.
     */
    @Nullable
    public String mSearchText = "";
    public TextView tvInputTips;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qq_music_search_result;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        tvInputTips = view.findViewById(R.id.tv_input_tips);
        vTitleView = view.findViewById(R.id.title_view);
        vTitleView.setOnTitleBackClickListener(new OnTitleBackClickListener() {
            @Override
            public void onBackClick() {
                hideInput(vTitleView);
                LayerManager.get().pressMirrorBack();
            }
        });

        vTitleView.setOnSearchClickListener(mView -> {
            BacKMirrorTools.Companion.stopSafeDriveOverlay();
            clickSearch(vSearchText);
        });
        vTitleView.getEditText().setHint(getContext().getString(R.string.search_text));
        vSearchText = vTitleView.getEditText();
        vSearchContainer = view.findViewById(R.id.cl_search_container);
        vLoadingView = view.findViewById(R.id.loading_view);
        vEmptyView = view.findViewById(R.id.empty_view);
        // Retry from the empty view: does nothing while the network is off or there is no query,
        // otherwise it clears the old rows and reruns the first page of the current query.
        vEmptyView.setClickListener(() -> {
            if (!NetUtils.isOpenNetWork(getContext())) return;
            if (!TextUtils.isEmpty(mSearchText)) {
                vEmptyView.setVisibility(View.GONE);
                mList.clear();
                mAdapter.setSearchKey(mSearchText);
                qqMusicSearchModel.doSearch(mSearchText, true, 2);
                vLoadingView.setVisibility(View.VISIBLE);
                tvInputTips.setVisibility(View.GONE);
                onResume();
            }
        });

        vList = view.findViewById(R.id.rv_qq_list);
        vList.setLayoutManager(new LinearLayoutManager(getContext()));
        BacKMirrorTools.Companion.addOnCloseInputWhenScrolled((vList));
        mAdapter = new QQMusicSearchModel.QQSearchAdapter(getContext(), mList, this);
        vList.setAdapter(mAdapter);
        qqMusicSearchModel = new QQMusicSearchModel(getContext(), this);

        // Three start-up cases: voice results passed as JSON are shown directly, a keyword alone
        // starts a search, and with neither the keyboard is opened once the view is laid out.
        boolean fromVoice = false;
        final Bundle bundle = getArguments();
        if (null != bundle) {
            mSearchText = bundle.getString("key_words");
            fromVoice = bundle.getBoolean("fromVoice");
            String listStr = bundle.getString("list");
            // The "list" argument is only parsed when fromVoice is set, and a parse failure is
            // logged so the screen still opens, showing the empty view.
            if (fromVoice && !TextUtils.isEmpty(listStr)) {
                try {
                    final List<Data.Song> list = GsonUtils.fromJson(listStr, new TypeToken<List<Data.Song>>() {
                    }.getType());
                    if (null != list) {
                        mList.clear();
                        mList.addAll(list);
                        // Playback of the voice result starts at once from index 0, with autoplay
                        // off and the source tagged "ASR".
                        qqMusicSearchModel.playSong("ASR", list, 0, false, 2);
                    }
                } catch (Exception e) {
                    L.e(TAG(), e);
                }
            }
        }
        if (fromVoice) {
            if (mList.isEmpty()) {
                vSearchText.setText(mSearchText);
                vEmptyView.setContent(R.string.search_no_data, 3);
            } else {
                vSearchText.setText(mSearchText);
                vList.setVisibility(View.VISIBLE);
            }
        } else if (!TextUtils.isEmpty(mSearchText)) {
            vSearchText.setText(mSearchText);
            vTitleView.setSearchEnabled(true);
            // Places the cursor after the preset keyword; this runs after setText so the length
            // matches the text already in the field.
            initSelectPosition(view);
            mAdapter.setSearchKey(mSearchText);
            // The true flag marks a fresh query; the paging calls below pass false to fetch the
            // next page of the same query.
            qqMusicSearchModel.doSearch(mSearchText, true, 2);
            vLoadingView.setVisibility(View.VISIBLE);
            tvInputTips.setVisibility(View.GONE);
        } else {
            view.post(this::showEcSoftInput);
        }
        // Reaching the list's scroll threshold fetches the next page, but only while a query
        // exists and the last page was not empty.
        RecyclerViewUtils.onScrollState(vList, () -> {
            if (TextUtils.isEmpty(mSearchText)) return;
            if (mNeedMoreData) {
                mAdapter.setSearchKey(mSearchText);
                qqMusicSearchModel.doSearch(mSearchText, false, 2);
            }
        });
        // The isRegistered guard keeps a second onCreate from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (!isPhoneLayer()) {
            NumberKeyboardView.hideEditTextKeyboard(vSearchText);
        }
        vSearchText.setOnTouchListener(onTouchListener);

        vSearchText.requestFocus();
        vSearchText.setActivated(true);
        lhuShowSystemSoftInput();
    }

    @SuppressLint("ClickableViewAccessibility")
    public View.OnTouchListener onTouchListener = (v, event) -> {
        if (MotionEvent.ACTION_UP == event.getAction()) {
            vTitleView.postDelayed(() -> clickWhetherShowSoftInput(), 10);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            BacKMirrorTools.Companion.hidePopSelect(vSearchText);
        }
        return false;
    };

    /**
     * Always opens the soft input, and shows the typing hint only while the field is empty and the
     * car does not support its own input.
     */
    public final void clickWhetherShowSoftInput() {
        showEcSoftInput();
        if (TextUtils.isEmpty(vSearchText.getText().toString())) {
            setKeyboardInputHintVisible(!PXCService.getInstance(getContext()).getPXCForCar().supportCarInput());
        }
    }

    public final void initSelectPosition(@NonNull View view) {
        try {
            view.post(() -> vSearchText.setSelection(mSearchText.length()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing on LHU or phone layers; when the car supports its own input the hint is forced
     * hidden whatever show says.
     */
    private void setKeyboardInputHintVisible(boolean show) {
        if (Config.isLHU() || isPhoneLayer()) return;
        L.d(TAG(), "setKeyboardInputHintVisible() visible:" + show);
        if (PXCService.getInstance(getContext()).getPXCForCar().supportCarInput()) {
            tvInputTips.setVisibility(View.GONE);
            return;
        }
        tvInputTips.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Posted so the request runs after the view is attached and can take focus; showSoftInput is
     * ignored for a view that is not yet focused.
     */
    public final void showInput(View view) {
        if (view == null) return;
        view.post(() -> {
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        });
    }

    /**
     * HIDE_NOT_ALWAYS leaves open a keyboard that the user opened explicitly, and the isActive
     * check skips the call when no input method is attached.
     */
    public final void hideInput(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        L.d(TAG(), "imm.isActive()  ==  " + imm.isActive());
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * When a song starts, every row is redrawn so the playing one is marked; the list scrolls to
     * it only for "qplay" tracks, whose current position indexes this list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final String eventType) {

        if (null != mAdapter && TextUtils.equals(EventConstants.MUSIC_START_PLAYING.VALUE, eventType)) {
            mAdapter.notifyDataSetChanged();
            MusicPlaying musicPlaying = MusicPlayingManager.get().getMusicPlaying();
            if (null != musicPlaying && "qplay".equals(musicPlaying.getCurrentMusicType())) {
                vList.smoothScrollToPosition(musicPlaying.getCurrentPosition());
            }
        }
    }

    /**
     * Each search page ends here and the list area is shown first. A null list only sends the
     * no-result notice and returns, leaving mNeedMoreData and the rows as they were.
     */
    @Override
    public void onGetItems(List<Data.Song> list) {
        tvInputTips.setVisibility(View.GONE);
        vLoadingView.setVisibility(View.GONE);
        vSearchContainer.setVisibility(View.VISIBLE);
        vEmptyView.setVisibility(View.GONE);
        vList.setVisibility(View.VISIBLE);
        if (list == null) {
            BacKMirrorTools.Companion.sendNoResultToCover();
            return;
        }

        ArrayList<Pair<String, String>> coverList = new ArrayList<>();
        BacKMirrorTools.Companion.sendListToCover(coverList);
        for (int i=0;i<list.size();i++){
            Data.Song song = list.get(i);
            coverList.add(new Pair<>(song.getTitle(),song.getSinger().getTitle()));
        }
        BacKMirrorTools.Companion.sendListToCover(coverList);
        // An empty page ends paging. If the list is also still empty the query found nothing, so
        // the empty view says so; otherwise earlier pages stay visible.
        mNeedMoreData = !list.isEmpty();
        if (list.isEmpty()) {
            mAdapter.notifyDataSetChanged();
            if (mList.isEmpty()) {
                vEmptyView.setContent(R.string.search_no_data, 3);
            }
        } else {
            // mList is only empty here on the first page of a new query, so the view is returned
            // to the top before rows are added.
            if (mList.isEmpty()) vList.scrollToPosition(0);
            mList.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNetworkError() {
        vLoadingView.setVisibility(View.GONE);
        tvInputTips.setVisibility(View.GONE);
        vSearchContainer.setVisibility(View.VISIBLE);
        vList.setVisibility(View.GONE);
        vEmptyView.switchNoNetworkContent();
    }

    /**
     * The item index is passed straight to playSong over the whole of mList, so it must be an
     * index into mList; the loading dialog stays until onAudioPlay or onPlayError dismisses it.
     */
    @Override
    public void onClickItem(int position) {
        if (mList.isEmpty()) return;
        if (!NetUtils.isOpenNetWork(getContext())) {
            MToast.show(getContext(), R.string.stander_network_avoid);
            return;
        }
        BacKMirrorTools.Companion.stopSafeDriveOverlay();
        qqMusicSearchModel.playSong("BTN_CLICK", mList, position, true, 2);
        MirrorLoadingUtils.show(getContext());
    }

    @Override
    public void onClickHistoryItem(int position) {

    }

    /**
     * Playback has started: the loading dialog closes and a MusicPlayingLayer is pushed with the
     * played index under "position".
     */
    @Override
    public void onAudioPlay(int index) {
        MirrorLoadingUtils.dismiss();
        Bundle bundle = new Bundle();
        bundle.putInt("position", index);
        LayerManager.get().add(new MusicPlayingLayer(), bundle);
    }

    @Override
    public void onClearHistory() {

    }

    /**
     * Releases the model, removes the EventBus subscription made in onCreate and unregisters the
     * mirror soft input.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != qqMusicSearchModel) {
            qqMusicSearchModel.onDestroy();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        BacKMirrorTools.Companion.unRegitSoftInput();
    }

    @Override
    public void onPlayError() {
        MirrorLoadingUtils.dismiss();
    }

    @Override
    public String[] getBizTypes() {
        return new String[0];
    }

    @Override
    public String getStatFriendlyName() {
        return TAG();
    }

    @Override
    public boolean mvwSuccess(String content, IProcessInterceptor interceptor) {
        return false;
    }

    @Override
    public void onSongChanged() {
        if (null != mAdapter) mAdapter.notifyDataSetChanged();
    }


    /**
     * Pausing also hides the keyboard so it does not remain over whatever layer comes next.
     */
    @Override
    public void onPause() {
        super.onPause();
        BacKMirrorTools.Companion.stopSafeDriveOverlay();
        KeyboardStatus.hideKeyboard(vSearchText);
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        // Only Ford builds get the themed background image; every build recolors the child views,
        // the rows and the hint text.
        if (Config.isFord()) {
            getView().setBackground(theme.drawable(getContext(), R.drawable.theme_ivi_layer_img_search_default));
        }
        vEmptyView.onThemeChanged(theme);
        vLoadingView.onThemeChanged(theme);
        if (null != mAdapter) mAdapter.notifyDataSetChanged();
        tvInputTips.setTextColor(theme.color(R.color.c_t12));
    }

    /**
     * Shared entry point for the search button, the IME search action and the mirror keyboard's
     * done key. A blank or whitespace-only query only shows a toast. Otherwise the old rows are
     * cleared before the request, so onGetItems treats the reply as a first page and scrolls to
     * the top, and the trimmed query is saved to history.
     */
    public final void clickSearch(EditText search) {
        mSearchText = search.getText().toString().trim();
        if (mSearchText.length() <= 0) {
            MToast.show(getContext(), R.string.please_input_search_content);
            return;
        }
        mList.clear();
        mAdapter.notifyDataSetChanged();
        mAdapter.setSearchKey(mSearchText);
        vLoadingView.setVisibility(View.VISIBLE);
        qqMusicSearchModel.doSearch(mSearchText, true, 2);
        tvInputTips.setVisibility(View.GONE);
        QQMusicSearchModel.saveHistoryData(getContext(), mSearchText);
        setKeyboardInputHintVisible(false);
        if (Config.isLHU() || isPhoneLayer()) {
            hideInput(vTitleView);
        }
        onResume();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The keyboard only reopens on resume if the field was activated in onCreate. After a 250 ms
     * delay it is skipped during true mirroring, and shown only when a search result layer is on
     * top of the QQMusicFragmentLayer's inner layer stack.
     */
    @Override
    public void onResumeAttach() {
        super.onResumeAttach();
        if (null != vSearchText && vSearchText.isActivated()) {
            vSearchText.requestFocus();

            CBThreadPoolExecutor.runOnMainThread(() -> {
                if(MediaProjectService.getInstance().isTrueMirror()){
                    L.e(TAG(), "skip when true mirror");
                    return;
                }
                Layer topLayer = LayerManager.get().getTop();
                if (topLayer instanceof QQMusicFragmentLayer) {
                    LayerManagerImpl layerManagerImpl = topLayer.getFragmentLayerManager();
                    if (layerManagerImpl == null) return;
                    Layer searchLayer = layerManagerImpl.getTop();
                    if (searchLayer instanceof QQMusicSearchResultLayer) {
                        showEcSoftInput();
                    }
                }
            }, 250);
        }
    }

    @NonNull
    @Override
    public String TAG() {
        return "QQMusicResultLayer";
    }

    /**
     * With the screen off or locked and no car input, only a warning toast is shown and the input
     * is still registered. Each callback maps to this layer: done runs clickSearch, item clicks
     * run onClickItem and load-more fetches the next page.
     */
    public final void showEcSoftInput() {
        if (ScreenBrightnessUtils.isScreenOffOrLocked() && !PXCService.getInstance(getContext()).getPXCForCar().supportCarInput()) {
            MToast.show(getContext(), R.string.not_support_operation_unlock_screen);
        }
        BacKMirrorTools.Companion.registSoftInput(vSearchText, new BacKMirrorTools.EditFinishCallBack() {
            @Override
            public void onEditDown() {
                clickSearch(vSearchText);
            }

            @NotNull
            @Override
            public Void onItemClick(int index) {
                onClickItem(index);
                return null;
            }

            @NotNull
            @Override
            public Void onLoadMore() {
                if (mNeedMoreData) {
                    qqMusicSearchModel.doSearch(mSearchText, false, 2);
                    vLoadingView.setVisibility(View.VISIBLE);
                    tvInputTips.setVisibility(View.GONE);
                }
                return null;
            }

            // Clearing the text hides the result container and shows the typing hint when the car
            // has no input of its own; non-empty text changes nothing here.
            @Override
            public void onTextChanged(@org.jetbrains.annotations.Nullable String text) {
                if (text == null || text.length() <= 0) {
                    vSearchContainer.setVisibility(View.GONE);
                    if (!PXCService.getInstance(getContext()).getPXCForCar().supportCarInput()) {
                        setKeyboardInputHintVisible(true);
                    }
                }
            }

            // The hint follows the shade state only when the car lacks its own input; otherwise it
            // is always hidden.
            @Override
            public void setShadeState(boolean show) {
                if (PXCService.getInstance(getContext()).getPXCForCar().supportCarInput()) {
                    setKeyboardInputHintVisible(false);
                } else {
                    setKeyboardInputHintVisible(show);
                }
            }

            @Override
            public boolean getShadeState() {
                return false;
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        BacKMirrorTools.Companion.stopSafeDriveOverlay();
    }

    /**
     * A layer hosted by a BaseActivity counts as the phone layer, which uses the system keyboard
     * rather than the mirror input.
     */
    public final boolean isPhoneLayer() {
        return getContext() instanceof BaseActivity;
    }

    /**
     * LHU 或手机端使用系统软键盘，点击软键盘的搜索键触发搜索
     */
    public final void lhuShowSystemSoftInput() {
        // The search IME action runs clickSearch and always consumes the event, but hides the
        // keyboard only when the field has text, so an empty search keeps it open next to the
        // toast.
        if (Config.isLHU() || isPhoneLayer()) {
            vSearchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            vSearchText.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    clickSearch(vSearchText);
                    if (!TextUtils.isEmpty(vSearchText.getText())) {
                        hideInput(vSearchText);
                    }
                    return true;
                }
                return false;
            });
            if (TextUtils.isEmpty(vSearchText.getText())) {
                showInput(vSearchText);
            }
        }
    }

}
