package net.fennora.sytaren.system.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.source_bean.StringBean;

/**
 * The personal center's grid of functions, by their titles, filled with blank cells to whole rows
 * of four. A click goes by the title shown.
 */
public class PersonalCenterGVAdapter extends BaseAdapter {
    public static final int COLUMNS = 4;
    private final Context mContext;
    private final List<String> mItems = new ArrayList<>();

    public PersonalCenterGVAdapter(Context context) {
        mContext = context;
        StringBean bean = StringBean.getInstance(context);
        mItems.add(bean.my_foot_mark);
        mItems.add(bean.milestone_ranking);
        mItems.add(bean.off_map);
        mItems.add(bean.suggestion_feedback);
        mItems.add(bean.settings);
        while (mItems.size() % COLUMNS != 0) {
            mItems.add("");
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public String getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_personal_center_gv, parent, false);
        }
        TextView name = convertView.findViewById(R.id.tv_item_name);
        name.setText(getItem(position));
        return convertView;
    }
}
