/*
 * Fragment that shows a purchase web page under a title bar. Views are bound in onViewCreated,
 * then the title is set and the page URL from HttpConstants is loaded in onActivityCreated. The
 * web view is destroyed together with the fragment's view. The title bar's back button hands off
 * to the host activity's back handling.
 */
package net.fennora.sytaren.system.fragment.personal;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.common.httpapi.HttpConstants;
import net.fennora.sytaren.common.view.TitleView;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.view.TopProgressBarWebView;

public final class WrcBuyFragment extends BaseFragment {

    public BaseActivity mActivity;
    public TopProgressBarWebView mWebView;
    public TitleView mTitleView;

    @NonNull
    @Override
    public String getSelfTag() {
        return "WrcBuyFragment";
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Unlike the settings fragment, the activity is saved after super.onAttach; the cast fails
        // if the host is not a BaseActivity.
        mActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hardware_buy, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleView = view.findViewById(R.id.tv_title_view);
        mWebView = view.findViewById(R.id.pw_web_view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title bar hides its help action and shows the wrc_buy string.
        TitleView.TitleArguments arguments = new TitleView.TitleArguments();
        arguments.setHelpShow(false);
        arguments.setTitleTextRes(R.string.wrc_buy);
        mTitleView.initArguments(arguments, mTitleActionListener);
        // Loading waits until onActivityCreated, so the web view bound in onViewCreated is already
        // available.
        mWebView.loadUrl(HttpConstants.getWrcBuyPageUrl());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Calling destroy when the view is torn down stops the web view from outliving the
        // fragment's layout.
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    @NonNull
    public TitleView.TitleActionListener mTitleActionListener = new TitleView.TitleActionListener() {
        @Override
        public void onClickBack() {
            super.onClickBack();
            // After the default handling, the back click is passed to the host activity's
            // onBackPressed.
            mActivity.onBackPressed();
        }
    };

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
