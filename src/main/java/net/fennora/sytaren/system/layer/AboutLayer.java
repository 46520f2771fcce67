package net.fennora.sytaren.system.layer;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Calendar;

import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.NormalWebviewLayer;
import net.fennora.sytaren.common.debug.AppUtil;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.system.EcDebugActivity;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.view.fragment.FennoraActiveFragment;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.OrientationManager;
import net.fennora.sytaren.utils.OutlineProvider;

public class AboutLayer extends SettingBaseLayer {
    //UI
    public ImageView mApplogo;
    public TextView vAppName;
    public TextView vAppVersion;
    public TextView mCopyRight;
    public TextView mTvPolicy, mTvPrivacy;
    public TextView mStatement;

    /**
     * Privacy and agreement only choose which URL goes into the bundle, then share the network
     * check and the web view path below; statement builds its own bundle with style 2 and leaves
     * early.
     */
    public final OnSingleClickListener listener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            Bundle bundle = new Bundle();
            if(v.getId() == R.ViewIds.tv_about_privacy) {
                bundle.putString("url", KeyConfig.get().getUserPrivacyPolicy());
            } else if(v.getId() == R.ViewIds.tv_about_policy) {
                bundle.putString("url", KeyConfig.get().getUserAgreement());
            } else if(v.getId() == R.ViewIds.tv_about_statement) {
                Bundle logoutBundle = new Bundle();
                logoutBundle.putInt("style", 2);
                if(isOnPhone()) {
                    // The phone implementation is used for an Activity context; a null or
                    // non-Activity context falls to the main LayerManager.
                    LayerManager.get().getPhoneImpl().add(new StatementPageLayer(),logoutBundle);;
                }else {
                    LayerManager.get().add(new StatementPageLayer(),logoutBundle);
                }
                // Returning here keeps the statement out of the network check and the web view
                // path, so it opens even offline.
                return;
            }
            // Without an open network only the toast is shown and no layer is added.
            if(NetUtils.isOpenNetWork(getContext())) {
                if(isOnPhone()) {
                    LayerManager.get().getPhoneImpl().add(new NormalWebviewLayer(), bundle);
                }else {
                    LayerManager.get().add(new NormalWebviewLayer(), bundle);
                }
            }else {
                MToast.show(R.string.stander_network_avoid);
            }
        }
    };

    @Override
    public int getLayoutId() {
        // Orientation is read each time the layout is requested, so landscape gets the separate
        // land layout.
        return OrientationManager.get().isLand(getContext()) ? R.layout.layer_about_land : R.layout.layer_about;
    }

    @Override
    public String TAG() {
        return "AboutLayer";
    }

    @Override
    public void onCreate(@NonNull View rootView) {
        super.onCreate(rootView);
        mApplogo = (ImageView) rootView.findViewById(R.ViewIds.iv_applogo);
        vAppName = (TextView) rootView.findViewById(R.ViewIds.tv_appname);
        vAppVersion = (TextView) rootView.findViewById(R.ViewIds.tv_version);
        mStatement = rootView.findViewById(R.ViewIds.tv_about_statement);
        mTvPrivacy = rootView.findViewById(R.ViewIds.tv_about_privacy);
        mTvPolicy = rootView.findViewById(R.ViewIds.tv_about_policy);
        mCopyRight = rootView.findViewById(R.ViewIds.tv_copyright);
        mStatement.setOnClickListener(listener);
        mTvPrivacy.setOnClickListener(listener);
        mTvPolicy.setOnClickListener(listener);
        // This must run after the lookups above, because setAboutData dereferences every bound
        // view.
        setAboutData();
    }

    public final void setAboutData() {
        OutlineProvider.clipRoundRect(mApplogo, R.dimen.r_2);
        // If the package name is not found, the error is logged and the logo keeps whatever
        // drawable the layout gave it.
        try {
            mApplogo.setImageDrawable(getContext().getPackageManager().getApplicationIcon(getContext().getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            L.e(TAG(), e);
        }
        vAppName.setText(getContext().getString(R.string.app_name));
        vAppVersion.setText(AppUtil.getAboutVersionInfo(getContext()));
        // Links inside the version text stay clickable, and taps that miss a link are passed on to
        // the parent view by MyLinkMovementMethod.
        vAppVersion.setMovementMethod(new MyLinkMovementMethod());
        // The tap counters are only installed with an Activity context; otherwise neither the logo
        // nor the version text gets a click listener here.
        if (getContext() instanceof Activity) {
            if (Config.isNeutral() || Config.isStand()) {//#hiddenfeatures
                mApplogo.setOnClickListener(new OnSingleClickListener(0) {
                    @NonNull
                    @SuppressWarnings("PMD.AvoidArrayLoops")
                    public long[] mHints = new long[10];

                    @Override
                    public void onSingleClick(View v) {
                        // Sliding window of the last 10 tap times, with the newest at index 9.
                        // Index 3 is the seventh most recent tap, so seven taps within 3000 ms
                        // open FennoraActiveFragment.
                        System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
                        mHints[mHints.length - 1] = SystemClock.uptimeMillis();
                        if ((SystemClock.uptimeMillis() - mHints[3]) <= 3000) {
                            // A fresh zeroed array makes the next trigger need seven new taps,
                            // instead of firing again on the very next one.
                            mHints = new long[10];
                            ActivityBridge.getImpl().addFragment(new FennoraActiveFragment());
                        }
                    }
                });
            }
            vAppVersion.setOnClickListener(new OnSingleClickListener(0) {
                @NonNull
                @SuppressWarnings("PMD.AvoidArrayLoops")
                public long[] mHints = new long[10];

                @Override
                public void onSingleClick(View v) {
                    // This is the same sliding window as on the logo, but index 5 is the fifth
                    // most recent tap (9 − 5 = 4 taps older than the newest). Five taps within
                    // 3000 ms start EcDebugActivity through a broadcast, after which the window is
                    // reset.
                    System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
                    mHints[mHints.length - 1] = SystemClock.uptimeMillis();
                    if ((SystemClock.uptimeMillis() - mHints[5]) <= 3000) {
                        mHints = new long[10];
                        EcDebugActivity.startSelfByBroadcast();
                    }
                }
            });
        }

        String count = getContext().getString(R.string.setting_about_copyright);
        // Every occurrence of the literal word "year" in the resource string is replaced with the
        // current calendar year from the device clock.
        String start = count.replace("year",String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        mCopyRight.setText(start);
    }

    /**
     * This is true only for a non-null Activity context, and it picks the layer stack used by the
     * click listener.
     */
    private boolean isOnPhone() {
        if(getContext() != null) {
            return getContext() instanceof Activity;
        }else {
            return false;
        }
    }

    /**
     * The private constructor means only AboutLayer creates this, for the version text.
     */
    public static class MyLinkMovementMethod extends LinkMovementMethod {
        private MyLinkMovementMethod() {
        }

        @Override
        public boolean onTouchEvent(@NonNull TextView widget, Spannable buffer, @NonNull MotionEvent event) {
            boolean ret = super.onTouchEvent(widget, buffer, event);
            // When no link consumed the touch and the finger is lifted, the click goes to the
            // parent ViewGroup so the surrounding row still reacts. Its performClick result
            // becomes the return value.
            if (!ret && event.getAction() == MotionEvent.ACTION_UP) {
                ViewParent parent = widget.getParent();
                if (parent instanceof ViewGroup) {
                    return ((ViewGroup) parent).performClick();
                }
            }
            return ret;
        }
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        // Name and version use fixed colors, while the three link texts use a color state list so
        // their pressed states change color.
        vAppName.setTextColor(theme.color(R.color.c_t12));
        vAppVersion.setTextColor(theme.color(R.color.c_t13));
        mStatement.setTextColor(theme.colorStateList(R.color.theme_personal_login_password));
        mTvPrivacy.setTextColor(theme.colorStateList(R.color.theme_personal_login_password));
        mTvPolicy.setTextColor(theme.colorStateList(R.color.theme_personal_login_password));
        mCopyRight.setTextColor(theme.color(R.color.c_t13));
    }
}
