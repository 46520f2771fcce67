package net.fennora.sytaren.mirror.presenter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.mirror.MirrorNaviCard;
import net.fennora.sytaren.utils.L;

/**
 * The phone home's actions (PhoneStandardRoot): the map card's home and company buttons plan the
 * way there, and the page commands open their pages on the phone's layers, with the same page
 * codes as the car root (1 map, 5 home, 6 company, 7 home page, 8/9 search end or way point).
 */
public class PhoneStandardPresenter {

    private static final String TAG = "PhoneStandardPresenter";
    @Nullable
    private LayerManagerImpl mLayerManager;

    public PhoneStandardPresenter(@NonNull LayerManagerImpl layerManager) {
        mLayerManager = layerManager;
    }

    public void onMapHomeClickListener() {
        MirrorNaviCard.checkPlan(MainApplication.getInstance(), 0);
    }

    public void onMapCompanyClickListener() {
        MirrorNaviCard.checkPlan(MainApplication.getInstance(), 1);
    }

    public void onExecuteAppPage(int page) {
        L.d(TAG, "onExecuteAppPage " + page);
        switch (page) {
            case 1:
                MirrorNaviCard.performTopClick(true);
                break;
            case 5:
                onMapHomeClickListener();
                break;
            case 6:
                onMapCompanyClickListener();
                break;
            case 7:
                if (mLayerManager != null) {
                    mLayerManager.popAll();
                }
                break;
            case 8:
            case 9:
                MirrorNaviCard.searchNearby(MainApplication.getInstance(), page);
                break;
            default:
                break;
        }
    }

    public void onDestroy() {
        mLayerManager = null;
    }
}
