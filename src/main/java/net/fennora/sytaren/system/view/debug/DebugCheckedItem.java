/*
 * Reusable debug row with a title, a description and a checkbox. It passes card taps and user
 * checkbox toggles to an optional OnActionListener. setChecked lets the host show a stored state
 * without that change coming back through onChecked, by detaching and then reattaching the shared
 * listener field. The title and description can be set from string resources or from plain
 * strings.
 */
package net.fennora.sytaren.system.view.debug;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.checkbox.MaterialCheckBox;

import net.fennora.sytaren.system.R;

public class DebugCheckedItem extends ConstraintLayout {

    public View vCard;
    public TextView vTitle;
    public TextView vDescription;
    public MaterialCheckBox vCheckBox;


    public DebugCheckedItem(@NonNull Context context) {
        this(context, null);
    }

    public DebugCheckedItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DebugCheckedItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.debug_checked_item, this);
        vCard = findViewById(R.id.v_card);
        vTitle = findViewById(R.id.tv_title);
        vDescription = findViewById(R.id.tv_description);
        vCheckBox = findViewById(R.id.v_checked);
        // Card taps are separate from checkbox toggles. They reach onClick, which implementers may
        // leave as the empty default.
        vCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionListener != null) {
                    mActionListener.onClick();
                }
            }
        });
        // mCheckedChangeListener is set by a field initializer, so it is already non-null here
        // even though it is declared below the constructor.
        vCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);
    }

    public void setItemDescription(@StringRes int title, @StringRes int description) {
        setItemDescription(getResources().getString(title), getResources().getString(description));
    }

    public void setItemDescription(String title, String description) {
        vTitle.setText(title);
        vDescription.setText(description);
    }

    /**
     * 主动触发checked修改
     */
    public void setChecked(boolean checked) {
        // Detaching first means this change made in code never reaches onChecked; only user
        // toggles do.
        vCheckBox.setOnCheckedChangeListener(null);
        vCheckBox.setChecked(checked);
        vCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);
    }

    /**
     * One shared instance, so setChecked reattaches exactly the listener that the constructor
     * installed.
     */
    public CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mActionListener != null) {
                mActionListener.onChecked(isChecked);
            }
        }
    };
    /**
     * Null until the host sets it; both callback sites check for null, so earlier taps and toggles
     * are dropped.
     */
    public OnActionListener mActionListener;

    public void setOnActionListener(OnActionListener mActionListener) {
        this.mActionListener = mActionListener;
    }

    public interface OnActionListener {
        void onChecked(boolean isChecked);

        /**
         * Default no-op, so hosts that only care about the checkbox need to implement only
         * onChecked.
         */
        default void onClick() {
        }
    }
}
