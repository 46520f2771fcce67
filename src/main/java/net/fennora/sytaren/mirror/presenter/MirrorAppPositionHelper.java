/*
 * Keeps an ordered list of mirror cards up to date as apps, the car connection and the configured
 * page order change. Fixed home cards come from the listener's getCard for each IHomeType. App
 * cards come either from AppInfoManager's installed apps or, when VM support and the VM grid page
 * are both on, from VmMirrorAppHelper callbacks that are debounced on the main-thread handler.
 * After a rebuild, most paths call the listener's onAccomplish(false), and sendPageList hands the
 * static sendPageListRunnable to CBThreadPoolExecutor so DisplayService.sendPageList pushes the
 * result to the car. The card list belongs to the caller and is changed in place.
 */
package net.fennora.sytaren.mirror.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.home.IHomeType;
import net.fennora.sytaren.common.view.IMirrorCard;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.ecsdk.DisplayService;
import net.fennora.sytaren.inter.OnCardChangeListener;
import net.fennora.sytaren.mirror.MirrorAppCard;
import net.fennora.sytaren.mirror.MirrorManageAppCard;
import net.fennora.sytaren.mirror.vm.VmAppListStatusCallback;
import net.fennora.sytaren.mirror.vm.VmMirrorAppCard;
import net.fennora.sytaren.mirror.vm.VmMirrorAppHelper;
import net.fennora.sytaren.mirror.vm.VmMirrorFixedAppCard;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.thirdapp.entity.AppInfo;
import net.fennora.sytaren.thirdapp.inter.AppNotifyAction;
import net.fennora.sytaren.thirdapp.inter.InstallPackageAction;
import net.fennora.sytaren.thirdapp.present.AppInfoManager;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.PageSetting;
import net.fennora.sytaren.view.home2.IHomeCard;

import org.jetbrains.annotations.NotNull;

/**
 * Most listener overrides have empty bodies. Only onPackageRemove, onClearAction and onLoginAction
 * change the list or push it to the car.
 */
public class MirrorAppPositionHelper implements InstallPackageAction, AppNotifyAction, OnCardChangeListener {

    private static final String TAG = "MirrorAppPositionHelper";

    /**
     * This handler is bound to the main looper, so every pendingUpdate runs on the main thread,
     * whichever thread the VM callback arrived on.
     */
    public Handler handler;

    public interface OnListActionListener {
        /**
         * 卡片列表变更完成
         */
        void onAccomplish(boolean providerHint);

        /**
         * This may return null for a type, and every caller here skips a null card.
         */
        IMirrorCard getCard(IHomeType cardType);
    }

    public Context context;
    /**
     * This holds the caller's own list object, so every add and remove below is visible to whoever
     * passed it in.
     */
    public final List<IMirrorCard> cardList;
    public OnListActionListener listener;

    public MirrorAppPositionHelper(Context context, List<IMirrorCard> mCardList, OnListActionListener listener) {
        this.context = context;
        this.cardList = mCardList;
        this.listener = listener;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Places the cards for cardTypeList at the front in the given order. It then adds IMAGE (phone
     * layer) or CAR_CONTROL (other layers), and finally the VM and desktop cards through
     * addOtherCardToList.
     */
    public final void addCardsToList(@NonNull ArrayList<IHomeType> cardTypeList) {
        // curPos counts the cards inserted so far, so each new card lands right after the previous
        // one. Example: with [A, B] and types [X, Y], X goes in at 0 giving [X, A, B], then Y goes
        // in at 1 giving [X, Y, A, B].
        int curPos = 0;
        for (IHomeType cardType : cardTypeList) {
            if (listener != null) {
                IMirrorCard iCard = listener.getCard(cardType);
                if (null != iCard) {
                    synchronized (cardList) {
                        if (curPos < cardList.size()) {
                            cardList.add(curPos, iCard);
                        } else {
                            cardList.add(iCard);
                        }
                        // curPos only advances for a non-null card, so a type with no card leaves
                        // no gap.
                        curPos++;
                    }
                }
            }
        }
        // On the phone layer, the IMAGE card sits directly after the ordered cards, and only if an
        // equal card is not already in the list.
        if (context instanceof BaseActivity) {//手机端界面
            if (listener != null) {
                IMirrorCard iCard = listener.getCard(IHomeType.IMAGE);
                L.d(TAG, "image card = " + iCard);
                synchronized (cardList) {
                    if (null != iCard && !cardList.contains(iCard)) {
                        if (curPos < cardList.size()) {
                            cardList.add(curPos, iCard);
                        } else {
                            cardList.add(iCard);
                        }
                    }
                }

            }
        }
        // On other layers, CAR_CONTROL is put at index 0, ahead even of the ordered cards. The
        // contains check keeps it from being added twice.
        if (!(context instanceof BaseActivity)) {//非手机端界面
            if (listener != null) {
                IMirrorCard iCard = listener.getCard(IHomeType.CAR_CONTROL);
                L.d(TAG, "CAR_CONTROL card = " + iCard);
                if (null != iCard && !cardList.contains(iCard)) {
                    synchronized (cardList) {
                        cardList.add(0, iCard);
                    }
                }
            }
        }
        addOtherCardToList();
    }

    //添加虚仿中控及车机桌面
    public void addOtherCardToList() {
        L.d(TAG, "canUseSystemVirtualDisplay = " + MediaProjectService.getInstance().canUseSystemVirtualDisplay() + ",isPhoneLayer = " + (context instanceof BaseActivity));
        if (listener == null) {
            L.e(TAG, "addCarDesktopToList list = null");
            return;
        }
        //添加虚仿中控
        if (MediaProjectService.getInstance().canUseSystemVirtualDisplay() && !(context instanceof BaseActivity)) {//非手机端界面
            IMirrorCard iCard = listener.getCard(IHomeType.CAR_VIVO);
            L.d(TAG, "CAR_VIVO card = " + iCard);
            // CAR_VIVO is added only when this index is already inside the list (position < size),
            // so it never grows the list past that slot. Otherwise only an error is logged.
            int position = MediaProjectService.HOME_CARD_SIZE - 2;
            synchronized (cardList) {
                if (null != iCard && position < cardList.size() && !cardList.contains(iCard)) {
                    cardList.add(position, iCard);
                } else {
                    L.e(TAG, position + "<" + cardList.size() + " or contains card");
                }
            }
        }

        //添加车机桌面
        PXCForCar pxcForCar = PXCService.getInstance(context).getPXCForCar();
        L.d(TAG, "supportBackDesktop = " + pxcForCar.supportBackDesktop() + ",isPhoneLayer = " + (context instanceof BaseActivity));
        PXCForCar currentPxcForCar = PXCService.getInstance(context).getPXCForCar();
        boolean needAddDesktop = false;
        // The desktop card needs back-desktop support and an active connection. In cover mode it
        // is then added only on non-phone layers, otherwise only when isFixTrueMirror is true.
        if (currentPxcForCar.supportBackDesktop() && currentPxcForCar.isConnecting()) {
            if (currentPxcForCar.isCoverMode()) {
                needAddDesktop = !(context instanceof BaseActivity);
            } else {
                needAddDesktop = currentPxcForCar.isFixTrueMirror();
            }
        }
        if (needAddDesktop) {
            IMirrorCard iCard = listener.getCard(IHomeType.CAR_DESKTOP);
            L.d(TAG, "CAR_DESKTOP card = " + iCard);
            int position = MediaProjectService.HOME_CARD_SIZE - 1;
            // The position is clamped to size - 1 (but not below 0), so the desktop card lands just before the
            // current last card. For example, with 5 cards and a computed position of 6, it
            // becomes 4.
            if (position >= cardList.size() - 1) {
                position = Math.max(cardList.size() - 1, 0);
            }
            synchronized (cardList) {
                // The clamped position is at most size - 1, so add(position, ...) stays within
                // range even on an empty list (position 0).
                if (null != iCard && !cardList.contains(iCard)) {
                    cardList.add(position, iCard);
                }
            }
        } else {
            L.d(TAG, "addCarDesktopToList " + pxcForCar.supportBackDesktop());
        }
        L.d(TAG, "mCardList = " + cardList + "size = " + cardList.size());
    }

    @Override
    public void onPackageAdd(AppInfo appInfo) {
        //PackageAdd 先不用

    }

    @Override
    public int getInstallActionOrder() {
        return 1;
    }

    @Override
    public void onPackageRemove(AppInfo appInfo) {
        // A null appInfo does nothing, not even a page push. When the VM grid page is supported,
        // the list is left alone but the page list is still sent.
        if (null != appInfo) {
            if (!Config.supportVmGongGePage()) {
                String toBeRemovePkgName = appInfo.getPackage_name();
                IMirrorCard toBeRemoInstallappCard = null;
                if (toBeRemovePkgName != null) {
                    // The scan runs backwards and stops at the first match, so only the last
                    // MirrorAppCard with that package is removed. onAccomplish fires only when a
                    // card was actually removed.
                    for (int i = cardList.size() - 1; i >= 0; i--) {
                        IMirrorCard card = cardList.get(i);
                        if (card instanceof MirrorAppCard) {
                            String packageName = ((MirrorAppCard) card).getRecordedString();
                            if (toBeRemovePkgName.equals(packageName)) {
                                toBeRemoInstallappCard = card;
                                break;
                            }
                        }
                    }
                }
                if (toBeRemoInstallappCard != null) {
                    cardList.remove(toBeRemoInstallappCard);
                    if (listener != null) {
                        listener.onAccomplish(false);
                    }
                }
            }
            sendPageList();
        }
    }

    /**
     * Builds the app cards from one of two sources. The VM path registers vmAppListCallback and
     * feeds in the current VM list; that update only takes effect about 200 ms later on the
     * handler. The other path appends one card per non-null AppInfo, in AppInfoManager's order.
     */
    public void initAppCardPosition() {
        L.d(TAG, "initAppCardPosition: ");
        if (VMBridge.getImpl().supportVM() && Config.supportVmGongGePage()) {
            VmMirrorAppHelper.getInstance().registerVmAppListStatusCallback(vmAppListCallback);
            onUpdateAppList(VmMirrorAppHelper.getInstance().getVmAppList());
        } else {
            List<AppInfo> installAppInfoList = AppInfoManager.getInstance().getAllAppInfos();
            for (int i = 0; i < installAppInfoList.size(); i++) {
                AppInfo appInfo = installAppInfoList.get(i);
                if (appInfo == null) {
                    L.d(TAG, "initAppCardPosition() continue because appInfo null");
                    continue;
                }
                L.d(TAG, "initAppCardPosition: i=" + i + " ,pkgName=" + appInfo.getPackage_name());
                // The "blank" entry becomes the app-management card. It is left out while
                // connected with VM support, when VM phone-only use is not allowed and the product
                // is not the standard one.
                if ("blank".equals(appInfo.getPackage_name())) {

                    boolean isByPhoneStandard = MediaProjectService.getInstance().isStandardProduct();
                    if (PXCService.getInstance(context).getPXCForCar().isConnecting() && VMBridge.getImpl().supportVM() && !VMBridge.getImpl().isAllowUseVmPhoneOnly() && !isByPhoneStandard) {
                        //虚拟机模式下不显示应用管理卡片
                        L.d(TAG, "initAppCardPosition() : vm mode, not show MirrorManageAppCard");
                        continue;
                    } else {
                        MirrorManageAppCard card = new MirrorManageAppCard(context);
                        // A fresh card is built each time, so this duplicate check depends on the
                        // card class's equals.
                        if (!cardList.contains(card)) {
                            cardList.add(card);
                        } else {
                            L.d(TAG, "skip add MirrorManageAppCard because exist in CardList");
                        }

                    }
                } else {
                    MirrorAppCard card = new MirrorAppCard(context);
                    card.setAppInfo(appInfo);
                    if (!cardList.contains(card)) {
                        cardList.add(card);
                    } else {
                        L.d(TAG, "skip add MirrorAppCard because exist in CardList " + appInfo);
                    }
                }
            }
        }
    }

    /**
     * This holds the most recently scheduled update. Each new one cancels the previous one before
     * it runs.
     */
    public Runnable pendingUpdate = null;

    /**
     * Debounces list updates: each call removes the pending runnable and posts a new one 200 ms
     * later, so only the last list in a burst is applied. Example: calls at 0 ms and 150 ms cause
     * a single rebuild at about 350 ms, using the second list.
     */
    private void onUpdateAppList(List<VMBridge.InstallAppInfo> installedAppList) {
        L.d(TAG, "onUpdateAppList: " + installedAppList.size());
        if (pendingUpdate != null) {
            handler.removeCallbacks(pendingUpdate);
        }
        pendingUpdate = new Runnable() {
            @Override
            public void run() {
                if (installedAppList.size() > 0) {
                    for (VMBridge.InstallAppInfo installedApp : installedAppList) {
                        L.d(TAG, "onUpdateAppList: new:" + installedApp);
                        VmMirrorAppCard newCard = new VmMirrorAppCard(context);
                        newCard.setAppInfo(installedApp);
                        // indexOf relies on VmMirrorAppCard equals to match an existing card to
                        // this app.
                        int index = cardList.indexOf(newCard);
                        if (index < 0) {
                            // For an app with no card yet, state 3 is never added. After that, a
                            // type with the 0x1000 bit set is always added, and otherwise state 0
                            // is skipped.
                            if (installedApp.vmInstallState == 3) {
                                continue;
                            }
                            if ((installedApp.type & 0x1000) == 0x1000) {
                                cardList.add(newCard);
                                L.d(TAG, "add default app");
                                continue;
                            }
                            //ignore not installed app card
                            if (installedApp.vmInstallState != 0) {
                                L.d(TAG, "onUpdateAppList: add new: " + installedApp);
                                cardList.add(newCard);
                            } else {
                                L.d(TAG, "onUpdateAppList: ignore not install app: " + installedApp);
                            }
                        } else {
                            IMirrorCard iMirrorCard = cardList.get(index);
                            if (iMirrorCard instanceof VmMirrorAppCard) {
                                VmMirrorAppCard oldCard = (VmMirrorAppCard) iMirrorCard;
                                // For an app that already has a card, the card is swapped for the
                                // new one at the same index. Instead it is dropped, with nothing
                                // re-added, when the state is 3, or when the state is 0 and this
                                // is not the first default-app import. The 0x1000 bit exempts an
                                // app from that removal.
                                if ((installedApp.type & 0x1000) == 0x1000) {
                                    L.d(TAG, "list contains default app");
                                } else if (installedApp.vmInstallState == 3 || (installedApp.vmInstallState == 0 && !VmMirrorAppHelper.getInstance().isFirstTimeImportDefaultApp())) {
                                    L.d(TAG, "onUpdateAppList: remove old: " + oldCard.getAppInfo());
                                    cardList.remove(iMirrorCard);
                                    continue;
                                } else {
                                    L.d(TAG, "onUpdateAppList: replace old: " + oldCard.getAppInfo());
                                }
                                // Removing before add(index, ...) keeps the replacement in the old
                                // slot and the list size unchanged.
                                cardList.remove(iMirrorCard);
                                cardList.add(index, newCard);
                            }

                        }
                    }
                }
                // The second pass drops every VmMirrorAppCard whose app is missing from the new
                // list, except the "blank" manager card. Iterator.remove lets cards be removed
                // mid-loop without the list's concurrent-modification failure. An exception is
                // only logged, which can leave the pass partly done.
                try {
                    Iterator<IMirrorCard> iterator = cardList.iterator();
                    while (iterator.hasNext()) {
                        IMirrorCard iMirrorCard = iterator.next();
                        if (iMirrorCard instanceof VmMirrorAppCard) {
                            VMBridge.InstallAppInfo installedApp = ((VmMirrorAppCard) iMirrorCard).getAppInfo();
                            if (installedApp != null) {
                                if (!"blank".equals(installedApp.packageName) && !installedAppList.contains(installedApp)) {
                                    iterator.remove();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    L.e(TAG, "e = " + e);
                }
                // The manager card is moved to the end after every VM update, so it always trails
                // the app cards.
                addAppManagerCard(MirrorAppPositionHelper.this);
                if (listener != null) {
                    listener.onAccomplish(false);
                }
            }
        };
        handler.postDelayed(pendingUpdate, 200);
    }

    /**
     * Builds the app-manager card with package "blank" and removes any equal card before appending
     * it. If equals matches the earlier instance, the list then holds one manager card, in last
     * place. A click opens VmMirrorAppManagerPresenter only while a listener is set.
     */
    public static void addAppManagerCard(MirrorAppPositionHelper pos) {
        L.d(TAG, "addAppManagerCar: mCardList = " + pos.cardList);
        VmMirrorFixedAppCard managerCard = new VmMirrorFixedAppCard(pos.context) {
            @Override
            protected void onActionUp(View v) {
                if (pos.listener != null) {
                    L.i(TAG, "launch app manager ....you click");
                    BaseActivity.launchTargetActivity(VmMirrorAppManagerPresenter.class.getName(), pos.context, -1);
                }
            }
        };
        String packageName = "blank";
        int iconRes = R.drawable.theme_ivi_cardhome_ic_appmanager_rectangle;
        int titleRes = R.string.phone_app_manager;

        managerCard.init(IHomeType.APP, packageName, titleRes, iconRes);
        pos.cardList.remove(managerCard);//先移除再加进去
        pos.cardList.add(managerCard);
        L.d(TAG, "mCardList size = " + pos.cardList.size());
    }

    /**
     * Rebuilds the app cards first, then the fixed home cards. Type 1 inserts at the front and at
     * fixed indices, so the app cards end up behind it.
     */
    public void resetAll() {
        L.ps(TAG, "resetAll");
        resetCard(0);
        resetCard(1);

    }

    /**
     * 遍历所有conn类型
     *
     * @param connType 0关联应用card 1关联conn card
     */
    private void resetCard(int connType) {
        L.d(TAG, "resetCard: " + connType);
        if (0 == connType) {
            synchronized (cardList) {
                // Iterates backwards so that removing a card does not shift the indices still to
                // be visited. Cards of every other type stay where they are.
                for (int i = cardList.size() - 1; i >= 0; i--) {
                    IMirrorCard card = cardList.get(i);
                    if (card instanceof MirrorAppCard
                            || card instanceof MirrorManageAppCard
                            || card instanceof VmMirrorAppCard
                            || card instanceof VmMirrorFixedAppCard) {
                        cardList.remove(card);
                    }

                }
                // Without third-party app support, the app cards are cleared and not rebuilt.
                if (AppInfoManager.getInstance().isSupportApp()) {//如果支持第三方app关联才需要做以下处理
                    //初始化关联应用
                    initAppCardPosition();
                }
            }

        } else if (1 == connType) {
            synchronized (cardList) {
                // Removes every card whose type is in the configured home array, plus the four
                // special types, then re-adds them in configured order through addCardsToList.
                // Cards with a null type, or a type outside these sets, are kept.
                ArrayList<IHomeType> orderHomeTypeList = PageSetting.getHomeArray();//按配置的顺序重新排序
                for (int i = cardList.size() - 1; i >= 0; i--) {//先移除
                    IMirrorCard iMirrorCard = cardList.get(i);
                    boolean can = false;
                    if (null != iMirrorCard && null != iMirrorCard.getCardType()) {
                        IHomeType cardType = iMirrorCard.getCardType();
                        if (IHomeType.CAR_DESKTOP == cardType || IHomeType.CAR_VIVO == cardType || IHomeType.IMAGE == cardType || IHomeType.CAR_CONTROL == cardType) {
                            can = true;
                        } else {
                            can = orderHomeTypeList.contains(cardType);
                        }
                    }
                    if (can) {//包含类型全部移除
                        cardList.remove(iMirrorCard);
                    }
                }
                addCardsToList(orderHomeTypeList);
            }
        }
    }

    //推送card列表到车机
    public void sendPageList() {
        // sendPageListRunnable is static, so every helper instance hands the same runnable object
        // to removeExecuteDelay and then to executeDelay with a delay of 100.
        CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(sendPageListRunnable);
        CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(sendPageListRunnable, 100);
    }

    /** The added apps or the cards' order changed (PageSetting): the cards of that connType laid out again, the car told. */
    public void notifyReset(int connType) {
        resetCard(connType);
        if (listener != null) {
            listener.onAccomplish(false);
        }
        sendPageList();
    }

    /**
     * Unlike notifyReset, this rebuilds the app cards and notifies the listener but schedules no
     * page push to the car.
     */
    public void resetTheme() {
        resetCard(0);
        if (listener != null) {
            listener.onAccomplish(false);
        }
    }

    /**
     * Counterpart of the registration in initAppCardPosition. vmAppListCallback is final, so the
     * same object is unregistered.
     */
    public void releaseCallback() {
        L.d(TAG, "releaseCallback: ");
        VmMirrorAppHelper.getInstance().unregisterVmAppListStatusCallback(vmAppListCallback);
    }

    @Override//恢复默认
    public void onClearAction() {
        // Like onLoginAction, this does nothing unless third-party app support is on. It then
        // rebuilds the app cards from AppInfoManager.
        if (AppInfoManager.getInstance().isSupportApp()) {//如果支持第三方app关联才需要做以下处理
            resetCard(0);
            if (listener != null) {
                listener.onAccomplish(false);
            }
            sendPageList();
        }
    }

    @Override
    public void onDeleteAction(int fromPosition, @NotNull String packageName) {

    }

    @Override
    public void onDeleteAction(int fromPosition, @NotNull List<AppInfo> appInfoList) {

    }

    @Override
    public void onInsertAction(int targetPosition, @NotNull String packageName) {

    }

    @Override
    public void onInsertAction(int targetPosition, @NotNull List<AppInfo> appInfoList) {

    }

    @Override
    public void onMoveAction(int fromPosition, int toPosition) {

    }

    @Override
    public void onLoginAction(List<AppInfo> list) {
        if (AppInfoManager.getInstance().isSupportApp()) {//如果支持第三方app关联才需要做以下处理
            //重新初始化关联应用card
            resetCard(0);
            if (listener != null) {
                listener.onAccomplish(false);
            }
            sendPageList();
        }
    }

    @Override
    public void onMoveToBottom() {

    }

    /**
     * All five VM events call super and then pass their list to onUpdateAppList, so they share one
     * debounce and one rebuild path.
     */
    public final VmAppListStatusCallback vmAppListCallback = new VmAppListStatusCallback() {
        @Override
        public void onInstallAppStatusChanged(List<VMBridge.InstallAppInfo> installedAppInfos, VMBridge.InstallAppInfo newInstalledAppInfo, int errorCode) {
            super.onInstallAppStatusChanged(installedAppInfos, newInstalledAppInfo, errorCode);
            onUpdateAppList(installedAppInfos);
        }

        @Override
        public void onReceiveChannel(List<VMBridge.InstallAppInfo> vmAppList) {
            super.onReceiveChannel(vmAppList);
            onUpdateAppList(vmAppList);
        }

        @Override
        public void onUnInstallAppStatusChanged(List<VMBridge.InstallAppInfo> installedAppInfos, VMBridge.InstallAppInfo newInstalledAppInfo, int errorCode) {
            super.onUnInstallAppStatusChanged(installedAppInfos, newInstalledAppInfo, errorCode);
            onUpdateAppList(installedAppInfos);
        }

        @Override
        public void onVmPowerOff(List<VMBridge.InstallAppInfo> vmAppList) {
            super.onVmPowerOff(vmAppList);
            onUpdateAppList(vmAppList);
        }

        @Override
        public void onVmPowerOn(List<VMBridge.InstallAppInfo> vmAppList) {
            super.onVmPowerOn(vmAppList);
            onUpdateAppList(vmAppList);
        }
    };

    /**
     * One shared instance, so any send scheduled by any helper refers to the same runnable.
     */
    public static final SendPageListRunnable sendPageListRunnable = new SendPageListRunnable();

    public static class SendPageListRunnable implements Runnable {

        /**
         * The private constructor means the only instance created in this code is the static field
         * above.
         */
        private SendPageListRunnable() {
        }

        @Override
        public void run() {
            // It uses the application instance rather than the helper's context, so the send does
            // not depend on which screen created the helper.
            DisplayService.sendPageList(MainApplication.getInstance());
        }
    }

    @Override
    public void onAppCardAdd(IHomeCard card) {
    }

    @Override
    public void onAppCardAdd(IHomeCard card, int position) {

    }

    @Override
    public void onAppCardRemove(IHomeCard card) {

    }
}
