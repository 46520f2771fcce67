package net.fennora.sytaren.phone.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.phone.R;

/**
 * The title of the car's phone screen: a back key and the three page tabs (call log, contacts, dial
 * pad). Selecting a tab reports its index.
 */
public class LayerPhoneBigScreenTitleView extends LinearLayout {

    public interface SelectIndexListener {
        void onSelect(int index);
    }

    public static final int[] TABS = {R.string.phone_tab_call_log, R.string.phone_tab_contacts, R.string.phone_tab_dial};

    @Nullable
    public SelectIndexListener selectIndexListener;
    public final TextView backView;
    public int selectedIndex;

    public LayerPhoneBigScreenTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        backView = tab(context, context.getString(R.string.phone_back));
        backView.setOnClickListener(v -> performBack());
        addView(backView);
        for (int i = 0; i < TABS.length; i++) {
            int index = i;
            TextView tab = tab(context, context.getString(TABS[i]));
            tab.setOnClickListener(v -> select(index));
            addView(tab);
        }
        select(0);
    }

    private static TextView tab(Context context, String text) {
        TextView tab = new TextView(context);
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(18);
        tab.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        return tab;
    }

    public void setSelectIndexListener(@Nullable SelectIndexListener listener) {
        this.selectIndexListener = listener;
    }

    public void select(int index) {
        selectedIndex = index;
        for (int i = 0; i < TABS.length; i++) {
            ((TextView) getChildAt(i + 1)).setTypeface(null, i == index ? Typeface.BOLD : Typeface.NORMAL);
        }
        if (selectIndexListener != null) {
            selectIndexListener.onSelect(index);
        }
    }

    /** Closes the phone screen: back on the car's layer stack. */
    public void performBack() {
        LayerManager.get().pop();
    }
}
