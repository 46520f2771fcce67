/*
 * Shows a full-screen, bottom-anchored confirmation that cannot be cancelled, asking the user
 * whether to pair with a head unit whose name and id callers set before calling _show. _show
 * builds the message from the configured projection type and the car-side product flag, then
 * starts a six-second countdown that keeps the cancel button disabled until it runs out. Confirm
 * stops the countdown, records agreement through ClientVerify and calls onConfirm. Cancel records
 * a refusal, drops an active Wi-Fi Direct link and calls onCancel. A single static presenter,
 * shared by every instance, receives the client info passed to addProInfo.
 */
package net.fennora.sytaren.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.ProjectionType;
import net.fennora.sytaren.common.base.WifiDirectService;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.ClientVerify;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.TranslucentStatusUtil;

public class CarConnectConfirmDialog extends Dialog {
    public TextView cancelButton, enterButton, centerEnterButton;
    public View actionLine, rootLayout;
    public TextView contentText;
    public Context context;
    /**
     * Created once when the class loads, with the application instance as context, so it outlives
     * any one dialog and collects the state from every addProInfo call.
     */
    public static CarConnectConfirmPresenter presenter = new CarConnectConfirmPresenter(MainApplication.getInstance());
    public CarConnectConfirmDialog(@NonNull Context context) {
        super(context, R.style.ConnectConfirmDialog);
        this.context = context;

        setContentView(R.layout.dialog_car_connect_confirm);
        setupWindow();
        initViews();
        // Bottom padding is added only when both the running device and the app's target SDK are
        // at BAKLAVA (API 36) or later; the SDK the build compiles against names no constant for it.
        if (Build.VERSION.SDK_INT >= 36) {
            if (MainApplication.getInstance().getApplicationInfo().targetSdkVersion >= 36) {
                TranslucentStatusUtil.applyBottomPadding(rootLayout);
            }
        }
        // Neither a touch outside nor the back key closes the dialog, so the user has to pick one
        // of its buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * huName should be set beforehand because it is the second argument to the format string;
     * connectType is the first.
     */
    public void _show() {
         PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();

        // The NI label is used when the car side reports an NI product or the project type is
        // VIRTUAL_MAP; every other case gets the standard label.
        boolean mirror = ProjectionType.VIRTUAL_MAP.value() == KeyConfig.sdkConfig().getProjectType();
        String content = getContext().getString(R.string.wifi_connect_confirm_if_login_difference_type);
        String connectType;
        if (pxcForCar.isNiProduct() || mirror) {
            connectType = getContext().getString(R.string.ni_type);
        } else {
            connectType = getContext().getString(R.string.standard_type);
        }
        content = String.format(content, connectType, huName);
        String restart = getContext().getResources().getString(R.string.restart_add_try);

        // With an empty formatted message only the retry hint is shown; otherwise the hint goes on
        // a second line below it.
        if (content.length() > 0) {
            contentText.setText(String.format("%s\n%s", content, restart));
        }else{
            contentText.setText(restart);
        }

        String enterStr = getContext().getString(R.string.car_connect_sure_pair);
        enterButton.setText(enterStr);
        centerEnterButton.setText(enterStr);
        // Each call resets to the two-button layout with cancel disabled, and only the countdown
        // enables cancel again.
        cancelButton.setEnabled(false);
        centerEnterButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        actionLine.setVisibility(View.VISIBLE);
        enterButton.setVisibility(View.VISIBLE);
        countDownTimer.start();

        show();
    }

    /**
     * The window fills the screen with its content at the bottom, at full opacity and without
     * dimming what lies behind it.
     */
    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.gravity = Gravity.BOTTOM;
            attrs.alpha = 1f;
            attrs.dimAmount = 0.0f;
            attrs.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attrs.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(attrs);
            TranslucentStatusUtil.setTransparent(window);
        }
    }

    /**
     * Identify the head unit passed to ClientVerify by either button; both stay null until their
     * setters are called.
     */
    public String huName, huid;
    public boolean freeVersion;

    public void setHUName(String huName) {
        this.huName = huName;
    }

    public void setPhoneVersionLow(boolean phoneVersionLow) {
    }

    public void setHUID(String huid) {
        this.huid = huid;
    }


    /**
     * Stores the free-version flag here and hands the same info to the shared presenter, which
     * derives its check state from it.
     */
    public void addProInfo(@NonNull ECP_C2P_CLIENT_INFO clientInfo) {
        freeVersion = clientInfo.isFreeVersion();
        presenter.updateFromClientInfo(clientInfo);
    }

    private void initViews() {
        View bottomView = findViewById(R.id.v_bottom);
        View maskView = findViewById(R.id.view_space);
        ViewGroup fl_content = (ViewGroup) findViewById(R.id.fl_content);
        rootLayout = findViewById(R.id.cl_root);
        contentText = (TextView) findViewById(R.id.tv_content);
        cancelButton = findViewById(R.id.tv_cancel);
        enterButton = findViewById(R.id.tv_enter);
        actionLine = findViewById(R.id.line_action);
        centerEnterButton = findViewById(R.id.tv_center_enter);
        // One listener serves all three buttons and branches on the view id.
        OnSingleClickListener singleClickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The dialog is dismissed and the context field cleared before either branch runs;
                // the later calls use getContext(), the Dialog's own context, not that field.
                dismiss();
                context = null;
                if (v.getId() == R.id.tv_cancel) {
                    ECP_C2P_CLIENT_INFO clientInfo = PXCService.getInstance(getContext()).getPXCForCar().getClientInfo();
                    // A refusal is recorded only when no client info is known or its UUID matches
                    // huid ignoring case; otherwise the dialog just closes without refusing,
                    // disconnecting or calling onCancel.
                    if (clientInfo == null || clientInfo.getUUID().equalsIgnoreCase(huid)) {
                        ClientVerify.refuse(getContext(), huName, huid);
                        if (WifiDirectService.mWifiDirectConnected) {
                            WifiDirectService.disconnect(getContext());
                        }
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                } else if (v.getId() == R.id.tv_enter || v.getId() == R.id.tv_center_enter) {
                    // Stopping the countdown keeps later ticks from rewriting the cancel button
                    // once the dialog is closed.
                    countDownTimer.cancel();
                    ClientVerify.agree(getContext(), huName, huid);
                    if (callback != null) {
                        callback.onConfirm();
                    }
                }
            }
        };
        cancelButton.setOnClickListener(singleClickListener);
        enterButton.setOnClickListener(singleClickListener);
        centerEnterButton.setOnClickListener(singleClickListener);

        // Colours and backgrounds come from the current theme rather than the layout, so they are
        // set after the views are looked up.
        Theme theme = ThemeManager.get().getTheme(context);
        bottomView.setBackgroundColor(theme.color(R.color.P_Pop_Btn_Bg));
        maskView.setBackgroundColor(theme.color(R.color.C_Pop_Mask));
        fl_content.setBackground(theme.drawable(getContext(), R.drawable.theme_phone_dialog_base_bg));
        contentText.setTextColor(theme.color(R.color.P_Pop_Text_Main));
        cancelButton.setBackground(theme.drawable(getContext(), R.drawable.theme_phone_dialog_base_ensure_bg));
        cancelButton.setTextColor(theme.colorStateList(R.color.theme_dialog_font_color_selector));

        enterButton.setBackground(theme.drawable(getContext(), R.drawable.theme_phone_dialog_base_ensure_bg));
        enterButton.setTextColor(theme.color(R.color.P_Pop_Text_Main));
        centerEnterButton.setBackground(theme.drawable(getContext(), R.drawable.theme_phone_dialog_base_center_bg));
        centerEnterButton.setTextColor(theme.color(R.color.P_Pop_Text_Focus));
        actionLine.setBackgroundColor(theme.color(R.color.P_Pop_Line));

    }

    /**
     * Runs 6000 ms with a tick every 1000 ms, putting the seconds left after the cancel label; a
     * tick at 4200 ms gives 4200 / 1000 = 4, shown as the label followed by "(4s)".
     */
    public CountDownTimer countDownTimer = new CountDownTimer(6000L, 1000) {
        @Override
        public void onTick(long millisUntil) {
            L.d("CountDownTimer", "millisUntilFinished:" + millisUntil);
            if (millisUntil > 1000) {
                int seconds = (int) (millisUntil / 1000);
                String content = String.valueOf(seconds);
                cancelButton.setText(String.format("%s (%ss)", getContext().getResources().getText(R.string.easy_conn_dialog_cancel), content));
            } else {
                cancelButton.setText(R.string.easy_conn_dialog_cancel);
                cancelButton.setEnabled(true);
            }
        }

        @Override
        public void onFinish() {
            cancelButton.setText(R.string.easy_conn_dialog_cancel);
            cancelButton.setEnabled(true);
        }
    };

    public void setConnectType(int connectionType) {
    }

    /**
     * May be null; both button paths check for null before calling it.
     */
    public OnBtnEventCallback callback;

    public void setOnBtnEventCallback(OnBtnEventCallback callback) {
        this.callback = callback;
    }


    public interface OnBtnEventCallback {
        void onConfirm();

        void onCancel();
    }

}
