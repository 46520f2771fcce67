/*
 * Builds a feedback form in which the user picks a category, a module and an occurrence frequency
 * from server-provided lists, types the feedback text and a contact, and posts it with
 * FeedBackHttp. assignViews wires the views, starts a config request, and fills the three option
 * lists from the copy cached in SpUtil under "sp_feedback_configs". getConfigData refreshes that
 * cache, and setConfigs and setDefault turn it into dialog items and a default category. The three
 * showSelectDialog methods write the chosen titles into the row text views, and submitFeedBack
 * validates and sends them. A successful submit closes the page after a short delay through
 * mHandler and mRunnable.
 */
package net.fennora.sytaren.system.fragment.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.fennora.sytaren.common.ScreenParams;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.BaseProjectableActivity;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.dialog.SingleSelectStandardDialog;
import net.fennora.sytaren.common.dialog.VirtualDialogFactory;
import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.api.FeedBackHttp;
import net.fennora.sytaren.common.httpapi.request.FeedBackConfigRequest;
import net.fennora.sytaren.common.httpapi.request.FeedBackRequest;
import net.fennora.sytaren.common.httpapi.response.FeedBackConfigResponse;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.common.utils.SytarenDialogUtil;
import net.fennora.sytaren.common.view.CommonTitleView;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.footmark.view.FootMarkCheckNetWorkView;
import net.fennora.sytaren.system.fragment.BaseSystemFragment;
import net.fennora.sytaren.system.utils.RegexValidateUtils;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.GsonUtils;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.SpUtil;

import org.json.JSONObject;

public final class FeedBack extends BaseSystemFragment implements CommonTitleView.OnTitleClickListener {
    public LinearLayout llRoot;
    protected EditText mEtFeedContent;
    protected EditText mEtContact;
    protected Button mBtnSubmit;
    public CommonTitleView mCtv_title;
    public boolean isRequest = false;
    @NonNull
    public Handler mHandler = new Handler();
    public TextView mTvOnLine;

    /**
     * Rows 1, 2 and 3 hold the feedback type, the function or module, and the occurrence
     * frequency. Each row is a shared item layout found by its own id.
     */
    public View mViewSelect1;
    public View mViewSelect2;
    public View mViewSelect3;

    /**
     * Row labels, set once in assignViews from string resources.
     */
    public TextView tvMainSelect1;
    public TextView tvMainSelect2;
    public TextView tvMainSelect3;

    /**
     * Chosen values for each row. submitFeedBack reads these texts as the request fields, so they
     * must hold exactly the item titles picked in the dialogs.
     */
    public TextView tvSecondSelect1;
    public TextView tvSecondSelect2;
    public TextView tvSecondSelect3;

    @Override
    @NonNull
    public String getSelfTag() {
        return "FeedBack";
    }

    /**
     * Dialog items rebuilt by setConfigs from the CATEGORY, MODULE and FREQ arrays of the config
     * response. The same list objects are handed to the dialogs, so clearing and refilling them
     * keeps those references valid.
     */
    public ArrayList<SingleSelectStandardDialog.Item> feedbackTypes = new ArrayList<>();
    public ArrayList<SingleSelectStandardDialog.Item> feedbackModules = new ArrayList<>();
    public ArrayList<SingleSelectStandardDialog.Item> feedbackFreqs = new ArrayList<>();

    @Nullable
    protected static FeedBack INSTANCE;

    @NonNull
    public static FeedBack newInstance() {
        return newInstance(null);
    }

    @NonNull
    public static FeedBack newInstance(@Nullable Bundle bundle) {
        if (INSTANCE == null) {
            INSTANCE = new FeedBack();
        }
        // A null bundle keeps whatever arguments the reused instance already has.
        if (bundle != null) {
            INSTANCE.setArguments(bundle);
        }
        return INSTANCE;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (INSTANCE != null) {
            INSTANCE = null;
        }
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_system_feedback;
    }

    @Override
    public void initPresenter() {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void assignViews(@NonNull View view) {
        llRoot = (LinearLayout) view.findViewById(R.id.ll_root);
        mEtFeedContent = (EditText) view.findViewById(R.id.et_feed_content);
        // While the feedback text can scroll, the parent is asked not to intercept touches, so a
        // drag scrolls the text instead of the outer container. The request is lifted on
        // ACTION_UP. Returning false lets the EditText still handle the event for focus and cursor
        // placement.
        mEtFeedContent.setOnTouchListener((v, event) -> {
            if (v.getId() == R.id.et_feed_content) {
                if (canVerticalScroll(mEtFeedContent)) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
            }
            return false;
        });
        mEtContact = (EditText) view.findViewById(R.id.et_contact);
        // Must be assigned before getConfigData is called below, because getConfigData shows or
        // hides this view.
        mCheckNetWork = view.findViewById(R.id.check_net_work);
        onEasyConnect(((BaseActivity) mActivity).notVirtualMapModeConnected());
        mBtnSubmit = (Button) view.findViewById(R.id.btn_submit);
        mCtv_title = (CommonTitleView)view.findViewById(R.id.ctv_title);
        mTvOnLine = (TextView) mCtv_title.findViewById(R.id.tv_done);
        if (mTvOnLine != null) {
            mTvOnLine.setTextColor(mActivity.getResources().getColorStateList(R.color.selector_custom_text));
        }
        initPageTitle();

        // Uses the taller x420 height, since this form has no voice input area.
        autoLayout(false);

        mViewSelect1 = view.findViewById(R.id.layout_select1);
        mViewSelect2 = view.findViewById(R.id.layout_select2);
        mViewSelect3 = view.findViewById(R.id.layout_select3);

        tvMainSelect1 = mViewSelect1.findViewById(R.id.tv_first_main);
        tvMainSelect2 = mViewSelect2.findViewById(R.id.tv_first_main);
        tvMainSelect3 = mViewSelect3.findViewById(R.id.tv_first_main);

        tvSecondSelect1 = mViewSelect1.findViewById(R.id.tv_first_second);
        tvSecondSelect2 = mViewSelect2.findViewById(R.id.tv_first_second);
        tvSecondSelect3 = mViewSelect3.findViewById(R.id.tv_first_second);

        tvMainSelect1.setText(R.string.feedback_type);
        tvMainSelect2.setText(R.string.feedback_function);
        tvMainSelect3.setText(R.string.feedback_happen_probability);

        // Hides all three selection rows for the configurations flagged by isMotoOrEasyRide.
        // submitFeedBack then skips their checks and sends the app name as the module.
        if (Config.isMotoOrEasyRide()) {
            mViewSelect1.setVisibility(View.GONE);
            mViewSelect2.setVisibility(View.GONE);
            mViewSelect3.setVisibility(View.GONE);
        }

        // The network request is asynchronous, so the cached configs read next fill the lists and
        // the default category first. A later network success overwrites them with fresh data.
        getConfigData();

        String configsJson = SpUtil.getString(getContext(), "sp_feedback_configs", null);

        setConfigs(GsonUtils.fromJson(configsJson, FeedBackConfigResponse.class));
        setDefault();

        // Starts in the suggestion layout, with the frequency row hidden and the first hint shown.
        // It stays that way until the user picks another type in the first dialog.
        swtichFeedbackType(true);
    }

    public final void autoLayout(boolean isNeedVoice) {
        // Changes the existing layout params object in place. It is called during assignViews,
        // before the field is first laid out.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEtFeedContent.getLayoutParams();
        if (isNeedVoice) {
            layoutParams.height = (int) mContext.getResources().getDimension(R.dimen.x350);
        } else {
            layoutParams.height = (int) mContext.getResources().getDimension(R.dimen.x420);
        }
    }

    public final void initPageTitle() {
        mCtv_title.setCancelVisible(true);
        mCtv_title.setTitleText(mStringBean.system_feed_back_text);
        // The done slot of the title bar becomes the online-service button handled by
        // onClickTitleDone. It is hidden for the configurations checked by the two Config flags.
        mCtv_title.setTvDoneText(R.string.service_online);
        if (Config.isFord() || Config.isMotoOrEasyRide()) {
            mCtv_title.setTvDoneInvisible();
        } else {
            mCtv_title.setTvDoneVisible();
        }
    }

    @Override
    public void registListener() {
        // Submit and the three rows share one single-click listener, which dispatches on view id.
        // Title bar clicks arrive through the OnTitleClickListener methods below.
        mBtnSubmit.setOnClickListener(mSingleClickListener);
        mCtv_title.setOnTitleClickListener(this);
        mViewSelect1.setOnClickListener(mSingleClickListener);
        mViewSelect2.setOnClickListener(mSingleClickListener);
        mViewSelect3.setOnClickListener(mSingleClickListener);
        // Retrying from the no-network view runs getConfigData again.
        mCheckNetWork.setOnRefreshListener(onRefreshActionListener);
    }

    public final boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //含合内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //除去padding的剩余高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        //剩余未滑动区域
        int scrollDifference = scrollRange - scrollExtent;
        // When the text fits the box exactly there is nothing to scroll. A negative difference
        // also yields false when scrollY is 0. For example, 300 px of text in a 400 px box gives
        // -100, and both tests fail.
        if (scrollDifference == 0) {
            return false;
        }
        // For example, 600 px of text in a box of 420 px minus 20 px of padding gives a difference
        // of 200. At scrollY 0, the test 0 < 199 is true, so touches stay with the EditText.
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

    // 点击事件
    @NonNull
    public OnSingleClickListener mSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(@NonNull View v) {
            int viewId = v.getId();
            if (viewId == R.id.rl_left) {
                if (mFragmentActivity != null) {
                    mFragmentActivity.onBackPressed();
                }
            } else if (viewId == R.id.btn_submit) {
                // Checks connectivity before any validation, so an offline user sees the network
                // message rather than form errors.
                if (getActivity() != null && NetUtils.isOpenNetWork(getActivity())) {
                    submitFeedBack();
                } else {
                    CToast.show(R.string.stander_network_avoid);
                }
            } else if (viewId == R.id.layout_select1) {
                // The keyboard is closed before a dialog opens, so it does not cover the list.
                hideInput();
                showSelectDialog1();
            } else if (viewId == R.id.layout_select2) {
                hideInput();
                showSelectDialog2();
            } else if (viewId == R.id.layout_select3) {
                hideInput();
                showSelectDialog3();
            }
        }
    };

    // 提交反馈
    public final void submitFeedBack() {
        // Checks run in a fixed order and stop at the first failure: module, then frequency (each
        // only if its row is visible), then content, then contact. The category is not checked
        // here, since setDefault fills it whenever the configs list any category.
        if (TextUtils.isEmpty(tvSecondSelect2.getText().toString().trim()) && mViewSelect2.getVisibility() == View.VISIBLE) {
            CToast.show(R.string.feedback_request_fuction);
            return;
        }
        if (TextUtils.isEmpty(tvSecondSelect3.getText().toString().trim()) && mViewSelect3.getVisibility() == View.VISIBLE) {
            CToast.show(R.string.feedback_request_happen_probability);
            return;
        }
        String content = mEtFeedContent.getText().toString().trim();
        String contact = mEtContact.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            CToast.show(R.string.feedback_request_content);
            mEtFeedContent.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(contact)) {
            CToast.show(R.string.feedback_request_contact);
            return;
        }
        // The contact passes if it matches any one of the three RegexValidateUtils patterns.
        if (!RegexValidateUtils.checkCellphone(contact) && !RegexValidateUtils.checkEmail(contact) && !RegexValidateUtils.checkQQ(contact)) {
            CToast.show(R.string.feedback_error_contact);
            mEtContact.requestFocus();
            return;
        }
        try {
            // The loading dialog is shown before the request is built. Each response callback
            // dismisses it.
            SytarenDialogUtil.show(getString(R.string.feedback_uploading));
            FeedBackHttp feedBackHttp = new FeedBackHttp();
            FeedBackRequest feedBackRequest = new FeedBackRequest();
            feedBackRequest.setTime(getCurrentFormatTime());
            feedBackRequest.setAction_name("submit");
            FeedBackRequest.Data data = new FeedBackRequest.Data();
            data.setCategory(tvSecondSelect1.getText().toString().trim());
            // With the rows hidden, the app name stands in for the module. Otherwise the title
            // picked in the second dialog is sent.
            data.setModule(Config.isMotoOrEasyRide() ? getString(R.string.app_name) : tvSecondSelect2.getText().toString().trim());
            // Frequency is sent only when its row is shown, which swtichFeedbackType allows only
            // for non-suggestion types.
            if (mViewSelect3.getVisibility() == View.VISIBLE) {
                data.setFreq(tvSecondSelect3.getText().toString().trim());
            }
            data.setContent(content);
            data.setContract(contact);
            feedBackRequest.setData(data);
            feedBackHttp.setBody(feedBackRequest);
            feedBackHttp.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener() {

                @Override
                public void onSuccess(Object object, String rawJsonData) {
                    // The callbacks are run on the UI thread through the activity. A fragment that
                    // is no longer attached gets no toast, and its dialog is not dismissed here.
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(() -> {
                        CToast.show(R.string.feedback_success_submit);
                        SytarenDialogUtil.dismiss();
                        // The 100 ms delay lets the success toast and the dialog dismissal happen
                        // before mRunnable pops the page.
                        mHandler.postDelayed(mRunnable, 100);
                    });
                }

                @Override
                public void onFailure(Throwable throwable, String rawJsonData) {
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(() -> {
                        try {
                            // A body that isn't JSON or lacks "code" throws here. The exception is
                            // logged and the generic failure is shown, and the dialog is still dismissed
                            // below. Code 1010 gets the content-invalid message and any other code
                            // gets the generic failure.
                            JSONObject jsonObject = new JSONObject(rawJsonData);
                            int code = jsonObject.getInt("code");
                            if (code == 1010) {
                                CToast.show(R.string.feedback_content_invalid);
                            } else {
                                CToast.show(R.string.feedback_failure_submit);
                            }
                        } catch (Exception e) {
                            L.e(getSelfTag(), e);
                            CToast.show(R.string.feedback_failure_submit);
                        }
                        SytarenDialogUtil.dismiss();
                    });
                }
            });
            feedBackHttp.post();
        } catch (ParseException e) {
            L.e(getSelfTag(), e);
        }
    }

    @NonNull
    public Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mFragmentActivity != null) {
                mFragmentActivity.onBackPressed();
            }
        }
    };

    public FootMarkCheckNetWorkView.OnRefreshActionListener onRefreshActionListener = () -> getConfigData();
    public FootMarkCheckNetWorkView mCheckNetWork;

    public final void getConfigData() {
        if (!NetUtils.isOpenNetWork(getActivity())) {
            // Offline with no cached configs, the no-network view is shown so the user can retry.
            // With a cache, the lists loaded in assignViews are usable, so the view is hidden.
            if (TextUtils.isEmpty(SpUtil.getString(getActivity(), "sp_feedback_configs", ""))) {
                mCheckNetWork.notOpenNetWork();
            } else {
                mCheckNetWork.hide();
            }
            return;
        }
        mCheckNetWork.hide();
        FeedBackHttp feedBackHttp = new FeedBackHttp();
        FeedBackConfigRequest feedBackConfigRequest = new FeedBackConfigRequest();
        feedBackConfigRequest.setAction_name("config");
        feedBackHttp.setBody(feedBackConfigRequest);
        feedBackHttp.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener() {
            @Override
            public void onSuccess(Object object, String rawJsonData) {
                // Stores the response as JSON under the key that assignViews reads, so the next
                // opening can build the lists offline.
                SpUtil.put(getContext(), "sp_feedback_configs", GsonUtils.toJson(object));
                // setConfigs runs on the callback thread and only touches the lists. setDefault
                // touches views, so it is posted to the UI thread.
                setConfigs((FeedBackConfigResponse) object);
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> setDefault());
            }

            @Override
            public void onFailure(Throwable throwable, String rawJsonData) {
                L.d(getSelfTag(), "onFailure   rawJsonData == " + rawJsonData);
                // The throwable's message is shown directly as the toast text.
                CToast.show(throwable.getMessage());
            }
        });
        feedBackHttp.post();
    }

    @Nullable
    public final String getCurrentFormatTime() throws ParseException {
        final Date date = new Date();
        String.valueOf(date);
        // Formats the current time with the pattern yyyy-MM-dd HH:mm:ss, using the default locale
        // and time zone. The result is the request's time field.
        @SuppressLint("SimpleDateFormat") final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(date);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClickTitleCancel() {
    }

    @Override
    public void onClickTitleBack() {
        if (mFragmentActivity != null) {
            mFragmentActivity.onBackPressed();
        }
    }

    @Override
    public void onClickTitleDone(boolean isMirror) {
        // The help page opens in a browser when the tap is not mirrored, or when it is mirrored
        // but isBackMirror is false. In the remaining case only a prompt to use the phone is
        // shown.
        if(!isMirror || !BaseProjectableActivity.isBackMirror()){
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // ACTION_VIEW with this URI hands the page to whatever app handles web links on the
            // device.
            Uri uri = Uri.parse("http://www.help-center.example/jump/helpForClient");
            intent.setData(uri);
            startActivity(intent);
            if (isMirror) {
                // After a mirrored tap, if the activity is not showing, the toast formats
                // switch_front_and_retry with the app name. Otherwise it prompts for phone use,
                // and lightScreenAndDarkLater is called on the activity.
                if (mActivity instanceof BaseActivity && !((BaseActivity) mActivity).isShowing()) {
                    MToast.show(String.format(mActivity.getString(net.fennora.sytaren.common.R.string.switch_front_and_retry), mActivity.getString(net.fennora.sytaren.common.R.string.app_name)));
                }else{
                    MToast.show(R.string.please_operation_phone);
                    ((BaseActivity)mActivity).lightScreenAndDarkLater();
                }
            }
        }else{
            MToast.show(R.string.please_operation_phone);
        }
    }

    @Override
    public void doAction() {

    }

    @Override
    public void getBundleExtras(Bundle bundle) {

    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        // Reapplies the theme colors and list-item backgrounds to every view styled here,
        // including the title bar.
        llRoot.setBackgroundColor(theme.color(R.color.C_Main_BG));
        mViewSelect1.setBackground(theme.drawable(getContext(), R.drawable.theme_bg_list_item));
        mViewSelect2.setBackground(theme.drawable(getContext(), R.drawable.theme_bg_list_item));
        mViewSelect3.setBackground(theme.drawable(getContext(), R.drawable.theme_bg_list_item));
        mCtv_title.onThemeChanged(theme);
        mEtFeedContent.setHintTextColor(theme.color(R.color.C_Text_Scend));
        mEtFeedContent.setTextColor(theme.color(R.color.C_Text_Main));
        mEtContact.setHintTextColor(theme.color(R.color.C_Text_Scend));
        mEtContact.setTextColor(theme.color(R.color.C_Text_Main));
    }

    public final void swtichFeedbackType(boolean isSuggest) {
        // For suggestions the frequency row is gone and hint type1 is used. Any other type shows
        // the row, which submitFeedBack then requires.
        mViewSelect3.setVisibility(isSuggest ? View.GONE : View.VISIBLE);
        mEtFeedContent.setHint(isSuggest ? R.string.feedback_content_hint_new_type1 : R.string.feedback_content_hint_new_type2);
    }

    public final void setConfigs(FeedBackConfigResponse data) {
        // A null response, for example when nothing has been cached yet, leaves the current lists
        // as they are.
        if(data == null) return;
        // Each list is cleared before refilling, so loading the cache and then the network
        // response does not duplicate items. All items start unselected.
        feedbackTypes.clear();
        for (String temp : data.getConfigs().getCATEGORY()) {
            feedbackTypes.add(new SingleSelectStandardDialog.Item(temp, false));
        }
        feedbackModules.clear();
        for (String temp : data.getConfigs().getMODULE()) {
            feedbackModules.add(new SingleSelectStandardDialog.Item(temp, false));
        }
        feedbackFreqs.clear();
        for (String temp : data.getConfigs().getFREQ()) {
            feedbackFreqs.add(new SingleSelectStandardDialog.Item(temp, false));
        }
    }

    public final void setDefault() {
        // Only the category gets a default value, the first config entry. Module and frequency get
        // only a hint, so their text stays empty until chosen and submitFeedBack can catch it.
        if (feedbackTypes.size() > 0) {
            tvSecondSelect1.setText(feedbackTypes.get(0).getTitle());
        }
        tvSecondSelect2.setHint(getString(R.string.need_input));
        tvSecondSelect3.setHint(getString(R.string.need_input));
    }

    public final void hideInput() {
        // Uses mEtFeedContent's window token, which the fragment's views share, so the keyboard is
        // hidden whichever field has focus.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mEtFeedContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public final void showSelectDialog1() {
        // The factory may return null, and then no dialog is shown and the row stays as it is.
        SingleSelectStandardDialog singleSelectStandardDialog = VirtualDialogFactory.create(SingleSelectStandardDialog.class);
        if (singleSelectStandardDialog != null) {
            singleSelectStandardDialog.setTitle(R.string.feedback_type);
            singleSelectStandardDialog.setData(feedbackTypes);
            singleSelectStandardDialog.setSingleClickSelected(true);
            singleSelectStandardDialog.setOnSelectedListener(item -> {
                if (item != null) {
                    String title = item.getTitle();
                    tvSecondSelect1.setText(title);
                    // The layout switches to suggestion mode only when the chosen title equals the
                    // feedback_for_suggestions string. Any other category shows the frequency row.
                    swtichFeedbackType(TextUtils.equals(title, getString(R.string.feedback_for_suggestions)));
                }
            });
            singleSelectStandardDialog.show();
        }
    }

    public final void showSelectDialog2() {
        SingleSelectStandardDialog singleSelectStandardDialog = VirtualDialogFactory.create(SingleSelectStandardDialog.class);
        if (singleSelectStandardDialog != null) {
            singleSelectStandardDialog.setTitle(R.string.feedback_function);
            // The module list is capped at half the full-screen maximum height.
            singleSelectStandardDialog.setHeight(ScreenParams.getFullScreenMax() / 2);
            singleSelectStandardDialog.setData(feedbackModules);
            singleSelectStandardDialog.setSingleClickSelected(true);
            singleSelectStandardDialog.setOnSelectedListener(item -> {
                if (item != null) {
                    tvSecondSelect2.setText(item.getTitle());
                }
            });
            singleSelectStandardDialog.show();
        }
    }

    public final void showSelectDialog3() {
        SingleSelectStandardDialog singleSelectStandardDialog = VirtualDialogFactory.create(SingleSelectStandardDialog.class);
        if (singleSelectStandardDialog != null) {
            singleSelectStandardDialog.setTitle(R.string.feedback_happen_probability);
            singleSelectStandardDialog.setData(feedbackFreqs);
            singleSelectStandardDialog.setSingleClickSelected(true);
            // A null item leaves the current frequency text unchanged.
            singleSelectStandardDialog.setOnSelectedListener(item -> {
                if (item != null) {
                    tvSecondSelect3.setText(item.getTitle());
                }
            });
            singleSelectStandardDialog.show();
        }
    }
}
