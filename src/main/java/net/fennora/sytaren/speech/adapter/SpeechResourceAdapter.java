/*
 * Lists downloadable speech voice resources in a RecyclerView and shows each row's download and
 * selection state on its button. The adapter registers itself with the shared downloader when
 * constructed. Download callbacks build an UpdateState payload and post notifyItemChanged to the
 * main thread, and the payload-aware bind passes it to updateProgress. Tapping the button either
 * queues a download (state 0) or asks the host view to switch to that resource; a successful
 * switch refreshes both the new and the previous row with the "change_use_state" payload. Entity
 * states are 0 not downloaded, 1 downloading and 2 downloaded, and an entity's id is used as its
 * adapter position.
 */
package net.fennora.sytaren.speech.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.speech.R;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.inter.ResourceDownLoadListener;
import net.fennora.sytaren.speech.inter.SpeechResourceView;
import net.fennora.sytaren.speech.model.VoiceResourceEntity;
import net.fennora.sytaren.speech.utils.SpeechResourceDownloader;
import net.fennora.sytaren.speech.view.TextProgressBar;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.L;

public class SpeechResourceAdapter extends RecyclerView.Adapter<SpeechResourceAdapter.SpeechResourceViewHolder> implements ResourceDownLoadListener {

    /**
     * The callbacks change matching elements of this list in place through updateStateAndProgress,
     * and the holders read it by adapter position, so the list order must match the ids that are
     * used as row positions.
     */
    private final List<VoiceResourceEntity> entities;
    private final SpeechResourceView view;
    private final Context context;
    /**
     * Handler on the main looper for posting row notifications, since RecyclerView notify calls
     * must run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());


    public SpeechResourceAdapter(Context context, List<VoiceResourceEntity> entities, SpeechResourceView view) {
        this.entities = entities;
        this.view = view;
        this.context = context;
        // Registration happens once per adapter instance, and from then on every downloader event
        // for any resource reaches this adapter.
        SpeechResourceDownloader.getInstance().registerDownLoadListener(this);
        SpeechResourceDownloader.getInstance().printNow();
    }

    @NonNull
    @Override
    public SpeechResourceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout and the item holder, so viewType is ignored and the base
        // holder's no-op methods are never the ones called.
        View view = LayoutInflater.from(context).inflate(R.layout.item_speech_resource, parent, false);
        return new SpeechResourceItemViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull SpeechResourceViewHolder holder, int position) {
        holder.bindView(entities.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull SpeechResourceViewHolder holder, int position, @NonNull List<Object> payloads) {
        // The base implementation performs a full onBindViewHolder(holder, position), so each
        // payload update first rebinds the whole row and the payload handling below then draws
        // over it.
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.size() > 0 && holder instanceof SpeechResourceItemViewHolder) {
            // Only the latest payload is read, and any older ones queued for the same row are ignored.
            Object payload = payloads.get(payloads.size() - 1);
            // "change_use_state" comes from handleUseResult and redraws the button from the
            // entity's stored state, while an UpdateState comes from the download callbacks and
            // redraws from the payload's own fields.
            if ("change_use_state".equals(payload)) {
                Theme theme = ThemeManager.get().getTheme(context);
                ((SpeechResourceItemViewHolder) holder).applyTheme(theme);
            } else if (payload instanceof UpdateState) {
                holder.updateProgress((UpdateState) payload);
            }
        }
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }


    /**
     * msg is shown to the user as is.
     */
    private void showErrorAndNotify(String msg, int position, UpdateState state) {
        MToast.show(msg);
        // The state passed from onFail has failed set, so updateProgress turns the row back into a
        // clickable download button.
        notifyItemChanged(position, state);
    }

    /**
     * These four helpers behave identically: each forwards the state as a payload for the row at
     * the given position.
     */
    private void notifyItemPaused(int position, UpdateState state) {
        notifyItemChanged(position, state);
    }

    private void notifyItemCompleted(int position, UpdateState state) {
        notifyItemChanged(position, state);
    }

    private void notifyItemProgress(int position, UpdateState state) {
        notifyItemChanged(position, state);
    }

    private void notifyItemStarted(int position, UpdateState state) {
        notifyItemChanged(position, state);
    }

    @Override
    public void onWait(VoiceResourceEntity entity) {
        L.d("SpeechResourceAdapter", "onPause!!");
        UpdateState state = new  UpdateState();
        state.setProgress(0);
        // The entity id is used as the row index. With progress 0 and neither flag set,
        // updateProgress takes its last branch and shows a non-clickable download or downloading
        // label, chosen by the entity's stored state.
        int position = entity.getId();
        mainHandler.post(() -> notifyItemPaused(position, state));
    }

    @Override
    public void onComplete(VoiceResourceEntity entity) {
        // Entities are matched with equals rather than by id, and every match is updated, so
        // duplicates in the list all become state 2 with progress 100.
        if (entities != null) {
            for (VoiceResourceEntity oldEntity : entities) {
                if (oldEntity.equals(entity)) {
                    L.d("SpeechResourceAdapter", "onDownLoadComplete");
                    // 2: downloaded
                    oldEntity.updateStateAndProgress(2, 100);
                }
            }
        }
        // completed makes updateProgress show the clickable "use" label. The check for the
        // currently loaded resource only happens in applyTheme.
        UpdateState state = new UpdateState();
        state.setCompleted(true);
        state.setProgress(100);
        int position = entity.getId();
        mainHandler.post(() -> notifyItemCompleted(position, state));
    }

    @Override
    public void onFail(VoiceResourceEntity entity, int networkType, String reason) {
        // networkType is only logged, and the row update does not use it.
        L.d("SpeechResourceAdapter", "code = " + networkType + "reason = " + reason);
        if (entities != null) {
            for (VoiceResourceEntity oldEntity : entities) {
                if (oldEntity.equals(entity)) {
                    // 0: not downloaded
                    oldEntity.updateStateAndProgress(0, 0);
                }
            }
        }
        // failed takes precedence over completed in updateProgress, and progress stays at its
        // default of 0.
        UpdateState state = new UpdateState();
        state.setCompleted(false);
        state.setFailed(true);
        int position = entity.getId();
        // The reason string becomes the toast text, including the fixed error string that
        // handleUseResult passes in.
        mainHandler.post(() -> showErrorAndNotify(reason, position, state));

    }

    @Override
    public void onProcess(VoiceResourceEntity entity, int progress) {
        // Storing state 1 with the progress lets a later full rebind through applyTheme restore
        // the bar. For example, progress 40 stores (1, 40) and posts a payload with progress 40,
        // so the row shows the bar at 40 with the downloading label.
        if (entities != null) {
            for (VoiceResourceEntity oldEntity : entities) {
                if (oldEntity.equals(entity)) {
                    // 1: downloading
                    oldEntity.updateStateAndProgress(1, progress);
                }
            }
        }
        UpdateState state = new UpdateState();
        state.setProgress(progress);
        int position = entity.getId();
        mainHandler.post(() -> notifyItemProgress(position, state));
    }

    @Override
    public void onStart(VoiceResourceEntity entity) {
        // onStart does not change the stored entity state. The empty payload gives progress 0, and
        // the label in updateProgress depends on whether state 1 has already been stored by
        // onProcess.
        UpdateState state = new UpdateState();
        int position = entity.getId();
        mainHandler.post(() -> notifyItemStarted(position, state));
    }

    /**
     * Base holder with no-op hooks; only SpeechResourceItemViewHolder overrides them.
     */
    public static class SpeechResourceViewHolder extends RecyclerView.ViewHolder {

        public SpeechResourceViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bindView(VoiceResourceEntity entity){}
        public void updateProgress(UpdateState state){}
    }

    /**
     * Declared as an inner class so it can read the adapter's context, entities and view.
     */
    public class SpeechResourceItemViewHolder extends SpeechResourceViewHolder{
        private final TextView nameView;
        private final TextView describeView;
        private final TextProgressBar useButton;
        private final TextProgressBar tryListenView;
        private final ImageView iconView;
        private final LinearLayout resourceUsedLayout;

        public SpeechResourceItemViewHolder(@NonNull View itemView) {
            super(itemView);
            resourceUsedLayout = itemView.findViewById(R.id.ll_resource_used);
            nameView = itemView.findViewById(R.id.tv_resource_item_name_selected);
            describeView = itemView.findViewById(R.id.tv_resource_item_name_des);
            tryListenView = itemView.findViewById(R.id.tv_resource_try_listen);
            useButton = itemView.findViewById(R.id.tv_resource_use);
            iconView = itemView.findViewById(R.id.iv_item_icon);

        }


        @Override
        public void bindView(VoiceResourceEntity entity) {
            describeView.setText(entity.getDescribe());
            nameView.setText(entity.getName());
            // -1 means there is no icon resource, and no image load is started.
            if (entity.getRes() != -1){
                Glide.with(context).load(entity.getRes()).into(iconView);
            }
            Theme theme = ThemeManager.get().getTheme(context);
            resourceUsedLayout.setBackground(theme.drawable(itemView.getContext(),R.drawable.theme_music_list_item_mirror));
            nameView.setTextColor(theme.color(R.color.c_t1));
            describeView.setTextColor(theme.color(R.color.c_t2));
            tryListenView.setTextColor(theme.color(R.color.c_t2));
            // When EngineManager.isTxz() is true, the try-listen and description views are hidden.
            // Nothing in this adapter makes them visible again, so a recycled holder keeps them
            // hidden.
            if (EngineManager.isTxz()) {
                tryListenView.setVisibility(View.GONE);
                describeView.setVisibility(View.GONE);
            }
            applyTheme(theme);
            // A new listener is set on each bind. It looks up the entity by the current adapter
            // position at click time rather than using the entity passed to bindView.
            useButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    SpeechResourceDownloader downloader = SpeechResourceDownloader.getInstance();
                    int position = getAdapterPosition();
                    VoiceResourceEntity entity = entities.get(position);
                    // 0: not downloaded yet
                    if (entity.getState() == 0) {
                        // The download runs on the shared pool, and its progress comes back
                        // through this adapter's listener callbacks.
                        CBThreadPoolExecutor.getThreadPoolExecutor().execute(() -> downloader.download(entity));
                    } else if (view != null) {
                        // The id of the currently loaded resource is taken as its row position, so
                        // that row can be refreshed after the switch.
                        int lastPosition = view.getLoadTittle().getId();
                        L.d("SpeechResourceAdapter", "change id = " + lastPosition + ",position = " + position);
                        // postUseResult moves the result handling to the main thread before any
                        // row is notified.
                        view.useSource(entity, changeResult -> postUseResult(position, lastPosition, entity, changeResult));
                    }
                }

                private void postUseResult(int position, int lastPosition, VoiceResourceEntity entity, int changeResult) {
                    CBThreadPoolExecutor.runOnMainThread(() -> handleUseResult(changeResult, position, lastPosition, entity));
                }

                private void handleUseResult(int changeResult, int position, int lastPosition, VoiceResourceEntity entity) {
                    // A result of 0 means the switch succeeded. Both rows redraw through
                    // applyTheme, the new one to "using" and the previous one back to "use", and
                    // then the host records the new resource.
                    if (changeResult == 0) {
                        notifyItemChanged(position, "change_use_state");
                        notifyItemChanged(lastPosition, "change_use_state");
                        view.onLoadTittle(entity);
                    } else {
                        // Any other result marks the resource as not downloaded and reuses onFail,
                        // which shows the error toast and the download button.
                        entity.updateStateAndProgress(0, 0);
                        SpeechResourceAdapter.this.onFail(entity,-1,MainApplication.getInstance().getString(R.string.speech_resouce_error));
                    }
                }
            });
        }

        @Override
        public void updateProgress(UpdateState state) {
            Theme theme = ThemeManager.get().getTheme(context);
            // The drawables and text color are reset on every update, and the branches below then
            // replace the background or remove the progress drawable as needed.
            useButton.setProgressDrawable(theme.drawable(itemView.getContext(),R.drawable.theme_voice_button_progress));
            useButton.setBackground(theme.drawable(itemView.getContext(),R.drawable.theme_button_voice_resource));
            useButton.setProgress(state.getProgress());
            useButton.setTextColor(theme.color(R.color.c_t3));
            if (state.isFailed()) {
                useButton.setBackground(theme.drawable(itemView.getContext(),R.drawable.theme_button_voice_resource));
                useButton.setProgressDrawable(null);
                useButton.setText(context.getString(R.string.res_download));
                useButton.setClickable(true);
            } else if (state.isCompleted()) {
                useButton.setProgressDrawable(null);
                useButton.setBackground(theme.drawable(itemView.getContext(),R.drawable.theme_button_voice_resource));
                useButton.setText(context.getString(R.string.speech_resource_use));
                useButton.setClickable(true);
            } else {
                // This branch handles start, wait and progress payloads. The label follows the
                // stored entity state, the bar shows the payload's progress, and the button stays
                // unclickable.
                int pos = getAdapterPosition();
                // 1: downloading
                if (entities.get(pos).getState() == 1) {
                    useButton.setText(context.getString(R.string.res_downloading));
                } else {
                    useButton.setText(context.getString(R.string.res_download));
                }
                useButton.setClickable(false);
            }
        }

        /**
         * Draws the button only from the entity at the current adapter position, so it can restore
         * a row after recycling or after a selection change. States other than 0, 1 and 2 leave
         * the button as it is.
         */
        private void applyTheme(Theme theme) {
            int pos = getAdapterPosition();
            VoiceResourceEntity entity = entities.get(pos);
            int state = entity.getState();
            int progress = entity.getShowProgress();
            switch (state) {
                case 1: // downloading
                    useButton.setProgressDrawable(theme.drawable(itemView.getContext(),R.drawable.theme_voice_button_progress));
                    useButton.setProgress(progress);
                    useButton.setText(context.getString(R.string.res_downloading));
                    useButton.setTextColor(theme.color(R.color.c_t3));
                    useButton.setClickable(false);
                    break;
                case 0: // not downloaded
                    useButton.setBackground(theme.drawable(itemView.getContext(),R.drawable.theme_button_voice_resource));
                    useButton.setProgressDrawable(null);
                    useButton.setText(context.getString(R.string.res_download));
                    useButton.setTextColor(theme.color(R.color.c_t3));
                    useButton.setClickable(true);
                    break;
                case 2: // downloaded
                    // view must be non-null here. The loaded resource is matched with equals, and
                    // a match shows a transparent, unclickable "using" label.
                    if (entity.equals(view.getLoadTittle())) {
                        useButton.setText(context.getString(R.string.speech_resource_using));
                        useButton.setTextColor(theme.color(R.color.c_t2));
                        useButton.setProgressDrawable(null);
                        useButton.setBackgroundColor(Color.TRANSPARENT);
                        useButton.setClickable(false);
                    } else {
                        useButton.setText(context.getString(R.string.speech_resource_use));
                        useButton.setBackground(theme.drawable(itemView.getContext(),R.drawable.theme_button_voice_resource));
                        useButton.setTextColor(theme.color(R.color.c_t3));
                        useButton.setClickable(true);
                        useButton.setProgressDrawable(null);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Payload passed from the download callbacks to updateProgress. failed wins over completed,
     * and when neither is set the row shows an in-progress or idle label.
     */
    public static class UpdateState {
        private int progress = 0;
        private boolean completed = false;
        private boolean failed = false;

        /**
         * The private constructor means only code inside SpeechResourceAdapter can create
         * instances.
         */
        private UpdateState() {}

        public int getProgress() {
            return progress;
        }

        public boolean isCompleted() {
            return completed;
        }

        public boolean isFailed() {
            return failed;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public void setFailed(boolean failed) {
            this.failed = failed;
        }

        public void setCompleted(boolean completed) {
            this.completed = completed;
        }
    }


}
