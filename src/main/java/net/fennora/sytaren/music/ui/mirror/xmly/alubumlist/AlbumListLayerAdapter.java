/*
 * Binds each track of an album into a row with a one-based index, title and formatted publish
 * date, coloured from the current theme. A row is highlighted in c_navy when the player's "xmly"
 * track is in the same album and equals that row's track. A tap needs an open network, and then
 * either a free or authorized track or the mBrought flag. It then hands the album, the whole list
 * and the tapped position to MusicPlaying and opens MusicPlayingLayer; otherwise it shows a toast.
 */
package net.fennora.sytaren.music.ui.mirror.xmly.alubumlist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.ui.mirror.layer.MusicPlayingLayer;
import net.fennora.sytaren.music.utils.MusicUtils;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.NetUtils;

import org.jetbrains.annotations.NotNull;

class AlbumListLayerAdapter extends RecyclerView.Adapter<AlbumListLayerAdapter.ViewHolder> {
    /**
     * Holds the caller's list object, not a copy, so the caller's changes appear after it calls
     * notifyDataSetChanged.
     */
    public List<AudioInfo> mList;
    public Context mContext;
    public AudioAlbum mAlbum;
    /**
     * When true, every track can be played whatever its free and authorized flags say; set through
     * setBrought.
     */
    public boolean mBrought;

    public AlbumListLayerAdapter(AudioAlbum album, List<AudioInfo> list, Context context) {
        mAlbum = album;
        mList = list;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView draws no rows.
        return mList == null ? 0 : mList.size();
    }

    public void setBrought(boolean brought) {
        mBrought = brought;
    }

    @Override
    public void onBindViewHolder(@NotNull ViewHolder holder, int position) {
        final AudioInfo info = mList.get(position);

        // Colours are reset on every bind because rows are recycled; without this, a row once
        // highlighted would keep the navy colour for another track.
        Theme theme = ThemeManager.get().getTheme(mContext);
        holder.mTvIndex.setTextColor(theme.color(R.color.c_t12));
        holder.mTitle.setTextColor(theme.color(R.color.c_t12));
        holder.mTvIntro.setTextColor(theme.color(R.color.c_t13));
        holder.mLayout.setBackground(theme.drawable(holder.itemView.getContext(), R.drawable.theme_selector_mirror_music_item));

        MusicPlaying playing = MusicPlayingManager.get().getMusicPlaying();
        if (playing != null) {
            AudioInfo audioInfo = playing.getAudioInfoByType("xmly");
            if (audioInfo != null) {
                // Objects.equals lets two null album ids count as the same album; both checks must
                // pass for the highlight.
                boolean sameContinueId = Objects.equals(info.getAlbumId(), audioInfo.getAlbumId());
                boolean sameSongId = info.equals(audioInfo);
                if (sameContinueId && sameSongId) {
                    holder.mTvIndex.setTextColor(theme.color(R.color.c_navy));
                    holder.mTitle.setTextColor(theme.color(R.color.c_navy));
                } else {
                    holder.mTvIndex.setTextColor(theme.color(R.color.c_t12));
                    holder.mTitle.setTextColor(theme.color(R.color.c_t12));
                }
            }
        }


        String trackTitle = info.getTitle();

        holder.mTitle.setText(trackTitle);
        // order_position is zero-based and shown one-based, so 0 displays as "1".
        holder.mTvIndex.setText(String.valueOf(info.getOrder_position() + 1));
        holder.mTvIntro.setText(MusicUtils.getFormatPublishDateForXmlyList(info.getPublish_date(), mContext));

        MusicUtils.setAlbumIndexTextSize(holder.mTvIndex);
        holder.mLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Without a network the tap only shows a toast, and playback is left unchanged.
                if (!NetUtils.isOpenNetWork(mContext)) {
                    MToast.show(R.string.stander_network_avoid);
                    return;
                }
                if (info.is_free() || mBrought || info.isIs_authorized()
                ) {
                    MusicPlaying playing = MusicPlayingManager.get().getMusicPlaying();
                    if (playing != null) {
                        // The type is set before the album and list; position is the one captured
                        // when this row was bound.
                        playing.checkAndSetMusicType("xmly");
                        playing.setAudioAlbum(mAlbum);
                        playing.setAudioInfoList(mList, position);
                        SpMusicUtil.put(mContext, "ALBUM_XMLY_LIST_MODE", "");
                        // need_refresh tells MusicPlayingLayer to reload from the newly set list,
                        // starting at position.
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        bundle.putBoolean("need_refresh", true);
                        LayerManager.get().add(new MusicPlayingLayer(), bundle);
                    }
                } else {
                    MToast.show(R.string.xmly_buy);
                }

            }
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layer_xmly_album_list, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up the four row views once, so binding does no findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout mLayout;
        public TextView mTvIndex;
        public TextView mTitle;
        public TextView mTvIntro;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mLayout = itemView.findViewById(R.id.layer_xmly_album_list_layout);
            mTitle = itemView.findViewById(R.id.layer_xmly_album_list_item_title);
            mTvIndex = itemView.findViewById(R.id.tv_layer_album_item);
            mTvIntro = itemView.findViewById(R.id.layer_xmly_album_list_item_intro);
        }
    }
}
