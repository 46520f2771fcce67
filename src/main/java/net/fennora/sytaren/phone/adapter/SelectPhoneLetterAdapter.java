package net.fennora.sytaren.phone.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import net.fennora.sytaren.phone.model.LetterCustomContact;

import java.util.ArrayList;
import java.util.List;

/**
 * The vertical letter index beside the contact list.
 */
public class SelectPhoneLetterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnSelectLetterListener {
        void onSelectLetterIndex(int index);
    }

    public final Context context;
    public final OnSelectLetterListener listener;
    public final List<String> letters = new ArrayList<>();

    public SelectPhoneLetterAdapter(Context context, List<LetterCustomContact> list, OnSelectLetterListener listener) {
        this.context = context;
        this.listener = listener;
        invalidData(list);
    }

    public void invalidData(List<LetterCustomContact> list) {
        letters.clear();
        letters.addAll(LetterAdapter.headerLetters(list));
        notifyDataSetChanged();
    }

    @Nullable
    public String getLetterForPosition(int position) {
        return position >= 0 && position < letters.size() ? letters.get(position) : null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(letters.get(position));
        holder.itemView.setOnClickListener(v -> listener.onSelectLetterIndex(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return letters.size();
    }
}
