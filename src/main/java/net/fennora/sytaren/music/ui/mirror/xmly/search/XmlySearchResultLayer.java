/*
 * Runs the search-results screen of the mirrored music UI, which searches albums or tracks for one
 * keyword and shows the results in two lists toggled by a radio group. The static mChecked field
 * records the active tab (0 albums, 1 tracks), and nearly every handler branches on it. A search
 * starts in clickSearch, the tab listener or the empty-view retry: the tab's list is cleared, then
 * doSearchAlbums or doSearchTracks runs at offset 0. Each page is appended, the next offset is
 * stored, and title/description pairs go to the cover through BacKMirrorTools. Tapping a result
 * goes through onClickItem to playAlbum or playSong, which load the shared MusicPlaying and
 * usually open MusicPlayingLayer.
 */
package net.fennora.sytaren.music.ui.mirror.xmly.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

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
import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.R.ViewIds;
import net.fennora.sytaren.music.constant.EventConstants;
import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.data.source.MusicSource;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.ui.mirror.MusicChildLayer;
import net.fennora.sytaren.music.ui.mirror.layer.MusicPlayingLayer;
import net.fennora.sytaren.music.ui.mirror.xmly.main.XmlyMusicFragmentLayer;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.BacKMirrorTools;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.KeyboardStatus;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.OrientationManager;
import net.fennora.sytaren.utils.ScreenBrightnessUtils;
import net.fennora.sytaren.view.BaseListRefreshView;
import net.fennora.sytaren.view.MirrorCommonEmptyView;
import net.fennora.sytaren.view.MirrorLoadingView;
import net.fennora.sytaren.view.NumberKeyboardView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

/**
 * Implements both adapter callback interfaces, so one onClickItem serves album rows and track
 * rows; it picks the list to read by mChecked rather than by which adapter called.
 */
public class XmlySearchResultLayer extends MusicChildLayer implements XmlyAlbumSearchAdapter.AlbumSearchAdapterCallback,
                                                                      XmlyTrackSearchAdapter.AlbumSearchAdapterCallback {
    public LayerInputTitleView vTitleView;
    public RecyclerView vAlbumList;
    public RecyclerView vTrackList;
    public MirrorLoadingView vLoadingView;

    /**
     * Results accumulated across pages for the track tab; the same list object is handed to
     * mTrackAdapter, so the adapter reads it in place.
     */
    public final List<AudioInfo> mTrackList = new ArrayList<>();
    /**
     * Results accumulated across pages for the album tab, handed to mAlbumAdapter the same way.
     */
    public final List<AudioAlbum> mAlbumList = new ArrayList<>();
    public XmlyTrackSearchAdapter mTrackAdapter;
    public XmlyAlbumSearchAdapter mAlbumAdapter;

    public SmartRefreshLayout refreshLayout;
    /**
     * True while an album page requested from the refresh footer is in flight; an offset-0 search
     * resets it, and onError reads it to leave the current list in place instead of showing the
     * empty view.
     */
    public boolean mAlbumLoadMore = false;
    /**
     * Track counterpart of mAlbumLoadMore, set by the footer and reset by an offset-0 track
     * search.
     */
    public boolean mTrackLoadMore = false;
    /**
     * Cleared when an album page comes back empty and set again by any non-empty page; the footer
     * listener only requests another album page while it is true.
     */
    public boolean mAlbumMoreData = true;
    /**
     * Track counterpart of mAlbumMoreData.
     */
    public boolean mTrackMoreData = true;
    /**
     * Active tab, 0 for albums and 1 for tracks; being static, it is shared by every instance of
     * this layer.
     */
    public static int mChecked;
    /**
     * Can become null when the arguments bundle has no "key_words" entry, which is why the checks
     * use TextUtils.isEmpty instead of calling length().
     */
    @Nullable
    public String mSearchText = "";
    /**
     * Offset for the next track page: the request offset plus the offset count of the last track
     * received.
     */
    public int mTrackOffset = 0;
    /**
     * Offset for the next album page, always the number of albums accumulated so far.
     */
    public int mAlbumOffset = 0;

    public RadioGroup vGroup;
    public RadioButton vAlbum;
    public RadioButton vTrack;
    public BaseListRefreshView headerRefreshView;
    public BaseListRefreshView footerRefreshView;
    public MirrorCommonEmptyView vEmptyView;
    public EditText vSearchText;
    public View vSearchContainer;
    public TextView tvInputTips;
    /**
     * Taken from the "fromVoice" argument; it selects the track tab and makes the first non-empty
     * track result play at once, after which it is cleared.
     */
    public boolean mFromSpeech;

    /**
     * Trims the field's text, e.g. "  jazz " becomes "jazz", and an empty result only shows a
     * toast. The active tab's list is cleared before the offset-0 search so new results do not
     * append to old ones; the keyword is then saved to the search history and the input hint
     * hidden.
     */
    private void clickSearch(EditText searchText) {
        mSearchText = searchText.getText().toString().trim();
        if (mSearchText.length() > 0) {
            if (mChecked == 0) {
                mAlbumList.clear();
                mAlbumAdapter.notifyDataSetChanged();
                doSearchAlbums(mSearchText, 0);
            } else {
                mTrackList.clear();
                mTrackAdapter.notifyDataSetChanged();
                doSearchTracks(mSearchText, 0);
            }
            XmlySearchLayer.saveXmlyHistoryData(getContext(), mSearchText);
            setKeyboardInputHintVisible(false);
            // onResume here only delegates to the superclass.
            onResume();
            if(isPhoneLayer()){
                hideInput(vTitleView); //手机上点击键盘的搜索点击时候需要隐藏键盘
            }
        }else {
            MToast.show(R.string.please_input_search_content);
        }
    }

    /**
     * Opens the mirrored soft input; on an empty field it also asks for the typing hint, which
     * setKeyboardInputHintVisible still suppresses when car-side input is supported.
     */
    private void clickWhetherShowSoftInput(){
        showEcSoftInput();
        if(TextUtils.isEmpty(vSearchText.getText().toString())){
            setKeyboardInputHintVisible(!PXCService.getInstance(getContext()).getPXCForCar().supportCarInput());
        }
        if (ScreenBrightnessUtils.isScreenOffOrLocked()) {
            MToast.show(R.string.not_support_operation_unlock_screen);
        }
    }

    /**
     * Hides the system keyboard for v's window only when the input method manager reports itself
     * active; a null view is ignored.
     */
    private void hideInput(View v){
        if(v == null){
            return;
        }

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        L.d(TAG(), "imm.isActive()  ==  "  + imm.isActive());
        if(imm.isActive()){
            imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Posted to the view's queue so the keyboard request runs after pending work on that view,
     * such as layout, has finished.
     */
    private void showInput(View v) {
        if (v == null) {
            return;
        }
        v.post(() -> ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v, 0));
    }

    /**
     * Moves the cursor to the end of the restored keyword; any exception is printed and swallowed
     * so a failed selection cannot break view setup.
     */
    private void initSelectPosition(@NonNull View view) {
        try {
            if (!TextUtils.isEmpty(mSearchText)) {
                view.post(() -> vSearchText.setSelection(mSearchText.length()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A BaseActivity context means the layer is shown on the phone; any other context is treated
     * as the mirrored screen.
     */
    private boolean isPhoneLayer() {
        return getContext() instanceof BaseActivity;
    }

    /**
     * The requested state is overridden to hidden on the phone or when car input is supported;
     * e.g. visible=true on a phone still yields GONE.
     */
    private void setKeyboardInputHintVisible(boolean visible) {
        L.ps(TAG(), "setKeyboardInputHintVisible() visible:" + visible);
        boolean isProjection = PXCService.getInstance(getContext()).getPXCForCar().supportCarInput();
        visible = (isProjection || isPhoneLayer()) ? false : visible;
        tvInputTips.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Declares no business types, and mvwSuccess below declines every callback by returning false.
     */
    @Override public String[] getBizTypes() {
        return new String[0];
    }

    @Override
    public boolean mvwSuccess(String bizType, IProcessInterceptor callback) {
        return false;
    }

    /**
     * Picks the landscape or portrait layout from the orientation when the view is inflated.
     */
    @Override
    public int getLayoutId() {
        boolean isLand = OrientationManager.get().isLand(getContext());
        return isLand ? R.layout.fragment_xmly_music_search_result : R.layout.fragment_xmly_music_search_result_port;
    }

    @Override public String getStatFriendlyName() {
        return TAG();
    }

    /**
     * Closing the layer also stops the safe-drive overlay, as pause and item clicks do.
     */
    @Override public void finish() {
        super.finish();
        BacKMirrorTools.Companion.stopSafeDriveOverlay();
    }

    /**
     * Switching tabs first sends an empty list to the cover, then recolors both buttons and shows
     * only the chosen list. With a keyword present, that tab restarts from offset 0. onCreate
     * attaches this listener before calling setChecked, so a change of selection there starts the
     * first search.
     */
    @NonNull
    public RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener(){
              @Override
              public void onCheckedChanged(RadioGroup group, int checkedId) {
                  BacKMirrorTools.Companion.sendListToCover(new ArrayList<Pair<String, String>>());
                  Theme theme = ThemeManager.get().getTheme(getContext());
                  if (checkedId == ViewIds.rb_xmly_search_result_album) {
                      vAlbum.setTextColor(theme.color(R.color.c_music));
                      vTrack.setTextColor(theme.color(R.color.c_t12));
                      mChecked = 0;
                      vAlbumList.setVisibility(View.VISIBLE);
                      vTrackList.setVisibility(View.GONE);
                      if (!TextUtils.isEmpty(mSearchText)) {
                          mAlbumList.clear();
                          mAlbumAdapter.notifyDataSetChanged();
                          doSearchAlbums(mSearchText, 0);
                      }
                  } else {
                      vAlbum.setTextColor(theme.color(R.color.c_t12));
                      vTrack.setTextColor(theme.color(R.color.c_music));
                      mChecked = 1;
                      vAlbumList.setVisibility(View.GONE);
                      vTrackList.setVisibility(View.VISIBLE);
                      if (!TextUtils.isEmpty(mSearchText)) {
                          mTrackList.clear();
                          mTrackAdapter.notifyDataSetChanged();
                          doSearchTracks(mSearchText, 0);
                      }
                  }
              }
          };

    /**
     * Action value 1 is MotionEvent.ACTION_UP: a finger lift schedules the soft-input check, and a
     * press hides the selection popup. Returning false leaves the EditText's own touch handling
     * (cursor and focus) running.
     */
    @SuppressLint("ClickableViewAccessibility")
    public View.OnTouchListener onTouchListener = (View.OnTouchListener) (v, event) -> {
        if(1 == event.getAction()){
            vTitleView.post(() -> clickWhetherShowSoftInput());
        }else if(event.getAction() == MotionEvent.ACTION_DOWN) {
            BacKMirrorTools.Companion.hidePopSelect(vSearchText);
        }
        return false;
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(@NonNull View container) {
        super.onCreate(container);
        tvInputTips = container.findViewById(ViewIds.tv_input_tips);
        vTitleView = container.findViewById(ViewIds.title_view);
        // The search button stops the safe-drive overlay before searching the current field text.
        vTitleView.setOnSearchClickListener(v -> {
            BacKMirrorTools.Companion.stopSafeDriveOverlay();
            clickSearch(vSearchText);
        });
        vSearchText = vTitleView.getEditText();
        vTitleView.getEditText().setHint(getContext().getString(R.string.search_text));
        // On the phone the system keyboard is hidden before the mirror back action pops this
        // layer.
        vTitleView.setOnTitleBackClickListener(() -> {
            if(isPhoneLayer()){
                hideInput(vTitleView);
            }
            LayerManager.get().pressMirrorBack();
        });

        vLoadingView = container.findViewById(ViewIds.loading_view);

        refreshLayout = container.findViewById(ViewIds.layer_xmly_rec_refresh);
        // Both pull actions start disabled; load-more is enabled only after a non-empty page
        // arrives in doSearchAlbums or doSearchTracks.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        headerRefreshView = container.findViewById(ViewIds.header_refresh_view);
        footerRefreshView = container.findViewById(ViewIds.footer_refresh_view);
        vSearchContainer = container.findViewById(ViewIds.cl_search_container);
        vGroup = container.findViewById(ViewIds.rg_album_track);
        vAlbum = container.findViewById(ViewIds.rb_xmly_search_result_album);
        vTrack = container.findViewById(ViewIds.rb_xmly_search_result_track);
        vEmptyView = container.findViewById(ViewIds.empty_view);
        // Without a network the empty view shows the no-network content at once; otherwise it is
        // preloaded with the no-data content and kept hidden until a search returns nothing.
        if (!NetUtils.isOpenNetWork(getContext())) {
            vEmptyView.switchNoNetworkContent();
            vEmptyView.setVisible(View.VISIBLE);
        } else {
            vEmptyView.setContent(R.string.search_no_data, 3);
            vEmptyView.setVisible(View.GONE);
        }
        // Tapping the empty view rechecks the network, does nothing without a keyword, and
        // otherwise restarts the active tab from offset 0.
        vEmptyView.setClickListener(() -> {
            if (!NetUtils.isOpenNetWork(getContext())) {
                vEmptyView.setVisible(View.VISIBLE);
                vEmptyView.switchNoNetworkContent();
                return;
            }
            if (TextUtils.isEmpty(mSearchText)) {
                return;
            }
            if (mChecked == 0) {
                mAlbumList.clear();
                mAlbumAdapter.notifyDataSetChanged();
                doSearchAlbums(mSearchText, 0);
            } else {
                mTrackList.clear();
                mTrackAdapter.notifyDataSetChanged();
                doSearchTracks(mSearchText, 0);
            }
            onResume();
        });

        // The activated flag is what onResumeAttach checks before refocusing the field and
        // reopening the soft input.
        vSearchText.requestFocus();
        vSearchText.setActivated(true);
        vAlbumList = container.findViewById(ViewIds.rv_album_list);
        vTrackList = container.findViewById(ViewIds.rv_track_list);
        // Creates the adapters before any search can run; they are attached to their RecyclerViews
        // only when the first non-empty page arrives.
        initAdapter();

        // Caller-supplied keyword and voice flag; without arguments the empty default keyword is
        // kept.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mSearchText = arguments.getString("key_words");
            mFromSpeech = arguments.getBoolean("fromVoice");
        }

        // A passed keyword is shown with search enabled and the cursor at its end; with none, the
        // soft input opens after the container's pending work.
        if (!TextUtils.isEmpty(mSearchText)) {
            vSearchText.setText(mSearchText);
            vTitleView.setSearchEnabled(true);
            initSelectPosition(container);
        } else {
            container.post(() -> showEcSoftInput());
        }
        setLoadMore();

        // Registration is guarded so a repeated onCreate cannot register twice; onDestroy removes
        // it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Off the phone the system keyboard is suppressed for the field, leaving input to the
        // mirrored soft input.
        if(!(getContext() instanceof BaseActivity)){
            NumberKeyboardView.hideEditTextKeyboard(vSearchText);
        }

        // Listeners are attached before setChecked so the tab selection below runs through
        // checkedListener.
        vSearchText.setOnTouchListener(onTouchListener);
        vGroup.setOnCheckedChangeListener(checkedListener);
        // mChecked is also set directly because the listener fires only when the checked button
        // actually changes.
        if (mFromSpeech) {
            vTrack.setChecked(true);
            mChecked = 1;
        } else {
            vAlbum.setChecked(true);
            mChecked = 0;
        }
        vAlbumList.setVisibility(View.VISIBLE);
        vTrackList.setVisibility(View.GONE);
        vGroup.setVisibility(View.VISIBLE);

        // On the phone the system keyboard is requested for the search field.
        if (isPhoneLayer()) {
            showInput(vSearchText);
        }
    }

    /**
     * Registers this layer's field with the mirrored soft input. Done runs clickSearch, an item
     * pick is an index passed to onClickItem, and the shade state drives the typing hint. Text
     * changes show or hide the search container. Its load-more requests the next page at the
     * stored offset directly, without the network and more-data checks the refresh footer applies.
     */
    private void showEcSoftInput(){
        BacKMirrorTools.Companion.registSoftInput(vSearchText, new BacKMirrorTools.EditFinishCallBack() {
            @Override public void onEditDown() {
                clickSearch(vSearchText);
            }

            @NotNull @Override public Void onItemClick(int index) {
                onClickItem(index);
                return null;
            }

            @Override public boolean getShadeState() {
                return false;
            }

            @Override public void setShadeState(boolean need) {
                if (PXCService.getInstance(getContext()).getPXCForCar().supportCarInput()) {
                    setKeyboardInputHintVisible(false);
                } else {
                    setKeyboardInputHintVisible(need);
                }
            }

            @Override public void onTextChanged(@org.jetbrains.annotations.Nullable String text) {
                if(text != null && text.length() > 0){
                    vSearchContainer.setVisibility(View.VISIBLE);
                }else {
                    vSearchContainer.setVisibility(View.GONE);
                    if (!PXCService.getInstance(getContext()).getPXCForCar().supportCarInput()) {
                        tvInputTips.setVisibility(View.VISIBLE);
                    }
                }
            }

            @NotNull @Override public Void onLoadMore() {
                if (mChecked == 0) {
                    doSearchAlbums(mSearchText, mAlbumOffset);
                } else {
                    doSearchTracks(mSearchText, mTrackOffset);
                }
                return null;
            }
        });
    }

    /**
     * Gives both lists a vertical LinearLayoutManager and registers this layer as each adapter's
     * callback; scrolling either list closes the input.
     */
    public final void initAdapter() {
        vAlbumList.setLayoutManager(new LinearLayoutManager(getContext()));
        mAlbumAdapter = new XmlyAlbumSearchAdapter(getContext());
        mAlbumAdapter.setAdapterCallback(this);
        vTrackList.setLayoutManager(new LinearLayoutManager(getContext()));
        mTrackAdapter = new XmlyTrackSearchAdapter(getContext());
        mTrackAdapter.setAdapterCallback(this);
        BacKMirrorTools.Companion.addOnCloseInputWhenScrolled(vAlbumList);
        BacKMirrorTools.Companion.addOnCloseInputWhenScrolled(vTrackList);
    }

    /**
     * Footer load-more: with no keyword it just finishes, and with no network it finishes and
     * shows a toast. Otherwise it marks the active tab as loading more and requests the page at
     * that tab's stored offset, but only while the tab still reports more data.
     */
    public final void setLoadMore() {
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override public void onLoadMore(@NonNull RefreshLayout layout) {
                if (TextUtils.isEmpty(mSearchText)) {
                    layout.finishLoadMore();
                } else if (!NetUtils.isOpenNetWork(getContext())) {
                    layout.finishLoadMore();
                    MToast.show(R.string.stander_network_avoid);
                } else {
                    if (mChecked == 0) {
                        if (mAlbumMoreData) {
                            mAlbumLoadMore = true;
                            doSearchAlbums(mSearchText, mAlbumOffset);
                        }
                    } else {
                        if (mTrackMoreData) {
                            mTrackLoadMore = true;
                            doSearchTracks(mSearchText, mTrackOffset);
                        }
                    }
                }
            }
        });
    }

    /**
     * Receives every String posted on the default EventBus, on the main thread; only the
     * start-playing message matters, and it redraws the visible tab's list so playing indicators
     * update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String msg) {
        //更新播放图标
        if (TextUtils.equals(EventConstants.MUSIC_START_PLAYING.VALUE, msg)) {
            if (mChecked == 0 && mAlbumAdapter != null) {
                mAlbumAdapter.notifyDataSetChanged();
            }
            if (mChecked == 1 && mTrackAdapter != null) {
                mTrackAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Leaving the screen stops the overlay and hides the keyboard for the search field.
     */
    @Override public void onPause() {
        super.onPause();
        BacKMirrorTools.Companion.stopSafeDriveOverlay();
        KeyboardStatus.hideKeyboard(vSearchText);
    }

    /**
     * Undoes the EventBus registration from onCreate and releases the mirrored soft-input
     * registration.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        BacKMirrorTools.Companion.unRegitSoftInput();
    }

    /**
     * When the field is still activated it regains focus, and 250 ms later on the main thread the
     * mirrored soft input reopens. This happens only outside true mirroring and only if the top
     * layer is an XmlyMusicFragmentLayer whose inner top layer is an XmlySearchResultLayer.
     */
    @Override public void onResumeAttach() {
        super.onResumeAttach();
        if (vSearchText != null && vSearchText.isActivated()) {
            vSearchText.requestFocus();
            // 延迟后仍位于本页面且非真投屏时才弹出软键盘
            CBThreadPoolExecutor.runOnMainThread(() -> {
                if(!MediaProjectService.getInstance().isTrueMirror()) {
                    Layer top = LayerManager.get().getTop();
                    if (top instanceof XmlyMusicFragmentLayer) {
                        LayerManagerImpl layerManger = top.getFragmentLayerManager();
                        if (layerManger != null && (layerManger.getTop() instanceof XmlySearchResultLayer)) {
                            showEcSoftInput();
                        }
                    }
                }else {
                    L.e(TAG(), "skip when true mirror");
                }
            },250L);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Applies the theme to child views and redraws only the visible tab's list. The checked tab
     * gets the music color and the other the secondary color; tab icons sit left of the text in
     * landscape and above it in portrait. Under the Ford configuration the layer background also
     * changes.
     */
    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        if (Config.isFord()) {
            getView().setBackground(theme.drawable(getContext(), R.drawable.theme_ivi_layer_img_search_default));
        }
        vEmptyView.onThemeChanged(theme);
        vLoadingView.onThemeChanged(theme);
        headerRefreshView.onThemeChanged(theme);
        footerRefreshView.onThemeChanged(theme);
        if (mAlbumAdapter != null && mChecked == 0) {
            mAlbumAdapter.notifyDataSetChanged();
        }
        if (mTrackAdapter != null && mChecked == 1) {
            mTrackAdapter.notifyDataSetChanged();
        }

        if (vAlbum.isChecked()) {
            vAlbum.setTextColor(theme.color(R.color.c_music));
        } else {
            vAlbum.setTextColor(theme.color(R.color.c_t12));
        }

        if (vTrack.isChecked()) {
            vTrack.setTextColor(theme.color(R.color.c_music));
        } else {
            vTrack.setTextColor(theme.color(R.color.c_t12));
        }
        Drawable selectL = theme.drawable(getContext(), R.drawable.theme_ivi_music_tab_ic_album);

        Drawable selectR = theme.drawable(getContext(), R.drawable.theme_ivi_music_tab_ic_voice);

        if (OrientationManager.get().isLand(getContext())) {
            vAlbum.setCompoundDrawablesWithIntrinsicBounds(selectL, null, null, null);
            vTrack.setCompoundDrawablesWithIntrinsicBounds(selectR, null, null, null);
        } else {
            vAlbum.setCompoundDrawablesWithIntrinsicBounds(null, selectL, null, null);
            vTrack.setCompoundDrawablesWithIntrinsicBounds(null, selectR, null, null);
        }

        tvInputTips.setTextColor(theme.color(R.color.c_t12));

    }

    /**
     * Offset 0 marks a fresh search: the load-more flag is reset and the full-screen loading view
     * shown, while page loads keep the list visible. The Single's result arrives in the observer
     * below.
     */
    public final void doSearchAlbums(String keyWord, int offset) {
        setKeyboardInputHintVisible(false);
        if (offset == 0) {
            mAlbumLoadMore = false;
            vLoadingView.setVisibility(View.VISIBLE);
        }
        MusicSource.get().searchAlbums(keyWord, offset).subscribe(new SingleObserver<List<AudioAlbum>>(){
            @Override public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

            }

            // An empty or null page shows the no-data view only if nothing was loaded before;
            // either way, load-more is turned off and mAlbumMoreData cleared.
            @Override public void onSuccess(@Nullable List<AudioAlbum> datas) {
                stopLoading();
                vLoadingView.setVisibility(View.GONE);
                vSearchContainer.setVisibility(View.VISIBLE);
                if (datas == null || datas.isEmpty()) {
                    if (mAlbumList.isEmpty()) {
                        vEmptyView.setContent(R.string.search_no_data, 3);
                        vEmptyView.setVisible(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                        vTrackList.setVisibility(View.GONE);
                        vAlbumList.setVisibility(View.GONE);
                        BacKMirrorTools.Companion.sendNoResultToCover();
                    }
                    refreshLayout.setEnableLoadMore(false);
                    mAlbumMoreData = false;
                } else {
                    // A non-empty page re-enables load-more, appends to mAlbumList and sends only
                    // this page's name/description pairs to the cover. The next offset is the
                    // total count: e.g. a first page of 20 gives 20, and a second page of 15 gives
                    // 35.
                    refreshLayout.setEnableLoadMore(true);
                    mAlbumMoreData = true;
                    if (mAlbumList.isEmpty()) {
                        // An empty list here means this is the first page, so the view is returned
                        // to the top before filling.
                        vAlbumList.scrollToPosition(0);
                    }
                    vEmptyView.setVisibility(View.GONE);
                    vTrackList.setVisibility(View.GONE);
                    vAlbumList.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    vGroup.setVisibility(View.VISIBLE);
                    mAlbumList.addAll(datas);
                    List<Pair<String, String>> sendCoverList = new ArrayList<>();
                    for (int i = 0; i < datas.size(); i ++) {
                        AudioAlbum audioAlbum = datas.get(i);
                        sendCoverList.add(new Pair<String, String>(audioAlbum.getName(),
                                audioAlbum.getDescription()));
                    }
                    BacKMirrorTools.Companion.sendListToCover(sendCoverList);
                    mAlbumOffset = mAlbumList.size();
                    mAlbumAdapter.setSearchKey(keyWord);
                    mAlbumAdapter.setAlbumDatas(mAlbumList);
                    // The adapter is attached on the first non-empty page; later pages only notify
                    // it.
                    if (vAlbumList.getAdapter() == null) {
                        vAlbumList.setAdapter(mAlbumAdapter);
                    } else {
                        mAlbumAdapter.notifyDataSetChanged();
                    }
                }
            }

            // A failed first page replaces the list with the no-network content; a failed
            // load-more only ends the footer animation.
            @Override public void onError(Throwable e) {
                stopLoading();
                vLoadingView.setVisibility(View.GONE);
                vSearchContainer.setVisibility(View.VISIBLE);
                if (!mAlbumLoadMore) {
                    vEmptyView.setVisible(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    vEmptyView.switchNoNetworkContent();
                }
            }
        });
    }

    /**
     * Ends whichever pull animation is running so the footer or header does not stay spinning
     * after a result or error.
     */
    private void stopLoading() {
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
        if (refreshLayout.getState() == RefreshState.Loading) {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Same flow as doSearchAlbums, using the track list, flags and adapter.
     */
    public final void doSearchTracks(String key, int offset) {
        setKeyboardInputHintVisible(false);
        L.d(TAG(), "doSearchTracks:" + key + ", offset is:" + offset);
        if (offset == 0) {
            mTrackLoadMore = false;
            vLoadingView.setVisibility(View.VISIBLE);
        }
        MusicSource.get().searchTracks(key, offset).subscribe(new SingleObserver<List<AudioInfo>>(){
            @Override public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

            }

            @Override public void onSuccess(@Nullable List<AudioInfo> datas) {
                stopLoading();
                vLoadingView.setVisibility(View.GONE);
                vSearchContainer.setVisibility(View.VISIBLE);
                if (datas == null || datas.isEmpty()) {
                    if (mTrackList.isEmpty()) {
                        vEmptyView.setContent(R.string.search_no_data, 3);
                        vEmptyView.setVisible(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                        vTrackList.setVisibility(View.GONE);
                        vAlbumList.setVisibility(View.GONE);
                        BacKMirrorTools.Companion.sendNoResultToCover();
                    }
                    mTrackMoreData = false;
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                    mTrackMoreData = true;
                    if (mTrackList.isEmpty()) {
                        vTrackList.scrollToPosition(0);
                    }
                    vEmptyView.setVisibility(View.GONE);
                    vAlbumList.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    vTrackList.setVisibility(View.VISIBLE);
                    vGroup.setVisibility(View.VISIBLE);
                    mTrackList.addAll(datas);
                    // The next track offset comes from the last item's offset count, not from the
                    // list size: a request at offset 0 whose last track reports 20 stores 20, and
                    // a request at 20 whose last track reports 20 stores 40.
                    int trackOffset = 0;
                    List<Pair<String, String>> sendCoverList = new ArrayList<>();
                    for (int i = 0; i < datas.size(); i ++) {
                        AudioInfo audioInfo = datas.get(i);
                        trackOffset = audioInfo.getOffsetCount();
                        sendCoverList.add(new Pair<String, String>(audioInfo.getTitle(), audioInfo.getDescription()));
                    }
                    BacKMirrorTools.Companion.sendListToCover(sendCoverList);
                    mTrackOffset = offset + trackOffset;
                    mTrackAdapter.setSearchKey(key);
                    mTrackAdapter.setTrackDatas(mTrackList);
                    if (vTrackList.getAdapter() == null) {
                        vTrackList.setAdapter(mTrackAdapter);
                    } else {
                        mTrackAdapter.notifyDataSetChanged();
                    }

                    // A voice-started search plays its first result once through onClickItem,
                    // which reads from the tab mChecked selects, then clears the flag so later
                    // pages do not auto-play.
                    if (mFromSpeech) {
                        onClickItem(0);
                        mFromSpeech = false;
                    }
                }
            }

            // As with albums, only a failed first page switches the view to the no-network
            // content.
            @Override public void onError(Throwable e) {
                stopLoading();
                vLoadingView.setVisibility(View.GONE);
                vSearchContainer.setVisibility(View.VISIBLE);
                if (!mTrackLoadMore) {
                    vEmptyView.setVisible(View.VISIBLE);
                    vEmptyView.switchNoNetworkContent();
                    refreshLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Requires a network, then plays from the active tab's list with position used as an index
     * into it; an empty list is ignored. The overlay is stopped after playback is started.
     */
    @Override public void onClickItem(int position) {
        if (!NetUtils.isOpenNetWork(getContext())) {
            MToast.show(R.string.stander_network_avoid);
            return;
        }
        if (mChecked == 1) {
            if (mTrackList.isEmpty()) {
                return;
            }
            playSong(mTrackList, position);
        } else {
            if (mAlbumList.isEmpty()) {
                return;
            }
            playAlbum(mAlbumList, position);
        }
        BacKMirrorTools.Companion.stopSafeDriveOverlay();
    }

    /**
     * Shows a loading dialog and requests the album's tracks with the arguments shown, dismissing
     * the dialog on success or error. A voice-started request plays the first track directly with
     * the "ASR" tag; otherwise the list is loaded and MusicPlayingLayer opens at position 0.
     */
    public final void playAlbum(List<AudioAlbum> datas, int position) {
        if (!NetUtils.isOpenNetWork(getContext())) {
            MToast.show(R.string.stander_network_avoid);
            return;
        }
        AudioAlbum audioAlbum = datas.get(position);
        // A null entry at the tapped position ends the call without a request.
        if (audioAlbum == null) return;

        MirrorLoadingUtils.show(getContext());
        MusicSource.get().getTracks(audioAlbum.getId(), 0, 20, "asc").subscribe(new SingleObserver<List<AudioInfo>>(){
            @Override public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

            }

            @Override public void onSuccess(@NonNull List<AudioInfo> datas) {
                MirrorLoadingUtils.dismiss();
                MusicPlaying musicBasic = MusicPlayingManager.get().getMusicPlaying();
                if (musicBasic != null) {
                    musicBasic.checkAndSetMusicType("xmly");
                    if (mFromSpeech) {
                        mFromSpeech = false;
                        musicBasic.setAudioAlbum(audioAlbum);
                        musicBasic.setAudioInfoList(datas, 0);
                        musicBasic.play(0, "ASR");
                    } else {
                        musicBasic.setAudioAlbum(audioAlbum);
                        musicBasic.setAudioInfoList(datas, 0, false, musicBasic.getCurrentMusicType());
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", 0);
                        bundle.putBoolean("need_refresh", true);
                        LayerManager.get().add(new MusicPlayingLayer(), bundle);
                    }
                }
            }

            @Override public void onError(Throwable e) {
                MirrorLoadingUtils.dismiss();
            }
        });
        // This preference write sits outside the callbacks, so it happens whether or not the track
        // request succeeds.
        SpMusicUtil.put(getContext(), "ALBUM_XMLY_LIST_MODE", "");
    }

    /**
     * Plays a track from the result list without another network request, opening
     * MusicPlayingLayer at the track's index. Tracks that are neither free nor authorized only
     * show the purchase toast.
     */
    public final void playSong(List<AudioInfo> datas, int position) {
        if (!NetUtils.isOpenNetWork(getContext())) {
            MToast.show(R.string.stander_network_avoid);
            return;
        }
        AudioInfo audioInfo = datas.get(position);
        if (audioInfo == null) return;

        if (!audioInfo.is_free()
                && !audioInfo.isIs_authorized()) {
            MToast.show(R.string.xmly_buy);
            return;
        }

        MusicPlaying musicBasic = MusicPlayingManager.get().getMusicPlaying();
        if (musicBasic != null) {
            musicBasic.checkAndSetMusicType("xmly");
            AudioAlbum audioAlbum = audioInfo.getAlbum();
            // Search results may lack an album, so a placeholder album is built from the track's
            // album id. It is named "search", with source "xmly", and its track count is the size
            // of the whole result list.
            if (audioAlbum == null) {
                audioAlbum = new AudioAlbum();
                audioAlbum.setId(audioInfo.getAlbumId());
                audioAlbum.setName("search");
                audioAlbum.setSource("xmly");
                audioAlbum.setIs_collection(false);
                audioAlbum.setIs_daily_listen(false);
                audioAlbum.setInclude_track_count(datas.size());
                musicBasic.setAudioAlbum(audioAlbum);
            } else {
                musicBasic.setAudioAlbum(audioInfo.getAlbum());
            }
            // The index comes from an id lookup rather than the tapped position, so if an earlier
            // track has the same id, that earlier index is used.
            int playingIndex = findPlayingIndex(datas, audioInfo);
            musicBasic.setAudioInfoList(datas, playingIndex);
            Bundle bundle = new Bundle();
            bundle.putInt("position", playingIndex);
            bundle.putBoolean("need_refresh", true);
            LayerManager.get().add(new MusicPlayingLayer(), bundle);
        }
        SpMusicUtil.put(getContext(), "ALBUM_XMLY_LIST_MODE", "");
    }

    /**
     * Linear scan comparing ids, skipping tracks whose id is null; with no match it falls back to
     * 0. E.g. ids [a, b, c] and a target with id b give 1, and a target with a null id gives 0.
     */
    public final int findPlayingIndex(@NonNull List<AudioInfo> datas, AudioInfo needPlayingTrack) {
        for (int i = 0; i < datas.size(); i ++) {
            AudioInfo trackToCheck = datas.get(i);
            String trackId = trackToCheck.getId();
            if (trackId != null && trackId.equals(needPlayingTrack.getId())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Fixed tag used for logging and as the statistics name returned by getStatFriendlyName.
     */
    @NonNull @Override public String TAG() {
        return "XmlyMusicResultLayer";
    }
}
