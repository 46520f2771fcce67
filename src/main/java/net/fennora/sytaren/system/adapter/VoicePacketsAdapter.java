package net.fennora.sytaren.system.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.fennora.sytaren.speech.model.XfVoiceResourceEntity;
import net.fennora.sytaren.system.R;

/**
 * The voice packs: name, state, a button to download or use the pack, and one to hear it.
 * States: 1 not downloaded, 2 downloading, 3 in use, 4 downloaded; audition 5 playing.
 */
public class VoicePacketsAdapter extends RecyclerView.Adapter<VoicePacketsAdapter.ViewHolder> {

    public interface OnItemButtonClickListener {
        void startDownLoad(int position, XfVoiceResourceEntity entity);

        void startAudition(int position, XfVoiceResourceEntity entity);

        void startApply(int position, XfVoiceResourceEntity entity);
    }

    private final List<XfVoiceResourceEntity> mBeans;
    private final Context mContext;
    private OnItemButtonClickListener mListener;

    public VoicePacketsAdapter(List<XfVoiceResourceEntity> beans, Context context) {
        mBeans = beans;
        mContext = context;
    }

    public void setListener(OnItemButtonClickListener listener) {
        mListener = listener;
    }

    /** Stops showing every audition but the one at position. */
    public void resetOhterAudition(int position) {
        for (int i = 0; i < mBeans.size(); i++) {
            if (i != position) {
                mBeans.get(i).setAudition_status(6);
                mBeans.get(i).setAuditionProgress(0);
            }
        }
        notifyDataSetChanged();
    }

    /** The pack at position is the one in use; any other in use goes back to downloaded. */
    public void resetOtherPackets(int position) {
        for (int i = 0; i < mBeans.size(); i++) {
            if (i != position && mBeans.get(i).getStatus() == 3) {
                mBeans.get(i).setStatus(4);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_voice_packets, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        XfVoiceResourceEntity entity = mBeans.get(position);
        holder.tvName.setText(entity.getName());
        int status = entity.getStatus();
        if (status == 2) {
            holder.tvAction.setText(entity.getDownloadProgress() + "%");
        } else {
            holder.tvAction.setText(status == 3 ? R.string.voice_packet_in_use
                    : status == 4 ? R.string.voice_packet_use : R.string.voice_packet_download);
        }
        holder.tvAction.setOnClickListener(v -> {
            if (mListener == null) {
                return;
            }
            int pos = holder.getAdapterPosition();
            if (status == 1) {
                mListener.startDownLoad(pos, entity);
            } else if (status == 4) {
                mListener.startApply(pos, entity);
            }
        });
        holder.tvAudition.setText(entity.getAudition_status() == 5 ? R.string.voice_packet_auditioning : R.string.voice_packet_audition);
        holder.tvAudition.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.startAudition(holder.getAdapterPosition(), entity);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mBeans.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvName, tvAction, tvAudition;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvAction = itemView.findViewById(R.id.tv_action);
            tvAudition = itemView.findViewById(R.id.tv_audition);
        }
    }
}
