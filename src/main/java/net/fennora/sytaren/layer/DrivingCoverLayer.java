package net.fennora.sytaren.layer;

import android.view.View;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.mirror.BaseLayer;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.utils.L;

/**
 * The cover the car screen lays over the twin space's apps while the car drives
 * (DrivingHelper.isShowTwinSpaceDriving): the app under it can't be used until the car stops. Its
 * button leaves for the car's home (the launcher).
 */
public class DrivingCoverLayer extends BaseLayer {

    private static final String TAG = "DrivingCoverLayer";

    @Override
    public String TAG() {
        return TAG;
    }

    @Override
    public int getLayoutId() {
        return R.layout.mirror_layer_driving_cover;
    }

    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        view.findViewById(R.id.btn_driving_home).setOnClickListener(v -> onFinishAndStartLauncher(true));
    }

    /** The cover takes the car's back key: the app under it stays covered. */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    /** Lays the cover over the car's top page, once. */
    public static void topClick() {
        if (!(LayerManager.get().getTop() instanceof DrivingCoverLayer)) {
            L.d(TAG, "show driving cover");
            LayerManager.get().add(new DrivingCoverLayer());
        }
    }

    /** Takes the cover away when it is on top, so the page under it is used again. */
    public static void popClick() {
        if (LayerManager.get().getTop() instanceof DrivingCoverLayer) {
            L.d(TAG, "pop driving cover");
            LayerManager.get().pop();
        }
    }

    /**
     * The driving ended or the driver left: the cover goes; with startLauncher every page goes
     * and the car's home (launcher) shows.
     */
    public static void onFinishAndStartLauncher(boolean startLauncher) {
        L.d(TAG, "onFinishAndStartLauncher " + startLauncher);
        if (startLauncher) {
            if (LayerManager.get().getLayerCount() > 0) {
                LayerManager.get().popAll();
            }
            return;
        }
        Layer top = LayerManager.get().getTop();
        if (top instanceof DrivingCoverLayer) {
            LayerManager.get().pop();
        } else if (top != null) {
            for (Layer layer : LayerManager.get().getAllLayer()) {
                if (layer instanceof DrivingCoverLayer) {
                    layer.finish();
                }
            }
        }
    }
}
