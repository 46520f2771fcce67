/*
 * Shows a floating image button that is visible only when the music source type stored in shared
 * preferences, or later announced by a ReplaceMusicSourcesEvent, equals this view's source type.
 * Clicking it opens the music playing screen, either as a MusicPlayingFragment pushed through
 * ActivityBridge or as a MusicPlayingLayer added through LayerManager, depending on the type
 * value. The view is subscribed to EventBus only between attach and detach, so source events
 * update it only while it sits in a window.
 */
package net.fennora.sytaren.music.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.data.model.ReplaceMusicSourcesEvent;
import net.fennora.sytaren.music.ui.mirror.layer.MusicPlayingLayer;
import net.fennora.sytaren.music.ui.normal.MusicPlayingFragment;
import net.fennora.sytaren.utils.L;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XmlyFloatImageview extends AppCompatImageView {

    public static final String TAG = "XmlyFloatImageview";
    /**
     * Selects how a click opens the playing screen: 0 pushes a fragment, any other value adds a
     * layer. Only the two-argument constructor reads it from XML; the other constructors keep 0.
     */
    public int type = 0;
    /**
     * Compared with the stored source string to decide visibility; when it equals "radio", clicks
     * also add the xmly_card_type extra.
     */
    public String mSourceType = "xmly";

    public XmlyFloatImageview(@NonNull Context context) {
        super(context);
        init(context);
    }

    public XmlyFloatImageview(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Reads the custom type attribute; the TypedArray is recycled right after, as the
        // framework expects for obtained styled attributes.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XmlyFloatImageview);
        type = typedArray.getInt(R.styleable.XmlyFloatImageview_type, 0);
        typedArray.recycle();

        init(context);
    }

    public XmlyFloatImageview(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        // Runs during construction, so the first visibility check uses the default "xmly" value; a
        // later setSourceType call only takes effect on the next updateStatus.
        updateStatus();
        this.setImageResource(R.drawable.floating_button);
        this.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (type == 0) {
                    // For type 0 nothing happens when the view's context is not a BaseActivity.
                    if (context instanceof BaseActivity) {
                        // Keeps a second playing fragment from being stacked when one is already
                        // on top.
                        if (ActivityBridge.getImpl().getTopFragment() instanceof MusicPlayingFragment) {
                            L.d(TAG, "already add MusicPlayingFragment");
                        } else {
                            MusicPlayingFragment fragment = new MusicPlayingFragment();
                            Bundle bundle = new Bundle();
                            // Both branches build the same bundle content, so the fragment and the
                            // layer receive identical arguments.
                            bundle.putInt("position", -1);
                            if ("radio".equals(mSourceType)) {
                                bundle.putString("xmly_card_type", "radio");
                            }
                            fragment.setArguments(bundle);
                            ActivityBridge.getImpl().addFragment(fragment);
                        }
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", -1);
                    if ("radio".equals(mSourceType)) {
                        bundle.putString("xmly_card_type", "radio");
                    }
                    LayerManager.get().add(new MusicPlayingLayer(), bundle);
                }
            }
        });
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to attach and detach so the bus does not keep a reference to this
        // view after it leaves the window.
        EventBus.getDefault().register(this);
        L.d(TAG,"onAttachedToWindow() EventBus register");
    }
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        L.d(TAG,"onDetachedFromWindow() EventBus unregister");
    }


    /**
     * Delivered on the main thread, so the visibility change below runs where view updates are
     * allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull ReplaceMusicSourcesEvent event) {
        L.d(TAG,"onEvent() event:"+event);
        updateStatus(event.getSources());
    }

    /**
     * Only stores the value; visibility and click extras pick it up on the next updateStatus or
     * click.
     */
    public void setSourceType(String sourceType) {
        mSourceType = sourceType;
    }

    public void updateStatus() {
        // With no stored value the empty default is compared, which hides the view for any
        // non-empty source type.
        String mSources = SpMusicUtil.getString(getContext(), "SP_MUSIC_PLAYED_TYPE", "");
        updateStatus(mSources);
    }

    public void updateStatus(String mSources) {
        // Exact, case-sensitive match: mSourceType "radio" with sources "radio" shows the view,
        // while "xmly" or null sets it GONE, which also frees its layout space.
        if(mSourceType.equals(mSources)){
            this.setVisibility(View.VISIBLE);
        }else{
            this.setVisibility(View.GONE);
        }
    }
}
