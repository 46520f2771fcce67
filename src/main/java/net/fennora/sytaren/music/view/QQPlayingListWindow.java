/*
 * A popup list of the QQ Music play queue that highlights the current song, plays a tapped song
 * and answers voice commands to close or page the list. The constructor picks a layout by
 * orientation and super-wide mode and wires the list, title and close areas. onPlayListChanged
 * copies the shared QQConstant.PLAY_LIST into SongAdapter, fetching it first when it is empty, and
 * then scrolls to the song matching QQConstant.CURRENT_PLAY_SONG. onSongChanged and onThemeChanged
 * rebind the rows, and each visibility change refreshes the page domain in MVWPresenter. Voice
 * paging works only with the TXZ engine, which turns on page mode at construction.
 */
package net.fennora.sytaren.music.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qqmusic.third.api.contract.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.qq.QQConstant;
import net.fennora.sytaren.music.qq.QQMusicApi;
import net.fennora.sytaren.music.ui.mirror.layer.MusicPlayingLayer;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.inter.ITxzController;
import net.fennora.sytaren.speech.inter.IVoiceController;
import net.fennora.sytaren.speech.presenter.MVWPresenter;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.OrientationManager;
import net.fennora.sytaren.utils.PagingScrollHelper;

public class QQPlayingListWindow extends FrameLayout implements IVoiceController {
    /**
     * The tag text differs from the class name, so log searches must use this string.
     */
    public static final String TAG = "QQMusicListWindow";
    public LinearLayoutManager mLayoutManager;
    /**
     * Built in the constructor. The adapter's constructor is private, so only this window creates
     * one.
     */
    @NonNull
    public final SongAdapter mAdapter;
    @NonNull
    public final QQMusicApi mQQMusicApi;
    public TextView tvTitle;
    public View vContent;
    public View vShadow;
    public View vSwitchBar;
    public ImageView vListSwitch;

    /**
     * matches() is used on these patterns, so the whole recognised text must be exactly the paging
     * phrase, not merely contain it.
     */
    public static final Pattern PRE_PAGE = Pattern.compile("("+"上一页"+")");
    public static final Pattern NEXT_PAGE = Pattern.compile("("+"下一页"
    +")");
    /**
     * Set by startPageMode, and read by setPagePreOrNext before any page turn.
     */
    public boolean isPageModel = false;
    public PagingScrollHelper scrollHelper = new PagingScrollHelper();
    public RecyclerView recyclerView;

    public QQPlayingListWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mQQMusicApi = QQMusicApi.getInstance(context);

        // Landscape with super-wide mode inflates the wide landscape layout, plain landscape
        // inflates the landscape layout, and any other orientation inflates the portrait layout.
        // The ids looked up below must exist in each of them, apart from the switch bar and list
        // icon, which are null-checked.
        View.inflate(context, OrientationManager.get().isLand(getContext()) ?
                        MusicPlayingLayer.isSuperWide() ? R.layout.pop_qq_playing_list_land_wide : R.layout.pop_qq_playing_list_land :
                        R.layout.pop_qq_playing_list_port,
                this);

        recyclerView = findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new SongAdapter();
        recyclerView.setAdapter(mAdapter);

        vContent = findViewById(R.id.v_content);
        vShadow = findViewById(R.id.v_shadow);
        vSwitchBar = findViewById(R.id.v_switch_bar);
        tvTitle = findViewById(R.id.tv_title);
        // Tapping the shadow hides the popup through the overridden setVisibility, so the page
        // domain is refreshed as well.
        vShadow.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setVisibility(GONE);
            }
        });

        vListSwitch = findViewById(R.id.iv_list_switch);
        if (vSwitchBar != null) {
            vSwitchBar.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    setVisibility(GONE);
                }
            });
        }
        // getDimensionPixelSize already returns pixels, so COMPLEX_UNIT_PX keeps the size from
        // being scaled a second time.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.t_1));
        // startPageMode needs recyclerView, so it must run after the list is set up above.
        if(EngineManager.isTxz()) {
            startPageMode();
        }
    }

    private void closePageMode() {
        this.isPageModel = false;
    }
    /**
     * index is PagingScrollHelper.PRE_PAGE or NEXT_PAGE. It reaches here through post() from
     * mvwSuccess and returns without scrolling unless page mode is on and the engine is TXZ.
     */
    private void setPagePreOrNext(int index) {
        if(!isPageModel) {
            return;
        }
        if(mLayoutManager.findLastVisibleItemPosition() ==
                        mAdapter.getItemCount()) {
            return;
        }

        if(!EngineManager.isTxz()) {
            return;
        }
        scrollHelper.turnPage(index);
    }
    private void startPageMode() {
        this.scrollHelper.setUpRecycleView(recyclerView);
        this.isPageModel = true;
    }

    @Override
    public List<String> getMvwWords() {
        return null;
    }

    @Override
    public String[] getBizTypes() {
        return new String[]{"qqmusic_player", "ximalaya_player", "audio_player", "localmusic_player"};
    }

    @Override
    public boolean mvwSuccess(String text, IProcessInterceptor interceptor) {
        L.e(TAG, "text === " + text);
        if (ITxzController.BACK.matcher(text).matches()) {
            // BACK hides the window, as a switch bar or shadow click does.
            post(()-> setVisibility(GONE));
            return true;
        } else if(PRE_PAGE.matcher(text).matches()) {
            post(()-> setPagePreOrNext(PagingScrollHelper.PRE_PAGE));
            return true;
        } else if(NEXT_PAGE.matcher(text).matches()){
            post(()-> setPagePreOrNext(PagingScrollHelper.NEXT_PAGE));
            return true;
        }

        return false;
    }

    /**
     * addData clears the adapter before copying, so repeated calls replace the rows and never
     * duplicate them. When the shared list is empty, the copy and scroll wait for the getPlayList
     * callback.
     */
    public void onPlayListChanged() {
        L.ps(TAG, "onPlayListChanged");
        if (QQConstant.PLAY_LIST.isEmpty()) {
            // 内容为空的情况下，补全列表后再滚动到播放位置
            mQQMusicApi.getPlayList(() -> {
                mAdapter.addData(QQConstant.PLAY_LIST);
                scrollToPlayPosition();
            });
        } else {
            mAdapter.addData(QQConstant.PLAY_LIST);
            scrollToPlayPosition();
        }
    }

    /**
     * Rebinding every row moves the highlight and the playing icon to the new CURRENT_PLAY_SONG.
     */
    public void onSongChanged() {
        mAdapter.notifyDataSetChanged();
        scrollToPlayPosition();
    }


    public void onThemeChanged(Theme theme) {
        // Super-wide mode uses the c_0 background and leaves the switch bar and list icon
        // untouched.
        if (MusicPlayingLayer.isSuperWide()) {
            vContent.setBackgroundColor(theme.color(R.color.c_0));
        } else {
            vContent.setBackgroundColor(theme.color(R.color.c_popup_bg));
            if (vSwitchBar != null)
                vSwitchBar.setBackgroundColor(theme.color(R.color.c_popup_bg));
            if (vListSwitch != null)
                vListSwitch.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_music_player_ic_list_putaway));
        }
        vShadow.setBackgroundColor(theme.color(R.color.c_s));
        tvTitle.setTextColor( theme.color(R.color.c_t1));

        // Rows take their colours in setItemTheme during binding, so a full rebind is needed to
        // repaint them.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the first row whose id equals the current song's id and puts it at the top with zero
     * offset. For example, ids [a, b, c] with current song b give position 1. It does nothing when
     * there is no data, no current song or no match.
     */
    public final void scrollToPlayPosition() {
        List<Data.Song> data = mAdapter.getAdapterData();
        if (data == null || data.isEmpty() || QQConstant.CURRENT_PLAY_SONG == null) {return;}
        int size = data.size();
        int playingPosition = -1;
        for (int index = 0; index < size; index++) {
            Data.Song song = data.get(index);
            if (TextUtils.equals(song.getId(), QQConstant.CURRENT_PLAY_SONG.getId())) {
                playingPosition = index; break;
            }
        }
        if (playingPosition == -1) return;
        mLayoutManager.scrollToPositionWithOffset(playingPosition, 0);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            scrollToPlayPosition();
        }
        MVWPresenter.getInstance().updatePageDomain();
    }


    @Override
    public String getStatFriendlyName() {
        return "QQPlayingListWindow";
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView vTitle;
        public ImageView vIcon;
        public ImageView vPlaying;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            vTitle = itemView.findViewById(R.id.tv_title);
            vIcon = itemView.findViewById(R.id.iv_playing);
            vPlaying = itemView.findViewById(R.id.iv_playing);
        }
    }

    /**
     * Holds its own copy of the songs, so later changes to the list passed to addData do not show
     * until addData is called again.
     */
    public class SongAdapter extends RecyclerView.Adapter<ViewHolder> {
        public List<Data.Song> mDatas;

        private SongAdapter() {}

        /**
         * A null argument leaves an empty list and zero rows rather than keeping the old ones.
         */
        public void addData(List<Data.Song> datas) {
            if (mDatas == null) {
                mDatas = new ArrayList<>();
            }
            mDatas.clear();
            if (datas != null) {
                mDatas.addAll(datas);
            }
            L.d(TAG, "addData, size:" + mDatas.size());
            notifyDataSetChanged();
        }

        /**
         * Returns null until addData has been called once, which scrollToPlayPosition checks for.
         */
        public List<Data.Song> getAdapterData() {
            return mDatas;
        }

        @Override
        public int getItemCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        public boolean isDataEmpty() {
            return mDatas == null || mDatas.isEmpty();
        }

        /**
         * The theme is read again for every bind, so rows follow the current theme. A selected row
         * gets the c_t17 title colour and a visible playing icon, and any other row gets c_t12
         * with the icon gone.
         */
        public final void setItemTheme(@NonNull ViewHolder holder, boolean selected) {
            Theme theme = ThemeManager.get().getTheme(getContext());
            if (MusicPlayingLayer.isSuperWide()) {
                holder.itemView.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_list_item_bg3));
            } else {
                holder.itemView.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_list_item_bg2));
            }
            holder.vIcon.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_music_list_playing));
            holder.vPlaying.setImageDrawable(theme.drawable(holder.itemView.getContext(), R.drawable.theme_ivi_music_list_playing));
            if (selected) {
                holder.vTitle.setTextColor(theme.color(R.color.c_t17));
                holder.vPlaying.setVisibility(VISIBLE);
            } else {
                holder.vTitle.setTextColor(theme.color(R.color.c_t12));
                holder.vPlaying.setVisibility(GONE);
            }


        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Data.Song song = mDatas.get(position);
            holder.vTitle.setText(song.getTitle());
            // 当前播放歌曲
            boolean selectedPosition = QQConstant.CURRENT_PLAY_SONG != null && TextUtils.equals(song.getId(), QQConstant.CURRENT_PLAY_SONG.getId());
            holder.vTitle.setSelected(selectedPosition);
            // setItemTheme runs next and sets the visibility of vPlaying.
            holder.vIcon.setVisibility(selectedPosition ? VISIBLE : INVISIBLE);
            // set theme
            setItemTheme(holder, selectedPosition);

            // set listener
            OnSingleClickListener listener = new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // A tap on the current song while it plays is ignored. When the current song
                    // is paused, the tap resumes it, and any other row starts playback from its
                    // position in mDatas.
                    if (holder.vTitle.isSelected() && mQQMusicApi.isPlaying()) {
                        L.w(TAG, "click selected position return");
                        return;
                    }
                    if (NetUtils.isOpenNetWork(getContext())) {
                        if (holder.vTitle.isSelected()) {
                            // 恢复播放
                            mQQMusicApi.playOrResume("BTN_CLICK", 2);
                        } else {
                            // position is the index at bind time, and the whole adapter list is
                            // passed so playback continues from that song.
                            mQQMusicApi.playSongAtIndex("BTN_CLICK", mDatas, position, null, 2);
                        }
                    } else {
                        MToast.show(R.string.stander_network_avoid);
                    }
                }
            };
            holder.itemView.setOnClickListener(listener);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pop_item_playing_list, parent, false));
        }
    }
}
