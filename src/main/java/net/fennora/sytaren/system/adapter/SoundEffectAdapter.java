/*
 * Flattens a list of sound effect groups into one RecyclerView list, where each group becomes a
 * header row followed by one row per effect, all held as NormalSoundEffect objects tagged with a
 * view type. Header rows show the group title. Normal rows show the effect name plus upload,
 * delete, listen and use buttons, and each click is passed to the SoundEffectAction together with
 * that row's effect. The selected, exists and modifiable flags of each effect decide button text,
 * enabled state and visibility. setData rebuilds the flat list and redraws every row, and colours
 * are read from the current theme each time a row binds.
 */
package net.fennora.sytaren.system.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.common.entity.NormalSoundEffect;
import net.fennora.sytaren.common.entity.SoundEffectContent;
import net.fennora.sytaren.common.entity.SoundEffectsInfo;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.inter.SoundEffectAction;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.OutlineProvider;

public class SoundEffectAdapter extends RecyclerView.Adapter<SoundEffectAdapter.SoundEffectViewHolder> {
    public static final String TAG = "SoundEffectAdapter";
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_NORMAL = 1;

    public final Context mContext;
    public final SoundEffectAction action;

    /**
     * Headers and items in display order; a RecyclerView position indexes straight into this list.
     */
    public final List<NormalSoundEffect> soundEffectList = new ArrayList<>();

    public SoundEffectAdapter(List<SoundEffectsInfo> soundEffectsInfos, Context context, SoundEffectAction action) {
        this.mContext = context;
        this.action = action;
        initData(soundEffectsInfos);
    }

    /**
     * Appends without clearing, so a second call would duplicate every row; setData clears first.
     * The argument must not be null, since size() is called on it.
     */
    public final void initData(List<SoundEffectsInfo> soundEffectsInfos) {
        for (int i = 0; i < soundEffectsInfos.size(); i++) {
            SoundEffectsInfo soundEffectsInfo = soundEffectsInfos.get(i);
            // A group that is null or has no content is skipped entirely, header included, so no
            // header appears without items under it.
            if (soundEffectsInfo == null || soundEffectsInfo.getContent() == null || soundEffectsInfo.getContent().isEmpty()) {
                continue;
            }

            // A header keeps only the group index and title.
            NormalSoundEffect normalSoundEffect = new NormalSoundEffect(ITEM_TYPE_HEADER);
            normalSoundEffect.setIndex(soundEffectsInfo.getIndex());
            normalSoundEffect.setName(soundEffectsInfo.getTypeTitle());
            soundEffectList.add(normalSoundEffect);

            // An item is marked selected when its own index equals the group's select index.
            int selectIndex = soundEffectsInfo.getSelectIndex();
            List<SoundEffectContent> content = soundEffectsInfo.getContent();
            for (int j = 0; j < content.size(); j++) {
                SoundEffectContent effectContent = content.get(j);
                // Null entries are dropped, and the remaining items keep their order.
                if (effectContent == null) {
                    continue;
                }
                // Example: a group with select index 1 and contents indexed 0, 1 and 2 adds four
                // rows, a header and three items, with only the item indexed 1 selected.
                NormalSoundEffect effect = getNormalSoundEffect(soundEffectsInfo, effectContent, selectIndex);
                soundEffectList.add(effect);
            }
        }

        L.d(TAG, "initData soundEffectList size:" + soundEffectList.size());
    }

    @NonNull
    public final NormalSoundEffect getNormalSoundEffect(SoundEffectsInfo soundEffectsInfo, SoundEffectContent content, int selectIndex) {
        NormalSoundEffect effect = new NormalSoundEffect(ITEM_TYPE_NORMAL);
        effect.setParentIndex(soundEffectsInfo.getIndex());
        effect.setIndex(content.getIndex());
        effect.setName(content.getName());
        effect.setSelected(selectIndex == content.getIndex());
        effect.setModifiable(content.isModifiable());
        effect.setExist(content.isExist());
        effect.setFormat(soundEffectsInfo.getFormat());
        effect.setMaxSize(soundEffectsInfo.getMaxSize());
        return effect;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than header is treated as a normal row.
        if (soundEffectList.get(position).getType() == ITEM_TYPE_HEADER) {
            return ITEM_TYPE_HEADER;
        } else {
            return ITEM_TYPE_NORMAL;
        }
    }

    @NonNull
    @Override
    public SoundEffectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type picks both the layout and the holder subclass; both subclasses are filled
        // through the shared bind method.
        if (viewType == ITEM_TYPE_HEADER) {
            return new HeaderViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sound_effect_header, parent, false));
        }
        return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sound_effect, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SoundEffectViewHolder holder, int position) {
        // The call reaches the header or item version of bind, depending on the holder's runtime
        // class.
        holder.bind(soundEffectList.get(position));
    }

    @Override
    public int getItemCount() {
        return soundEffectList.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<SoundEffectsInfo> soundEffectsInfos) {
        // Clearing first is needed because initData only appends; notifyDataSetChanged redraws
        // everything since positions may all shift.
        soundEffectList.clear();
        initData(soundEffectsInfos);
        notifyDataSetChanged();
    }

    public static class SoundEffectViewHolder extends RecyclerView.ViewHolder {

        public SoundEffectViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * The base version does nothing; each subclass overrides it.
         */
        public void bind(NormalSoundEffect normalSoundEffect) {

        }
    }

    public class HeaderViewHolder extends SoundEffectViewHolder {
        public final TextView tvName;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_header);
        }

        @Override
        public void bind(NormalSoundEffect normalSoundEffect) {
            tvName.setText(normalSoundEffect.getName());
            // The theme is fetched on each bind, so a rebound row takes the current theme's
            // colours.
            final Theme theme = ThemeManager.get().getTheme(mContext);
            tvName.setTextColor(theme.color(R.color.P_Text_Scend));
        }
    }

    public class ItemViewHolder extends SoundEffectViewHolder {
        public final ViewGroup vRoot;
        public final TextView tvName;
        public final TextView tvUpload;
        public final TextView tvDelete;
        public final TextView tvListen;
        public final TextView tvUse;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            vRoot = itemView.findViewById(R.id.ll_root);
            tvName = itemView.findViewById(R.id.tv_name);
            tvUpload = itemView.findViewById(R.id.tv_upload);
            tvDelete = itemView.findViewById(R.id.tv_delete);
            tvListen = itemView.findViewById(R.id.tv_listen);
            tvUse = itemView.findViewById(R.id.tv_use);

            // One listener, set once per holder, serves all four buttons and tells them apart by
            // view id. It resolves the row at click time, so a recycled holder acts on the row it
            // currently shows.
            OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    int adapterPosition = getBindingAdapterPosition();
                    // NO_POSITION means the holder has no valid binding position at the moment, so
                    // the click is ignored.
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    NormalSoundEffect normalSoundEffect = soundEffectList.get(adapterPosition);
                    // Only normal rows carry effect data for the action callbacks, so any other
                    // row is ignored.
                    if (normalSoundEffect.getType() != ITEM_TYPE_NORMAL) {
                        return;
                    }

                    if (view.getId() == R.id.tv_upload) {
                        action.onUploadClick(normalSoundEffect);
                    } else if (view.getId() == R.id.tv_delete) {
                        action.onDeleteClick(normalSoundEffect);
                    } else if (view.getId() == R.id.tv_listen) {
                        action.onListenClick(normalSoundEffect);
                    } else if (view.getId() == R.id.tv_use) {
                        action.onUseClick(normalSoundEffect);
                    }
                }
            };
            tvUpload.setOnClickListener(onSingleClickListener);
            tvDelete.setOnClickListener(onSingleClickListener);
            tvListen.setOnClickListener(onSingleClickListener);
            tvUse.setOnClickListener(onSingleClickListener);
        }

        @Override
        public void bind(NormalSoundEffect normalSoundEffect) {
            final Theme theme = ThemeManager.get().getTheme(mContext);

            vRoot.setBackgroundColor(theme.color(R.color.P_List_Bg));
            OutlineProvider.clipRoundRect(vRoot, R.dimen.R_3);

            // The first state set matches views that are not enabled and gives them the fade
            // colour; the empty set matches every other state and gives the main colour. The order
            // matters because the first match wins.
            int states[][] = {{-android.R.attr.state_enabled}, {}};
            int colors[] = {theme.color(R.color.P_Text_Fade), theme.color(R.color.P_Text_Main)};
            ColorStateList colorStateList = new ColorStateList(states, colors);

            tvName.setTextColor(theme.color(R.color.C_Text_main));
            tvName.setText(normalSoundEffect.getName());

            tvUpload.setTextColor(colorStateList);
            tvUpload.setBackgroundColor(theme.color(R.color.P_List_line));
            OutlineProvider.clipRoundRectByHeight(tvUpload);

            tvDelete.setTextColor(colorStateList);
            tvDelete.setBackgroundColor(theme.color(R.color.P_List_line));
            OutlineProvider.clipRoundRectByHeight(tvDelete);

            tvListen.setTextColor(colorStateList);
            tvListen.setBackgroundColor(theme.color(R.color.P_List_line));
            OutlineProvider.clipRoundRectByHeight(tvListen);

            tvUse.setTextColor(theme.color(R.color.P_Button_Text));
            tvUse.setBackgroundColor(theme.color(R.color.P_Button_Bg));
            OutlineProvider.clipRoundRectByHeight(tvUse);

            // The use button reads "selected" on the chosen effect and "select" on the others.
            if (normalSoundEffect.isSelected()) {
                tvUse.setText(R.string.wallpaper_selected);
            } else {
                tvUse.setText(R.string.wallpaper_select);
            }

            // Listening is possible only when the effect's sound exists.
            if (normalSoundEffect.isExist()) {
                tvListen.setEnabled(true);
            } else {
                tvListen.setEnabled(false);
            }

            // Holders are recycled, so every branch sets visibility and enabled state explicitly.
            // Upload and delete appear only for modifiable effects, and delete is enabled only
            // when there is an existing sound to remove.
            if (normalSoundEffect.isModifiable()) {
                tvUpload.setVisibility(View.VISIBLE);
                tvDelete.setVisibility(View.VISIBLE);
                if (normalSoundEffect.isExist()) {
                    tvDelete.setEnabled(true);
                } else {
                    tvDelete.setEnabled(false);
                }
            } else {
                // GONE also removes the space the buttons would take up.
                tvUpload.setVisibility(View.GONE);
                tvDelete.setVisibility(View.GONE);
            }
        }
    }
}
