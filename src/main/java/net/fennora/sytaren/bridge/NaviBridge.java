package net.fennora.sytaren.bridge;

import net.fennora.sytaren.utils.L;

/**
 * Forwards to the build's NaviBridgeImpl, loaded by name. A build without the navigation module
 * has none: then navigation, Baidu and weather are off and a location request fails at once.
 */
public class NaviBridge implements NaviBridgeInterface {

    private static volatile NaviBridgeInterface sInstance;
    private NaviBridgeInterface mImpl;

    public static NaviBridgeInterface getImpl() {
        if (sInstance == null) {
            synchronized (NaviBridge.class) {
                if (sInstance == null) {
                    sInstance = new NaviBridge();
                }
            }
        }
        return sInstance;
    }

    private NaviBridge() {
        String implName = getClass().getName() + "Impl";
        try {
            mImpl = (NaviBridgeInterface) Class.forName(implName).newInstance();
        } catch (Exception e) {
            L.e("NaviBridge", "not support " + implName);
        }
    }

    @Override
    public boolean enableNavi() {
        return mImpl != null && mImpl.enableNavi();
    }

    @Override
    public boolean enableBaidu() {
        return mImpl != null && mImpl.enableBaidu();
    }

    @Override
    public boolean enableWeather() {
        return mImpl != null && mImpl.enableWeather();
    }

    @Override
    public void onBackHomeClick() {
        if (mImpl != null) {
            mImpl.onBackHomeClick();
        }
    }

    @Override
    public void startLbsOnce(OnLbsResultListener listener) {
        if (mImpl != null) {
            mImpl.startLbsOnce(listener);
        } else if (listener != null) {
            listener.onResult(false);
        }
    }
}
