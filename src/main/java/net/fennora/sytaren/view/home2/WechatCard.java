/*
 * A home-screen card that sends the user to a permission screen while the helper's check reports
 * the needed permission missing. The three-argument constructor inflates card_wechat and keeps the
 * background view. Through registerListeners, it also subscribes the card to the default EventBus
 * and attaches its click handlers. onDestroy undoes the EventBus registration, so each constructed
 * card needs onDestroy to be called or the bus keeps a reference to it. onResume posts
 * onMainResume to the main thread, and topClick replays a background tap.
 */
package net.fennora.sytaren.view.home2;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.home.IHomeType;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.permission.DangerousPermissionFragment;
import net.fennora.sytaren.utils.DangerPermissionCheckHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WechatCard extends AbstractHomeCardView implements IHomeCard {
    public WechatCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        // The three-argument constructor does not set context, so only the one- and two-argument
        // paths fill it.
        this.context = context;
    }

    public WechatCard(@NonNull Context context) {
        this(context, null);
        this.context = context;
    }

    public WechatCard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.card_wechat, this);

        cardBackground = findViewById(R.id.view_card_bg);

        registerListeners();
    }

    public View cardBackground;
    public boolean enabled = true;
    public Context context;

    private void registerListeners() {
        // EventBus requires at least one @Subscribe method on a registered object, and
        // onEventMainThread meets that requirement.
        EventBus.getDefault().register(this);

        cardBackground.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (!DangerPermissionCheckHelper.wechatPermissionSuccess()) {
                    Bundle bundle = new Bundle();
                    // The bundle with from_which 0 is handed to the bridge together with a new
                    // DangerousPermissionFragment; when the permission check passes, the tap does
                    // nothing.
                    bundle.putInt("from_which", 0);
                    ActivityBridge.getImpl().replaceFragment(new DangerousPermissionFragment(), bundle);
                }
            }
        });

        this.findViewById(R.id.rl_bottom_wechat).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (enabled) {
                    Context cardContext = context;
                }
            }
        });
    }

    /**
     * Delivered on the main thread for any posted Pair event, since generic types are erased; only
     * key 0 is singled out, and neither branch changes the card's state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@Nullable Pair<Integer, Boolean> pair) {
        switch (pair.first) {
            case 0:
                boolean granted = pair.second;
                return;
            default:
                return;
        }
    }


    @Override
    public IHomeType getIHomeType() {
        return IHomeType.WECHAT;
    }

    @Override
    public void onResume() {
        CBThreadPoolExecutor.runOnMainThread(this::onMainResume);
    }

    @Override
    public float getViewHeight() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void topClick() {
        if (cardBackground != null) {
            cardBackground.performClick();
        }
    }

    @Override
    public void bottomLeftClick() {

    }

    @Override
    public void bottomRightClick() {

    }

    public void onEasyConnectChanged(boolean connected) {

    }

    private void onMainResume() {

    }

}
