package net.fennora.sytaren.phone.listener;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.L;

/**
 * One page of the car's phone screen (call log, contacts, dial pad). The page inflates its layout into
 * itself; the layer calls onCreate once its views are there, show/hide as the pager moves, and
 * onDestroy when it closes.
 */
public abstract class PhoneTab extends FrameLayout {
    public boolean showing;

    public PhoneTab(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
    }

    public abstract int getLayoutId();

    public abstract String TAG();

    public abstract void onCreate();

    public abstract void onDestroy();

    public abstract void onThemeChanged(@NonNull Theme theme);

    public void show() {
        showing = true;
        L.d(TAG(), "show");
    }

    public void hide() {
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }
}
