package net.fennora.sytaren.phone.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.phone.R;
import net.fennora.sytaren.theme.Theme;

/**
 * The T9 dial pad: twelve keys (1-9, *, 0, #) and a dial key. A key press hands its character to the
 * callback; the dial key asks it to dial.
 */
public class DialView extends GridLayout {
    public static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};

    public interface DiaviewCallback {
        void addSingleDialCharacter(String str);

        void dial();
    }

    @Nullable
    public DiaviewCallback callback;
    public final TextView dialKey;

    public DialView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        for (String key : KEYS) {
            TextView keyView = newKey(context, key);
            keyView.setOnClickListener(v -> {
                if (callback != null) {
                    callback.addSingleDialCharacter(key);
                }
            });
            addView(keyView);
        }
        dialKey = newKey(context, context.getString(R.string.phone_dial));
        dialKey.setOnClickListener(v -> {
            if (callback != null) {
                callback.dial();
            }
        });
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(spec(UNDEFINED), spec(0, 3, 1f));
        addView(dialKey, params);
    }

    private static TextView newKey(Context context, String text) {
        TextView key = new TextView(context);
        key.setText(text);
        key.setGravity(Gravity.CENTER);
        key.setTextSize(24);
        key.setMinHeight((int) (48 * context.getResources().getDisplayMetrics().density));
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(spec(UNDEFINED), spec(UNDEFINED, 1f));
        key.setLayoutParams(params);
        return key;
    }

    public void setDialViewCallback(@Nullable DiaviewCallback callback) {
        this.callback = callback;
    }

    public void onThemeChanged(@NonNull Theme theme) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(theme.color(R.color.c_t1));
        }
        dialKey.setBackgroundColor(theme.color(R.color.phone_dial_key_bg));
    }
}
