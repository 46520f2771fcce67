/*
 * Shows a connection help web page under a title bar. The "type" argument picks both title and
 * page: 0 gives the WRC help page, any other value the TPMS page. Back navigation, from the key
 * listener or the title back button, first walks the web view's history and only then leaves the
 * screen. The web view is destroyed when the view is torn down.
 */
package net.fennora.sytaren.system.fragment.personal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.common.httpapi.HttpConstants;
import net.fennora.sytaren.common.view.TitleView;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.view.TopProgressBarWebView;
import net.fennora.sytaren.utils.L;

public final class BleDeviceHelpFragment extends BaseFragment {
    public Activity mActivity;
    public TitleView mTitleView;
    public TopProgressBarWebView mWebView;

    @NonNull
    @Override
    public String getSelfTag() {
        return "BleDeviceHelpFragment";
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for loadPage and the title back action, which use it to read package data and
        // forward back presses.
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wrc_connect_help, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleView = view.findViewById(R.id.tv_title_view);
        mWebView = view.findViewById(R.id.pw_web_view);
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, @NonNull KeyEvent event) {
                // Consumes only a back key-down while the page has history; everything else,
                // including key-up, returns false so normal handling continues.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack(); // 返回上一页面
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Missing arguments or a missing "type" key both fall back to 0.
        int type = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", 0);
        }
        initTitle(type);
        loadPage(type);
    }

    public final void initTitle(int type) {
        TitleView.TitleArguments arguments = new TitleView.TitleArguments();
        arguments.setTitleTextRes(type == 0 ? R.string.wrc_connect_help : R.string.tpms_connect_help);
        mTitleView.initArguments(arguments, mTitleActionListener);
    }

    public final void loadPage(int type) {
        // With type 0 but no attached activity, the TPMS page is loaded as well.
        if (type != 0 || getActivity() == null) {
            mWebView.loadUrl(HttpConstants.getTPMSConnectHelpPageUrl());
        } else {
            PackageInfo info = getPackageInfo(mActivity);
            String url;
            // The app's own versionCode at or above 320 selects the newer WRC URL; a null
            // PackageInfo selects the older one.
            if(info != null && info.versionCode >= 320) {
                url = HttpConstants.getWrcConnectHelpPageUrlNew();
            } else {
                url = HttpConstants.getWrcConnectHelpPageUrl();
            }
            // Appends "&" when the URL already contains "?" and "?" otherwise, followed by "&pkg="
            // and the app's package name.
            url += (url.contains("?")? "&" : "?") + "&pkg=" + mActivity.getPackageName();
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            // Released before the base class tears the view down; the null check covers a view
            // that never finished binding.
            mWebView.destroy();
        }
        super.onDestroyView();
    }

    @NonNull
    public TitleView.TitleActionListener mTitleActionListener = new TitleView.TitleActionListener() {
        @Override
        public void onClickBack() {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                mActivity.onBackPressed();
            }
        }
    };

    @Nullable
    public final PackageInfo getPackageInfo(@NonNull Context context) {
        // Returns null when the lookup throws; the exception is logged under this fragment's tag.
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        }catch (Exception e) {
            L.e(getSelfTag(), e);
        }
        return pi;
    }
}
