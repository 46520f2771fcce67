/*
 * Shows a points-exchange web page in a CustomWebView and swaps it for a network-check view when
 * loading fails. Setup hooks create the presenter, bind views and register listeners, and doAction
 * sets the title and hands off to the presenter's showContent. The fragment's own showContent
 * builds the page URL from stored profile values and POSTs a header string to it. One static
 * INSTANCE is shared by both newInstance overloads and cleared in onDestroyView. Back and top-left
 * presses first walk the web view's history.
 */
package net.fennora.sytaren.system.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.common.httpapi.api.Integral;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.footmark.view.FootMarkCheckNetWorkView;
import net.fennora.sytaren.system.fragment.BaseSystemFragment;
import net.fennora.sytaren.system.present.impl.IntegralFragmentPresent;
import net.fennora.sytaren.system.view.sub_inter.IIntegralFragmentTopView;
import net.fennora.sytaren.utils.Accounts;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

public final class IntegralFragment extends BaseSystemFragment implements IIntegralFragmentTopView, CustomWebView.LoadErroListener{
    public static final String TAG = "IntegralFragment";
    @Override
    @NonNull
    public String getSelfTag() {
        return TAG;
    }
    protected RelativeLayout mRlLeft;
    protected TextView mTvTitle;
    protected CustomWebView mWebView;
    protected FootMarkCheckNetWorkView checkNetWorkIntegral;
    protected IntegralFragmentPresent mPresent;
    @Nullable
    protected static IntegralFragment INSTANCE = null;
    @Nullable
    public static IntegralFragment newInstance() {
        return newInstance(null);
    }

    @Nullable
    public static IntegralFragment newInstance(@Nullable Bundle b) {
        if (INSTANCE == null) {
            INSTANCE = new IntegralFragment();
        }
        // A null bundle leaves the cached instance's existing arguments untouched, while a
        // non-null one replaces them on the reused fragment.
        if (null != b) {
            INSTANCE.setArguments(b);
        }
        return INSTANCE;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (INSTANCE != null){
            INSTANCE = null;
        }

    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_integral;
    }

    @Override
    public void getBundleExtras(Bundle extras) {

    }

    @Override
    public void initPresenter() {
        // Creates the presenter at most once per fragment, passing this fragment as its view;
        // later calls keep the existing presenter.
        if (mPresent == null) {
            synchronized (IntegralFragment.class) {
                if (mPresent == null) {
                    mPresent = new IntegralFragmentPresent(this);
                }
            }
        }
    }

    @Override
    public void assignViews(@NonNull View v) {
        mRlLeft = v.findViewById(R.id.rl_left);
        mTvTitle = v.findViewById(R.id.tv_title);
        mWebView = v.findViewById(R.id.web_view);
        checkNetWorkIntegral = v.findViewById(R.id.check_net_work_integral);
    }

    /**
     * True shows the web view and hides the check view; false does the reverse and also sets the
     * check view to its no-network state.
     */
    public void refreshView(boolean isNetUse){
        if (isNetUse){
            mWebView.setVisibility(View.VISIBLE);
            checkNetWorkIntegral.setVisibility(View.GONE);
        }else{
            mWebView.setVisibility(View.GONE);
            checkNetWorkIntegral.setVisibility(View.VISIBLE);
            checkNetWorkIntegral.notOpenNetWork();
        }
    }

    @NonNull
    public FootMarkCheckNetWorkView.OnRefreshActionListener mCheckNetWorkActionListener = new FootMarkCheckNetWorkView.OnRefreshActionListener() {
        @Override
        public void onClickRefresh() {
            ConnectivityManager connManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Any non-null active network info counts as online; when it is null, the refresh tap
            // changes nothing and the check view stays up.
            NetworkInfo info = connManager != null ? connManager.getActiveNetworkInfo() : null;
            if (info != null) {
                refreshView(true);
                // Reload repeats the last request on the now-visible web view rather than
                // rebuilding the URL.
                mWebView.reload();
            }
        }
    };

    @Override
    public void registListener() {
        mRlLeft.setOnClickListener(mSingleClickListener);
        // This fragment receives the web view's load errors, which reach refreshViewOnBadNetWork.
        mWebView.setErroListener(this);
        checkNetWorkIntegral.setOnRefreshListener(mCheckNetWorkActionListener);
    }

    @Override
    public void doAction() {
        setTopTitle();
        mPresent.showContent();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when the press was used to go back in web history, and false when there is
        // none so the press is reported as unhandled.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @NonNull
    public OnSingleClickListener mSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(@NonNull View v) {
            if (v.getId() == R.id.rl_left) {
                mPresent.clickRlLeft();
            }
        }
    };

    @Override
    public void setTopTitle() {
        mTvTitle.setText(R.string.integral_shop);
    }

    @Override
    public void showContent() {
        String portrait = SpUtil.getString(getActivity(), "avatar", "");
        // Credit falls back to "0" when nothing is stored, so the URL always carries a
        // numeric-looking credit value.
        String credit = SpUtil.getString(getActivity(), "integral", "0");
        String nickname = SpUtil.getString(getActivity(), "nick_name", "");
        String gender = SpUtil.getString(getActivity(), "gender", "");
        // An empty token marks a guest: token "" gives isGuest=1, any other token gives 0.
        String isGuest = "".equals(Accounts.getToken(getActivity())) ? "1" : "0";
        try {
            // The trailing t parameter makes every request URL distinct; avatar, nickname and gender
            // are URL-encoded as UTF-8, the other values are appended as stored.
            String newUrl = Config.get().getEnvironment().getUrlPage() + "/creditsExchange3?user_avatar=" + URLEncoder.encode(portrait, "utf-8") + "&nick=" + URLEncoder.encode(nickname, "utf-8") + "&credit=" + credit + "&gender=" + URLEncoder.encode(gender, "utf-8") + "&isGuest=" + isGuest + "&t=" + System.currentTimeMillis();
            Integral integral = new Integral();
            String httpHeader = integral.getHttpHeader();
            L.i(TAG, httpHeader);
            byte[] headers = httpHeader.getBytes(StandardCharsets.UTF_8);
            // postUrl sends the header string's UTF-8 bytes as the POST body of the request, not
            // as HTTP headers.
            mWebView.postUrl(newUrl, headers);
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the error is only logged and no page is requested.
            L.e(TAG, e);
        }
    }

    @Override
    public void onClickTopLeftButton() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        // Reads the field into a local so the null check and the call use the same reference; with
        // no activity, the press does nothing.
        ComponentActivity mFragmentActivity = this.mFragmentActivity;
        if (null != mFragmentActivity) {
            mFragmentActivity.onBackPressed();
        }
    }

    @Override
    public void refreshViewOnBadNetWork() {
        refreshView(false);
    }
}
