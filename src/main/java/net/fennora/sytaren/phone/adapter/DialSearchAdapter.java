package net.fennora.sytaren.phone.adapter;

import android.content.Context;

import net.fennora.sytaren.phone.model.CustomContact;

import java.util.List;

/**
 * The T9 results of the phone-side dial page; the page itself handles a tap on a row.
 */
public class DialSearchAdapter extends LayerPhoneContactAdapter {
    public DialSearchAdapter(Context context, List<CustomContact> contacts) {
        super(context, contacts, false);
    }

    @Override
    public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
        android.view.View view = super.getView(position, convertView, parent);
        view.setOnClickListener(null);
        view.setClickable(false);
        return view;
    }
}
