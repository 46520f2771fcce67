package net.fennora.sytaren.speech.txz;

import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.utils.L;

/**
 * Tells the speech engine which voice page the app has opened (music 11, audio 13, downloads 14,
 * news 117...), so that list words and paging apply to it.
 */
public class TxzBizDefault {
    private static final String TAG = "TxzBizDefault";
    private static final TxzBizDefault INSTANCE = new TxzBizDefault();

    public static TxzBizDefault getInstance() {
        return INSTANCE;
    }

    public void asrPage(int page) {
        L.d(TAG, "asrPage " + page);
        EngineManager.getEngine().uIBridgeManager().selectPage(page);
    }
}
