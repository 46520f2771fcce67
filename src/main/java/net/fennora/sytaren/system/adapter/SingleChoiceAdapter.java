/*
 * Shows each string in options as a ListView row with a radio button, and checks only the row
 * whose index equals selectedPosition. setSelectedPosition only stores the index; rows change only
 * when getView runs again.
 */
package net.fennora.sytaren.system.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import net.fennora.sytaren.system.R;

public class SingleChoiceAdapter extends BaseAdapter {

    public final Context context;
    public final String[] options;
    /**
     * Index of the checked row; a value outside 0 to options.length - 1 leaves every row
     * unchecked.
     */
    public int selectedPosition;

    public SingleChoiceAdapter(Context context, String[] options, int defaultSelected) {
        this.context = context;
        this.options = options;
        this.selectedPosition = defaultSelected;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public int getCount() {
        return options.length;
    }

    @Override
    public Object getItem(int position) {
        return options[position];
    }

    @Override
    public long getItemId(int position) {
        // A row's id is simply its index in options.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        // New rows are inflated and their views cached in a holder stored as the tag; recycled
        // rows reuse that holder, which is why both the text and the checked state are set again
        // on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.view_ec_custom_single_choice, parent, false);
            holder = new ViewHolder();

            holder.radioBtn = convertView.findViewById(R.id.radio_btn);
            // The text view is found by the platform id text1 inside the custom layout.
            holder.tvText = convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvText.setText(options[position]);
        holder.radioBtn.setChecked(position == selectedPosition);
        
        return convertView;
    }

    public static class ViewHolder {
        public RadioButton radioBtn;
        public TextView tvText;
    }
}
