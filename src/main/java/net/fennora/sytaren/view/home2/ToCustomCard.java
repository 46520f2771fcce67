/*
 * A home-screen card whose background tap starts a purchase flow. The constructor inflates
 * card_to_custom, finds the background view and attaches clickListener, and topClick replays that
 * same tap through performClick. Each tap checks connectivity first. With a network it asks the
 * ConnectPro held by CustomChargeManger to purchase; without one it shows a toast.
 */
package net.fennora.sytaren.view.home2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.home.IHomeType;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.system.pay.BasePro;
import net.fennora.sytaren.system.pay.ConnectPro;
import net.fennora.sytaren.system.pay.CustomChargeManger;
import net.fennora.sytaren.utils.NetUtils;

public class ToCustomCard extends FrameLayout implements IHomeCard {
    public View cardBackground;

    public ToCustomCard(@NonNull Context context) {
        this(context, null);
    }

    public ToCustomCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToCustomCard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.card_to_custom, this);
        initViews();
        // clickListener is set by a field initializer, which Java runs right after the super call
        // and before these statements, so it already exists when it is attached here.
        initClickListener();
    }

    private void initViews() {
        cardBackground = findViewById(R.id.view_card_bg);
    }

    private void initClickListener() {
        cardBackground.setOnClickListener(clickListener);
    }

    public OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.view_card_bg) {
                // The ConnectPro is fetched again on every tap; if none is registered yet, a tap
                // made with a network does nothing and gives no feedback.
                ConnectPro connectPro = CustomChargeManger.getInstance().getConnectPro();
                if (NetUtils.isOpenNetWork(ToCustomCard.this.getContext())) {
                    if (connectPro != null) {
                        connectPro.onPurchase(ToCustomCard.this.getContext(), 2, 1, BasePro.getSaveUUid());
                    }
                } else {
                    CToast.show(ToCustomCard.this.getContext().getString(R.string.stander_network_avoid));
                }
            }
        }
    };

    @Override
    public IHomeType getIHomeType() {
        return IHomeType.TO_CUSTOM;
    }

    @Override
    public void onResume() {

    }

    @Override
    public float getViewHeight() {
        // 110dp, so about 220 pixels at a density of 2.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void topClick() {
        // Goes through the same listener as a real tap, including its network and null checks.
        cardBackground.performClick();
    }

    @Override
    public void bottomLeftClick() {

    }

    @Override
    public void bottomRightClick() {

    }
}
