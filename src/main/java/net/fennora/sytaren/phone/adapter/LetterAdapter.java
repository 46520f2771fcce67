package net.fennora.sytaren.phone.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.fennora.sytaren.phone.listener.LetterListener;
import net.fennora.sytaren.phone.model.LetterCustomContact;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter grid: one cell per letter that has contacts; tapping one jumps the list to it.
 */
public class LetterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final LetterListener listener;
    public final Context context;
    public final List<String> letters = new ArrayList<>();
    public final int itemWidth;
    public final int itemHeight;

    public LetterAdapter(LetterListener listener, Context context, List<LetterCustomContact> list, int itemWidth, int itemHeight) {
        this.listener = listener;
        this.context = context;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        invalidData(list);
    }

    /** The header letters of the list, in order. */
    public static List<String> headerLetters(List<LetterCustomContact> list) {
        List<String> letters = new ArrayList<>();
        for (LetterCustomContact item : list) {
            if (item.isHeader() && item.getLetter() != null) {
                letters.add(item.getLetter());
            }
        }
        return letters;
    }

    public void invalidData(List<LetterCustomContact> list) {
        letters.clear();
        letters.addAll(headerLetters(list));
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(22);
        cell.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String letter = letters.get(position);
        ((TextView) holder.itemView).setText(letter);
        holder.itemView.setOnClickListener(v -> listener.searchLetter(letter));
    }

    @Override
    public int getItemCount() {
        return letters.size();
    }
}
