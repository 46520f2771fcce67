/*
 * Listens for posted status-bar notifications and forwards selected ones as messages to the car,
 * over the PXC link and to the app's own view. For packages that SystemStatusMsgManager accepts, a
 * missing ticker text is filled from the notification's android.text extra. Only notifications
 * that then have ticker text go on. The message goes to the car first; later checks on the WeChat
 * setting, product type and connection decide whether it is also sent over PXC and to the view.
 * Other notifications are only logged.
 */
package net.fennora.sytaren;

import android.app.Activity;
import android.app.Notification;
import android.os.BaseBundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.bluetoothpair.BluetoothAutoLinkHelper;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.DangerPermissionCheckHelper;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SystemStatusMsgManager;
import net.fennora.sytaren.utils.WechatUtil;

public class NotificationService extends NotificationListenerService {

  /**
   * Fetched once when the service object is built, passing the service itself as the Context.
   */
  @NonNull
  public final PXCForCar pxcForCar = PXCService.getInstance(this).getPXCForCar();

  @Override
  public void onCreate() {
    super.onCreate();
    L.d("NotificationService", "onCreate()");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    L.d("NotificationService", "onDestroy()");
  }

  @Override
  public void onListenerConnected() {
    super.onListenerConnected();
    L.i("NotificationService", "onListenerConnected");
  }


  @Override
  public void onNotificationPosted(@Nullable StatusBarNotification sbn) {
    L.d("NotificationService", " sbn = " + sbn);
    if (sbn == null) return;

    // This block only writes log lines for the app's own notifications while a BaseActivity is on
    // top.
    Activity activity = ActivityStackManager.getInstance().getTopActivity();
    if (activity instanceof BaseActivity) {
      boolean isLocationNotification = TextUtils.equals(sbn.getPackageName(), MainApplication.getInstance().getPackageName());
      if (isLocationNotification) {
        Notification notification = sbn.getNotification();
        if (null != notification) {
          BaseBundle extras = notification.extras;
          String text = extras.getString(Notification.EXTRA_TEXT);
          if (null != text) {
            L.d("NotificationService", "isLocationNotification: " + sbn.getPackageName() + ", " + text);
            if (text.contains("定位中") || text.contains("运行中")) {
              L.d("NotificationService", "ignore notification");
            }
          }
        }
      }
    }


    // Fills a missing ticker from the android.text extra, so the check below also passes for
    // notifications that carry only body text; the stored value is cast to CharSequence.
    if (sbn.getNotification().tickerText == null) {
      if (SystemStatusMsgManager.getInstance().isNeededType(sbn.getPackageName())) {

        BaseBundle extras = sbn.getNotification().extras;
        if (extras != null) {
          Set<String> keySet = extras.keySet();
          // Walks every key rather than looking one up; only a non-null android.text entry is
          // used.
          for (String key: keySet) {
            Object value = extras.get(key);
            if (value != null && key.equals("android.text")) {
              sbn.getNotification().tickerText = (CharSequence) value;
              String detail = String.format("%s %s (%s)", key, value.toString(), value.getClass().getName());
              L.d("NotificationService", detail);
            }
          }
        }
      }
    }
    // Both the package filter and a non-null ticker are required; otherwise the else branch logs
    // which condition failed.
    if (SystemStatusMsgManager.getInstance().isNeededType(sbn.getPackageName())
        && sbn.getNotification() != null && sbn.getNotification().tickerText != null) {
      L.i("NotificationService", "tickerText = " + sbn.getNotification().tickerText);
      // Sent to the car before any of the checks below, so it happens even when a later check
      // returns.
      SystemStatusMsgManager.getInstance().sendMsgToCar(sbn);

      // Stops here only when all three are false: WeChat is disabled, the car is not an Ni
      // product, and the app is not in moto or easy-ride mode.
      if (!WechatUtil.isWechatEnable() && !pxcForCar.isNiProduct() && !Config.isMotoOrEasyRide()) {
        L.i("NotificationService", "wechat not enable");
        return;
      }

      if (pxcForCar.isConnecting()) {
        L.i("NotificationService", "not connecting with splite mode");

        // Besides the phone-message setting, a client whose channel is exactly "33205" also gets
        // the message over PXC; null client info skips that test.
        if (pxcForCar.isEnabledPhoneMsg() ||
            (pxcForCar.getClientInfo() != null && TextUtils.equals(pxcForCar.getClientInfo().getChannel(), "33205"))) {

          SystemStatusMsgManager.getInstance().senMsgByPxc(sbn);
        }
      }

      // Reached whether or not the car is connecting.
      SystemStatusMsgManager.getInstance().sendMsgToView(sbn);

      // Each check from here on comes after all the sends; each one that matches logs its reason
      // and ends the method.
      if (BluetoothAutoLinkHelper.getInstance().isShowBluetoothCover()) {
        L.i("NotificationService", "bluetooth cover is show");
        return;
      }
      if (ActivityBridge.getImpl().isTopDangerFragment()) {
        L.i("NotificationService", "wechat show DangerFragemt");
        return;
      }

      if (!DangerPermissionCheckHelper.wechatPermissionSuccess()) {
        L.i("NotificationService", "wechat no Permission");
        return;
      }

      if (LayerManager.get().findLayerByTag("MirrorOperateOnPhone") != null) {
        L.i("NotificationService", "wechat show MirrorOperateOnPhone");
      }
    } else {

      L.e("NotificationService", String.format(
          "onNotificationPosted:  isNeededType = %s  sbn.getNotification() = %s  tickerText = %s ",
          SystemStatusMsgManager.getInstance().isNeededType(sbn.getPackageName()),
          sbn.getNotification(),
          sbn.getNotification() != null ? sbn.getNotification().tickerText : "notification is null"));
    }
  }


  /**
   * Removals are only logged; nothing is sent to the car or the view.
   */
  @Override
  public void onNotificationRemoved(@NonNull StatusBarNotification sbn) {
    L.i("NotificationService", "onNotificationRemoved:" + sbn);
  }
}
