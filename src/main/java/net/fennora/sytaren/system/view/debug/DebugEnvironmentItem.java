/*
 * Tappable debug card showing a title and a description, with taps passed to an optional
 * OnActionListener. The checkbox in the shared debug_checked_item layout is hidden, so this row
 * only triggers an action and holds no checked state. Text comes from setItemDescription, either
 * as string resources or as plain strings.
 */
package net.fennora.sytaren.system.view.debug;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.checkbox.MaterialCheckBox;

import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;

public class DebugEnvironmentItem extends ConstraintLayout {


    /**
     * May stay null, in which case taps are ignored.
     */
    public OnActionListener mActionListener;

    public interface OnActionListener {
        void onClick();
    }

    public View vCard;

    public TextView vTitle;

    public TextView vDescription;

    public MaterialCheckBox vCheckBox;

    public DebugEnvironmentItem(@NonNull Context context) {
        this(context, null);
    }

    public DebugEnvironmentItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DebugEnvironmentItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.debug_checked_item, this);

        vCard = findViewById(R.id.v_card);
        vTitle = findViewById(R.id.tv_title);
        vDescription = findViewById(R.id.tv_description);
        vCheckBox = findViewById(R.id.v_checked);
        // Hidden because this row reacts to taps rather than holding an on/off state.
        vCheckBox.setVisibility(GONE);
        // The click is bound to the card view, not this container, so only taps inside the card
        // reach the listener.
        vCard.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if(mActionListener != null) mActionListener.onClick();
            }
        });


    }

    /**
     * Resolves both resource ids through getResources and delegates to the String overload. An
     * unknown id makes getString throw.
     */
    public void setItemDescription(@StringRes int title, @StringRes int description){
        setItemDescription(getResources().getString(title), getResources().getString(description));
    }

    public void setItemDescription(String title, String description){
        vTitle.setText(title);
        vDescription.setText(description);
    }

    public void setOnActionListener(OnActionListener listener){
        this.mActionListener = listener;
    }


}
