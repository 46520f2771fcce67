package net.fennora.sytaren.mirror.vm;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.common.home.IHomeType;
import net.fennora.sytaren.common.view.IMirrorCard;

/**
 * Home card of one twin-space app (its InstallAppInfo): shows the app's name, a tap launches it in
 * the twin space. Two cards of the same package are the same card.
 */
public class VmMirrorAppCard extends FrameLayout implements IMirrorCard {

    @Nullable
    private VMBridge.InstallAppInfo appInfo;
    protected final TextView title;
    protected IHomeType cardType = IHomeType.APP;

    public VmMirrorAppCard(Context context) {
        super(context);
        title = new TextView(context);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(this::onActionUp);
    }

    public void setAppInfo(VMBridge.InstallAppInfo appInfo) {
        this.appInfo = appInfo;
        title.setText(appInfo.appName);
    }

    @Nullable
    public VMBridge.InstallAppInfo getAppInfo() {
        return appInfo;
    }

    /** The card was tapped. */
    protected void onActionUp(View v) {
        if (appInfo != null) {
            VMBridge.getImpl().launchApp(appInfo.packageName);
        }
    }

    @Override
    public IHomeType getCardType() {
        return cardType;
    }

    @Nullable
    private String packageName() {
        return appInfo == null ? null : appInfo.packageName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VmMirrorAppCard && packageName() != null
                && packageName().equals(((VmMirrorAppCard) o).packageName());
    }

    @Override
    public int hashCode() {
        return packageName() == null ? 0 : packageName().hashCode();
    }
}
