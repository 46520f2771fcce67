package net.fennora.sytaren.phone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.fennora.sytaren.phone.R;
import net.fennora.sytaren.phone.model.CallLogUnit;

import java.util.List;

/**
 * Call-log rows: the name (or the number when there is none), with the count of folded calls, and
 * the time.
 */
public class PhoneCallLogAdapter extends BaseAdapter {
    public final Context context;
    public final List<CallLogUnit> list;

    public PhoneCallLogAdapter(Context context, List<CallLogUnit> list) {
        this.context = context;
        this.list = list;
    }

    public static String title(CallLogUnit unit) {
        String who = TextUtils.isEmpty(unit.getName()) ? unit.getNumber() : unit.getName();
        return unit.getCount() > 1 ? who + " (" + unit.getCount() + ")" : who;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public CallLogUnit getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_phone_call_log, parent, false);
        CallLogUnit unit = getItem(position);
        ((TextView) view.findViewById(R.id.tv_name)).setText(title(unit));
        ((TextView) view.findViewById(R.id.tv_time)).setText(unit.getTime());
        return view;
    }
}
