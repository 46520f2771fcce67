package net.fennora.sytaren.layer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.inter.ThirdAppOrientationChangeListener;
import net.fennora.sytaren.view.ThirdAppNewSettingOrientationView;

/**
 * The orientation page the app management page opens for the apps just added (arguments:
 * "addedApp"). Leaving it stores the orientations picked and tells the listener which apps
 * changed.
 */
public class SettingAppOrientationLayer extends Layer {

    @Nullable
    private final ThirdAppOrientationChangeListener listener;
    @Nullable
    private ThirdAppNewSettingOrientationView orientationView;

    public SettingAppOrientationLayer(@Nullable ThirdAppOrientationChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public int containerId() {
        return R.id.mirror_container;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {
        orientationView = new ThirdAppNewSettingOrientationView(getContext(), getArguments(), listener);
        return orientationView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (orientationView != null) {
            orientationView.onDestroy();
            orientationView = null;
        }
    }
}
