package net.fennora.sytaren.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;

import androidx.annotation.Nullable;

/**
 * On-screen number pad (digits and delete) for fields that must not open the phone's keyboard,
 * e.g. while the screen is projected to the car.
 */
public class NumberKeyboardView extends GridLayout {

    public static final String DELETE = "\u232b";
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};

    @Nullable
    public OnActionListener mActionListener;

    public NumberKeyboardView(Context context) {
        this(context, null);
    }

    public NumberKeyboardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        for (String key : KEYS) {
            Button button = new Button(context);
            button.setText(key);
            button.setGravity(Gravity.CENTER);
            if (key.isEmpty()) {
                button.setEnabled(false);
            } else if (DELETE.equals(key)) {
                button.setOnClickListener(v -> {
                    if (mActionListener != null) {
                        mActionListener.onDeleteClick();
                    }
                });
                button.setOnLongClickListener(v -> {
                    if (mActionListener != null) {
                        mActionListener.onDeleteLongClick();
                    }
                    return true;
                });
            } else {
                button.setOnClickListener(v -> {
                    if (mActionListener != null) {
                        mActionListener.onNumberClick(key);
                    }
                });
            }
            addView(button);
        }
    }

    public void setActionListener(@Nullable OnActionListener listener) {
        mActionListener = listener;
    }

    /** Keeps the field focusable and its cursor, but never opens the soft keyboard. */
    public static void hideEditTextKeyboard(EditText editText) {
        editText.setShowSoftInputOnFocus(false);
    }

    /** Inserts text at the cursor unless the field already holds maxLength characters. */
    public static void onNumberClick(EditText editText, int maxLength, String text) {
        Editable editable = editText.getText();
        if (editable.length() + text.length() > maxLength) {
            return;
        }
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editable.replace(Math.min(start, end), Math.max(start, end), text);
    }

    /** Deletes the selection, or the character before the cursor. */
    public static void onDeleteClick(EditText editText) {
        Editable editable = editText.getText();
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        if (start != end) {
            editable.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            editable.delete(start - 1, start);
        }
    }

    public interface OnActionListener {
        void onNumberClick(String text);

        void onDeleteClick();

        void onDeleteLongClick();
    }
}
