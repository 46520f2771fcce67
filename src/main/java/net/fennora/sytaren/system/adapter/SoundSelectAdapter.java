/*
 * Shows a list of sound effects, each row with a play button and a single-choice select mark, plus
 * an optional extra row after the list for a separate normal sound effect. The extra row exists
 * only while setNormalSoundEffect has given a non-null value, because getItemCount and
 * onBindViewHolder both check that field. Tapping play goes through startListen, which keeps one
 * shared MediaPlayer. Tapping select updates mSelectPosition and rebinds the rows involved. Set
 * the normal sound effect and the initial selection before the list binds, and call stopListen
 * when the screen goes away to free the player.
 */
package net.fennora.sytaren.system.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.fennora.sytaren.common.entity.NormalSoundEffect;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.OutlineProvider;

public class SoundSelectAdapter extends RecyclerView.Adapter<SoundSelectAdapter.SoundSelectViewHolder> {
    public static final String TAG = "SoundSelectAdapter";
    public final Context mContext;
    public final List<NormalSoundEffect> mData;
    /**
     * Optional extra entry shown one position past the end of mData; null means no extra row.
     */
    public NormalSoundEffect mNormalSoundEffect;
    /**
     * The one player in use; it is null whenever nothing is playing or it has been released.
     */
    public MediaPlayer mMediaPlayer;
    /**
     * Adapter position of the chosen row; -1 means none is chosen.
     */
    public int mSelectPosition = -1;

    public SoundSelectAdapter(Context context, List<NormalSoundEffect> data) {
        mContext = context;
        mData = data;
    }

    @NonNull
    @Override
    public SoundSelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_sound_select, parent, false);
        return new SoundSelectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SoundSelectViewHolder holder, int position) {
        NormalSoundEffect currentSoundEffect = null;
        // The position after the list items shows the extra normal sound effect, if any
        if (position > mData.size() - 1) {
            if (mNormalSoundEffect != null) {
                currentSoundEffect = mNormalSoundEffect;
                holder.vName.setText(currentSoundEffect.getName());
            }
        } else {
            currentSoundEffect = mData.get(position);
            holder.vName.setText(currentSoundEffect.getName());
        }
        holder.vPlay.setImageResource(R.drawable.ic_sound_play);
        // The listener needs an effectively final copy of the effect chosen above.
        NormalSoundEffect finalCurrentSoundEffect = currentSoundEffect;
        holder.vPlayClick.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (finalCurrentSoundEffect == null) {
                    L.d(TAG, "currentSoundEffect is null");
                    return;
                }
                startListen(finalCurrentSoundEffect);
            }
        });
        // Rebinding redraws the mark from mSelectPosition, so notifyItemChanged is enough to move
        // it between rows.
        holder.vSelect.setImageResource(mSelectPosition == position ? R.drawable.ic_sound_select_sel : R.drawable.ic_sound_select_nor);
        holder.vSelectClick.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Tapping the row that is already selected changes nothing.
                if (mSelectPosition == position) return;
                int lastSelectPosition = mSelectPosition;
                mSelectPosition = position;
                notifyItemChanged(position);
                // Both rows are rebound so the marks swap: moving from 0 to 2 rebinds 2 and then
                // 0. When nothing was chosen before (-1), only the new row is rebound.
                if (lastSelectPosition != -1) notifyItemChanged(lastSelectPosition);
            }
        });
    }

    /**
     * Does not notify the adapter, so call it before binding or refresh the rows yourself.
     */
    public void setSelectPosition(int position) {
        mSelectPosition = position;
    }

    public void setNormalSoundEffect(NormalSoundEffect normalSoundEffect) {
        mNormalSoundEffect = normalSoundEffect;
    }

    public NormalSoundEffect getNormalSoundEffect() {
        return mNormalSoundEffect;
    }

    @Override
    public int getItemCount() {
        if (mNormalSoundEffect == null) return mData.size();
        return mData.size() + 1;
    }

    /**
     * Releases any earlier player first so that only one sound plays at a time, then prepares the
     * new one asynchronously. Playback starts once preparation finishes. Effects without a URI are
     * ignored, and setup errors are logged and swallowed.
     */
    public final void startListen(NormalSoundEffect normalSoundEffect) {
        if (normalSoundEffect == null || normalSoundEffect.getUri() == null) return;
        try {
            stopListen();
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(mContext, normalSoundEffect.getUri());
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(mediaPlayer -> mMediaPlayer.start());
            // At the end of playback the player is released and the field is cleared, so the next
            // tap builds a fresh one.
            mMediaPlayer.setOnCompletionListener(mediaPlayer -> {
                stopListen();
                L.d(TAG, "MediaPlayer play complete");
            });
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    /**
     * Safe to call repeatedly, because the null check and the reset make extra calls do nothing.
     */
    public void stopListen() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public static class SoundSelectViewHolder extends RecyclerView.ViewHolder {
        public TextView vName;
        public ImageView vPlay;
        public ImageView vSelect;
        public View vPlayClick;
        public View vSelectClick;

        public SoundSelectViewHolder(@NonNull View itemView) {
            super(itemView);
            View vBg = itemView.findViewById(R.id.view_bg);
            // Clips the row background to rounded corners.
            OutlineProvider.clipRoundRect(vBg, R.dimen.R_3);
            vName = itemView.findViewById(R.id.tv_item_name);
            vPlay = itemView.findViewById(R.id.iv_sound_play);
            vSelect = itemView.findViewById(R.id.iv_sound_select);
            vPlayClick = itemView.findViewById(R.id.view_play_click);
            vSelectClick = itemView.findViewById(R.id.view_sound_select_click);
        }
    }
}
