package net.fennora.sytaren.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.fennora.sytaren.phone.R;
import net.fennora.sytaren.phone.model.CustomContact;
import net.fennora.sytaren.phone.model.LetterCustomContact;
import net.fennora.sytaren.phone.utils.PhoneUtils;

import java.util.List;

/**
 * The contact list grouped by letter: a header row per letter, then its contacts. Tapping a contact
 * calls it.
 */
public class LetterCustomContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_CONTACT = 1;
    public final List<LetterCustomContact> list;
    public final Context context;

    public LetterCustomContactAdapter(List<LetterCustomContact> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).isHeader() ? TYPE_HEADER : TYPE_CONTACT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_phone_contact, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LetterCustomContact item = list.get(position);
        TextView name = holder.itemView.findViewById(R.id.tv_name);
        TextView number = holder.itemView.findViewById(R.id.tv_number);
        CustomContact contact = item.getCustomContact();
        if (contact == null) {
            name.setText(item.getLetter());
            number.setText("");
            holder.itemView.setOnClickListener(null);
        } else {
            name.setText(contact.getName());
            number.setText(contact.getNumber());
            holder.itemView.setOnClickListener(v -> PhoneUtils.clickCallPhone(context, contact.getName(), contact.getNumber(), 1));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
