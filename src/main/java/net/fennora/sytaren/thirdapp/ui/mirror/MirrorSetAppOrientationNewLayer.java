package net.fennora.sytaren.thirdapp.ui.mirror;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.view.ThirdAppNewSettingOrientationView;

/**
 * The orientation page of the apps just added to the car (arguments: "addedApp"). Leaving it
 * stores the orientations picked.
 */
public class MirrorSetAppOrientationNewLayer extends Layer {
    @Nullable
    private ThirdAppNewSettingOrientationView orientationView;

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
        orientationView = new ThirdAppNewSettingOrientationView(getContext(), getArguments(), null);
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
