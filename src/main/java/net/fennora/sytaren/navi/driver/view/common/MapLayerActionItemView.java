package net.fennora.sytaren.navi.driver.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fennora.sytaren.navi.R;

/**
 * One action of the group map's settings panel: an icon over a label, both given in the layout
 * (actionIcon, actionText); the panel recolours the label and swaps the icon.
 */
public class MapLayerActionItemView extends LinearLayout {
    private final ImageView iconView;
    private final TextView textView;

    public MapLayerActionItemView(Context context) {
        this(context, null);
    }

    public MapLayerActionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        textView = new TextView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MapLayerActionItemView);
        iconView.setImageDrawable(a.getDrawable(R.styleable.MapLayerActionItemView_actionIcon));
        textView.setText(a.getText(R.styleable.MapLayerActionItemView_actionText));
        a.recycle();
    }

    public void onUpdateTextColor(int color) {
        textView.setTextColor(color);
    }

    public void onUpdateDrawable(int drawableId) {
        iconView.setImageResource(drawableId);
    }
}
