package net.fennora.sytaren.mirror;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import net.fennora.sytaren.bridge.OpenMirrorAppBridge;
import net.fennora.sytaren.common.home.IHomeType;
import net.fennora.sytaren.common.view.IMirrorCard;
import net.fennora.sytaren.thirdapp.entity.AppInfo;

/**
 * Home card of one phone app added for the car (its AppInfo): shows the app's name, a tap opens the
 * app in the mirror. Two cards of the same package are the same card.
 */
public class MirrorAppCard extends FrameLayout implements IMirrorCard {

    @Nullable
    private AppInfo appInfo;
    private final TextView title;

    public MirrorAppCard(Context context) {
        super(context);
        title = new TextView(context);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(v -> {
            if (appInfo != null) {
                OpenMirrorAppBridge.getImpl().openMirrorApp(getContext(), appInfo.getPackage_name());
            }
        });
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
        title.setText(appInfo.getName());
    }

    /** The package of the app the card stands for. */
    @Nullable
    public String getRecordedString() {
        return appInfo == null ? null : appInfo.getPackage_name();
    }

    @Override
    public IHomeType getCardType() {
        return IHomeType.APP;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MirrorAppCard && getRecordedString() != null
                && getRecordedString().equals(((MirrorAppCard) o).getRecordedString());
    }

    @Override
    public int hashCode() {
        return getRecordedString() == null ? 0 : getRecordedString().hashCode();
    }
}
