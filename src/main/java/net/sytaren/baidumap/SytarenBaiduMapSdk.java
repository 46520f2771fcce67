package net.sytaren.baidumap;

import android.content.Context;

import net.sytaren.baidumap.utils.BMapAuthManager;
import net.sytaren.baidumap.utils.BdNaviDataManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

/**
 * The Baidu map module's entry: the app gives it the UI it shows through (loading, confirm dialog,
 * toast), as the module's pages ask for them.
 */
public class SytarenBaiduMapSdk {
    private static final SytarenBaiduMapSdk instance = new SytarenBaiduMapSdk();
    private Function3<Context, CharSequence, Boolean, Unit> loadingDialogCallBack;
    private Function4<CharSequence, CharSequence, Function0<Unit>, Function0<Unit>, Unit> interceptConfirmDialogCallBack;
    private Function2<Context, CharSequence, Unit> toastCallBack;

    public static SytarenBaiduMapSdk get() {
        return instance;
    }

    /** (context, text, show): show or dismiss the loading dialog. */
    public void setLoadingDialogCallBack(Function3<Context, CharSequence, Boolean, Unit> callBack) {
        loadingDialogCallBack = callBack;
    }

    /** (title, info, onCancel, onEnter): ask the user to confirm. */
    public void setInterceptConfirmDialogCallBack(Function4<CharSequence, CharSequence, Function0<Unit>, Function0<Unit>, Unit> callBack) {
        interceptConfirmDialogCallBack = callBack;
    }

    /** (context, text): show a toast. */
    public void setToastCallBack(Function2<Context, CharSequence, Unit> callBack) {
        toastCallBack = callBack;
    }

    /** Shows a toast through the app's hook; without one nothing shows. */
    public void showToast(Context context, CharSequence text) {
        if (toastCallBack != null) {
            toastCallBack.invoke(context, text);
        }
    }

    public boolean isNavigation() {
        return BdNaviDataManager.get().isNavigation();
    }

    /** Leaves the route planning page: its plan is dropped unless a guidance runs on it. */
    public void onExitRoutePlan() {
        BdNaviDataManager.get().notifyExitRoutePlan();
    }

    /** The car's mini map may resume only while the map's authorisation holds. */
    public boolean IsMiniMapResume() {
        return BMapAuthManager.get().isAuthPassed();
    }
}
