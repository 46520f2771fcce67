package net.fennora.sytaren.phone.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import net.fennora.sytaren.phone.R;
import net.fennora.sytaren.phone.model.CustomContact;
import net.fennora.sytaren.phone.utils.PhoneUtils;

import java.util.List;

/**
 * The T9 results under the dial pad: name and number, with the matched part shown in colour. Tapping a
 * row calls the contact and, with clearOnCall, clears the input.
 */
public class LayerPhoneContactAdapter extends BaseAdapter {
    public interface ClearInputListener {
        void clearInput();
    }

    public final Context context;
    public final List<CustomContact> contacts;
    public final boolean clearOnCall;
    @Nullable
    public ClearInputListener clearInputListener;

    public LayerPhoneContactAdapter(Context context, List<CustomContact> contacts, boolean clearOnCall) {
        this.context = context;
        this.contacts = contacts;
        this.clearOnCall = clearOnCall;
    }

    public void setClearInputListener(@Nullable ClearInputListener listener) {
        this.clearInputListener = listener;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public CustomContact getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static CharSequence highlight(@Nullable String text, int start, int length, boolean matched) {
        if (text == null) {
            return "";
        }
        if (!matched || start < 0 || start + length > text.length()) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(0xFF42A5F5), start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_phone_contact, parent, false);
        CustomContact contact = getItem(position);
        CustomContact.SearchByType by = contact.getmSearchByType();
        ((TextView) view.findViewById(R.id.tv_name)).setText(highlight(contact.getName(), contact.getmMatchStartIndex(),
                contact.getmMatchLength(), by == CustomContact.SearchByType.SearchByName));
        ((TextView) view.findViewById(R.id.tv_number)).setText(highlight(contact.getNumber(), contact.getmMatchStartIndex(),
                contact.getmMatchLength(), by == CustomContact.SearchByType.SearchByPhoneNumber));
        view.setOnClickListener(v -> {
            PhoneUtils.clickCallPhone(context, contact.getName(), contact.getNumber(), 1);
            if (clearOnCall && clearInputListener != null) {
                clearInputListener.clearInput();
            }
        });
        return view;
    }
}
