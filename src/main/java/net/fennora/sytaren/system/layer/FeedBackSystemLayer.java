/*
 * Builds a feedback form with three picker rows (type, module, frequency) filled from a server
 * config, a content field and a contact field, and posts the form to a feedback HTTP endpoint. On
 * creation, assignViews binds the views, starts an async config fetch, and at once fills the
 * pickers from the config cached in shared preferences, so the form can be used before the fetch
 * returns. A successful fetch re-caches the config and refills the pickers. The three Item lists
 * are the state shared between setConfigs and the picker dialogs, while the value TextView of each
 * row holds the current choice that submitFeedBack reads back. After a successful submit, the
 * layer closes itself with a delayed back press, going through the phone or mirror path depending
 * on its context.
 */
package net.fennora.sytaren.system.layer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.ScreenParams;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.BaseProjectableActivity;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerStandardTitleView;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.MirrorSingleSelectStandardDialog;
import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.api.FeedBackHttp;
import net.fennora.sytaren.common.httpapi.request.FeedBackConfigRequest;
import net.fennora.sytaren.common.httpapi.request.FeedBackRequest;
import net.fennora.sytaren.common.httpapi.response.FeedBackConfigResponse;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.common.utils.SytarenDialogUtil;
import net.fennora.sytaren.common.utils.CheckFrontAppUtils;
import net.fennora.sytaren.common.view.CommonTitleView;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.footmark.view.FootMarkCheckNetWorkView;
import net.fennora.sytaren.system.utils.RegexValidateUtils;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.GsonUtils;
import net.fennora.sytaren.utils.KeyboardStatus;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.SpUtil;

import org.json.JSONObject;

/**
 * Acts as its own title listener: back closes the layer, cancel does nothing, and done opens a
 * help page with a view intent.
 */
public final class FeedBackSystemLayer extends SettingBaseLayer implements CommonTitleView.OnTitleClickListener {

    public LayerStandardTitleView mCtv_title;
    public ConstraintLayout llRoot;
    public FootMarkCheckNetWorkView mCheckNetWork;
    protected EditText mEtFeedContent;
    protected EditText mEtContact;
    protected Button mBtnSubmit;

    /**
     * Each picker row is an included layout whose tv_first_main holds the label and
     * tv_first_second holds the current value.
     */
    public View mViewSelect1;
    public View mViewSelect2;
    public View mViewSelect3;

    public TextView tvMainSelect1;
    public TextView tvMainSelect2;
    public TextView tvMainSelect3;
    /**
     * The value TextViews double as the form state; the need_input placeholder text marks a row
     * with no choice yet.
     */
    public TextView tvSecondSelect1;
    public TextView tvSecondSelect2;
    public TextView tvSecondSelect3;
    @NonNull
    public final Handler mHandler = new Handler();

    /**
     * Option lists for the three pickers, replaced wholesale by setConfigs with every Item
     * unselected; the dialogs receive these same list objects.
     */
    public final ArrayList<MirrorSingleSelectStandardDialog.Item> feedbackTypes = new ArrayList<>();
    public final ArrayList<MirrorSingleSelectStandardDialog.Item> feedbackModules = new ArrayList<>();
    public final ArrayList<MirrorSingleSelectStandardDialog.Item> feedbackFreqs = new ArrayList<>();

    @NonNull
    public final Runnable mRunnable = () -> {
        if (getContext() instanceof Activity) {
            LayerManager.get().getPhoneImpl().pressMirrorBack();
        } else {
            LayerManager.get().pressMirrorBack();
        }
    };

    /**
     * A refresh on the network-check view runs the config fetch again.
     */
    public final FootMarkCheckNetWorkView.OnRefreshActionListener onRefreshActionListener = this::getConfigData;

    @Override
    public String TAG() {
        return "FeedBackSystemLayer";
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_system_feedback;
    }

    @Override
    public void onCreate(@NonNull View rootView) {
        super.onCreate(rootView);
        assignViews(rootView);
        registerListener();
    }


    @SuppressLint("ClickableViewAccessibility")
    private void assignViews(@NonNull View rootView) {
        llRoot = rootView.findViewById(R.id.ll_root);
        mEtFeedContent = rootView.findViewById(R.id.et_feed_content);

        // Returns false so the EditText still handles the touch itself (cursor, selection); the
        // listener only toggles whether the parent may intercept.
        mEtFeedContent.setOnTouchListener((v, event) -> {
            if (v.getId() == R.id.et_feed_content) {
                if (canVerticalScroll(mEtFeedContent)) {//解决ScrollView中嵌套EditText导致无法上下滑动问题
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // On ACTION_UP the parent is released, so later gestures that start outside
                    // the field scroll the outer container again.
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
            }
            return false;
        });

        mEtContact = rootView.findViewById(R.id.et_contact);
        mCheckNetWork = rootView.findViewById(R.id.check_net_work);
        mBtnSubmit = rootView.findViewById(R.id.btn_submit);

        mCtv_title = rootView.findViewById(R.id.ctv_title);

        mViewSelect1 = rootView.findViewById(R.id.layout_select1);
        mViewSelect2 = rootView.findViewById(R.id.layout_select2);
        mViewSelect3 = rootView.findViewById(R.id.layout_select3);

        tvMainSelect1 = mViewSelect1.findViewById(R.id.tv_first_main);
        tvMainSelect2 = mViewSelect2.findViewById(R.id.tv_first_main);
        tvMainSelect3 = mViewSelect3.findViewById(R.id.tv_first_main);
        tvSecondSelect1 = mViewSelect1.findViewById(R.id.tv_first_second);
        tvSecondSelect2 = mViewSelect2.findViewById(R.id.tv_first_second);
        tvSecondSelect3 = mViewSelect3.findViewById(R.id.tv_first_second);
        tvMainSelect1.setText(R.string.feedback_type);
        tvMainSelect2.setText(R.string.feedback_function);
        tvMainSelect3.setText(R.string.feedback_happen_probability);

        // The fetch is async, so the cached config applied next fills the lists right away; if
        // parsing the cache yields null, setConfigs does nothing and the lists stay empty until
        // the fetch succeeds.
        getConfigData();
        FeedBackConfigResponse oldConfigs = GsonUtils.fromJson(SpUtil.getString(getContext(), "sp_feedback_configs", null), FeedBackConfigResponse.class);
        setConfigs(oldConfigs);
        setDefault();
        // This hides the frequency row and sets the suggestion hint no matter what setDefault
        // chose from the cached first type; a later successful fetch runs setDefault again and can
        // show the row.
        swtichFeedbackType(true);
    }

    public void registerListener() {
        // All four clickable views share one single-click listener that dispatches by view id.
        mBtnSubmit.setOnClickListener(mSingleClickListener);
        mViewSelect1.setOnClickListener(mSingleClickListener);
        mViewSelect2.setOnClickListener(mSingleClickListener);
        mViewSelect3.setOnClickListener(mSingleClickListener);
        mCheckNetWork.setOnRefreshListener(onRefreshActionListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KeyboardStatus.hideKeyboard(getContext());
    }

    @NonNull
    public final OnSingleClickListener mSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(@NonNull View v) {
            // Each picker branch hides the soft keyboard before opening its dialog.
            int id = v.getId();
            if (id == R.id.rl_left) {
                if (isOnPhone()) {
                    LayerManager.get().getPhoneImpl().pressMirrorBack();
                } else {
                    LayerManager.get().pressMirrorBack();
                }
            } else if (id == R.id.btn_submit) {//提交
                // Network availability is checked before any field validation, so an offline user
                // sees only the network toast.
                if (NetUtils.isOpenNetWork(getContext())) {//判断是否网络可用
                    submitFeedBack();
                } else {
                    CToast.show(R.string.stander_network_avoid);
                }
            } else if (id == R.id.layout_select1) {
                hideInput();
                showSelectDialog1();
            } else if (id == R.id.layout_select2) {
                hideInput();
                showSelectDialog2();
            } else if (id == R.id.layout_select3) {
                hideInput();
                showSelectDialog3();
            }
        }
    };

    /**
     * A null context counts as not on the phone.
     */
    private boolean isOnPhone() {
        if (getContext() != null) {
            return getContext() instanceof Activity;
        }
        return false;
    }

    /**
     * scrollRange is the text layout height minus the visible content height. For example, with a
     * layout of 600 px and a view of 300 px with 20 px padding above and below, the visible area
     * is 260 and the range is 340; then scrollY 0 gives 0 < 339, which is true. When the text is
     * shorter than the view, the range is negative, and at scrollY 0 the method returns false.
     */
    private boolean canVerticalScroll(EditText editText) {
        int scrollY = editText.getScrollY();
        int scrollRange = editText.getLayout().getHeight() - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
        if (scrollRange == 0) return false;

        return scrollY > 0 || scrollY < scrollRange - 1;
    }

    private void submitFeedBack() {
        // Validation order is module, then frequency (only while its row is visible), then
        // content, then contact. Each failure shows a toast and returns, and the type row is not
        // checked.
        String module = tvSecondSelect2.getText().toString().trim();
        // A value equal to the need_input placeholder, ignoring case, counts as unset.
        if (TextUtils.isEmpty(module) || getContext().getString(R.string.need_input).equalsIgnoreCase(module)) {
            CToast.show(R.string.feedback_request_fuction);
            return;
        }
        String freq = tvSecondSelect3.getText().toString().trim();
        if (((TextUtils.isEmpty(freq) || getContext().getString(R.string.need_input).equalsIgnoreCase(freq)))
                && mViewSelect3.getVisibility() == View.VISIBLE) {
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

        // Contact is required and must pass at least one of the cellphone, email or QQ checks; an
        // empty contact toasts without moving focus.
        if (!TextUtils.isEmpty(contact)) {
            if (!RegexValidateUtils.checkCellphone(contact) && !RegexValidateUtils.checkEmail(contact) && !RegexValidateUtils.checkQQ(contact)) {
                CToast.show(R.string.feedback_error_contact);
                mEtContact.requestFocus();
                return;
            }

        } else {
            CToast.show(R.string.feedback_request_contact);
            return;
        }
        L.e(TAG(), "content check not pass");
        try {
            // The progress dialog shown here is dismissed in both callbacks.
            SytarenDialogUtil.show(getContext().getString(R.string.feedback_uploading));
            final HttpApiBase base = new FeedBackHttp();
            FeedBackRequest request = new FeedBackRequest();
            // Formatted as "yyyy-MM-dd HH:mm:ss" in the device's default time zone and locale.
            request.setTime(getCurrentFormatTime());
            request.setAction_name("submit");
            FeedBackRequest.Data data = new FeedBackRequest.Data();
            data.setCategory(tvSecondSelect1.getText().toString().trim());
            data.setModule(tvSecondSelect2.getText().toString().trim());
            // Frequency is left out of the request while its row is hidden, even if the TextView
            // still holds an earlier value.
            if (mViewSelect3.getVisibility() == View.VISIBLE) {
                data.setFreq(tvSecondSelect3.getText().toString().trim());
            }
            data.setContent(content);
            // setContract carries the contact string.
            data.setContract(contact);
            request.setData(data);
            base.setBody(request);
            base.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener() {
                @Override
                public void onSuccess(Object response, final String rawJsonData) {
                    // The UI work is posted to the main thread: toast, dismiss, then mRunnable
                    // backs out of the layer 100 ms later.
                    CBThreadPoolExecutor.runOnMainThread(() -> {
                        CToast.show(R.string.feedback_success_submit);
                        SytarenDialogUtil.dismiss();
                        mHandler.postDelayed(mRunnable, 100);
                    });
                }

                @Override
                public void onFailure(Throwable error, String rawJsonData) {
                    SytarenDialogUtil.dismiss();
                    // An empty raw body gets the generic failure toast without any parsing.
                    if (TextUtils.isEmpty(rawJsonData)) {
                        CToast.show(R.string.feedback_failure_submit);
                    } else {
                        try {
                            JSONObject object = new JSONObject(rawJsonData);
                            int code = object.getInt("code");
                            // Server codes 1010 and 3046 show the content-invalid message, and any
                            // other code shows the generic failure. A body that is not JSON or has
                            // no integer "code" is logged and shows the generic failure too.
                            if (code == 1010 || code == 3046) {
                                CToast.show(R.string.feedback_content_invalid);
                            } else {
                                CToast.show(R.string.feedback_failure_submit);
                            }
                        } catch (Exception e) {
                            L.e(TAG(), e);
                            CToast.show(R.string.feedback_failure_submit);
                        }
                    }
                }
            });
            base.post();
        } catch (ParseException e) {
            L.e(TAG(), e);
        }
    }

    /**
     * When offline this shows a toast and returns before any dialog appears, so the cached config
     * stays in use.
     */
    private void getConfigData() {
        if (!NetUtils.isOpenNetWork(getContext())) {
            CToast.show(R.string.stander_network_avoid);
            return;
        }
        SytarenDialogUtil.show();
        HttpApiBase base = new FeedBackHttp();
        FeedBackConfigRequest request = new FeedBackConfigRequest();
        request.setAction_name("config");
        base.setBody(request);
        base.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<FeedBackConfigResponse>() {
            @Override
            public void onSuccess(FeedBackConfigResponse response, String rawJsonData) {
                SytarenDialogUtil.dismiss();
                // The parsed response is serialized again with Gson under the same key that
                // assignViews reads, so the next open starts from this config.
                SpUtil.put(getContext(), "sp_feedback_configs", GsonUtils.toJson(response));
                // Only setDefault, which writes to views, is posted to the main thread. It resets
                // module and frequency to need_input, which discards any choices made before the
                // fetch returned.
                setConfigs(response);
                CBThreadPoolExecutor.runOnMainThread(() -> {
                    setDefault();
                });
            }

            @Override
            public void onFailure(Throwable error, String rawJsonData) {
                SytarenDialogUtil.dismiss();
                L.d(TAG(), "onFailure   rawJsonData == " + rawJsonData);
                CToast.show(R.string.commuting_reminder_get_data_failure);
            }
        });
        base.post();
    }

    @NonNull
    private String getCurrentFormatTime() throws ParseException {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(currentTime);
    }

    @Override
    public void onClickTitleBack() {
        // Same phone-or-mirror choice as mRunnable.
        if (isOnPhone()) {
            LayerManager.get().getPhoneImpl().pressMirrorBack();
        } else {
            LayerManager.get().pressMirrorBack();
        }
    }

    @Override
    public void onClickTitleCancel() {

    }

    @Override
    public void onClickTitleDone(boolean onPhone) {
        // If the call comes from the phone while the mirror is in the back, only a prompt is
        // shown. Otherwise the front activity must be a BaseActivity for the help page to open;
        // any other front activity leads to nothing.
        Activity activity = CheckFrontAppUtils.getCurrentActivity();
        if (onPhone && BaseProjectableActivity.isBackMirror()) {
            MToast.show(R.string.please_operation_phone);
        } else if (activity instanceof BaseActivity) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri contentUrl = Uri.parse("http://www.vendor.example/jump/qiyuhelpForClient");
            intent.setData(contentUrl);
            activity.startActivity(intent);
            // On the phone, if the activity is not showing, the user is told to bring the app to
            // the front; if it is showing, a prompt appears and the screen is lit.
            if (onPhone) {
                BaseActivity baseActivity = (BaseActivity) activity;
                if (!baseActivity.isShowing()) {
                    // String.format fills the app name into the message.
                    MToast.show(String.format(activity.getString(net.fennora.sytaren.common.R.string.switch_front_and_retry),
                            activity.getString(net.fennora.sytaren.common.R.string.app_name)));
                } else {
                    MToast.show(R.string.please_operation_phone);
                    baseActivity.lightScreenAndDarkLater();
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        // Base theming runs first. The two input fields take colors and the button background from
        // the navi module's resources, while the picker rows use this module's colors of the same
        // names.
        super.onThemeChanged(theme);
        mEtFeedContent.setHintTextColor(theme.color(net.fennora.sytaren.navi.R.color.c_t13));
        mEtFeedContent.setTextColor(theme.color(net.fennora.sytaren.navi.R.color.c_t12));
        mEtFeedContent.setBackground(theme.drawable(getContext(), R.drawable.bg_feedback_input));
        mEtContact.setHintTextColor(theme.color(net.fennora.sytaren.navi.R.color.c_t13));
        mEtContact.setTextColor(theme.color(net.fennora.sytaren.navi.R.color.c_t12));
        mEtContact.setBackground(theme.drawable(getContext(), R.drawable.bg_feedback_input));

        mBtnSubmit.setBackground(theme.drawable(getContext(), net.fennora.sytaren.navi.R.drawable.theme_bg_radius_3_button));
        mBtnSubmit.setTextColor(theme.color(net.fennora.sytaren.navi.R.color.c_t3));

        mViewSelect1.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_music_item));
        mViewSelect2.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_music_item));
        mViewSelect3.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_music_item));
        tvMainSelect1.setTextColor(theme.color(R.color.c_t12));
        tvSecondSelect1.setTextColor(theme.color(R.color.c_t13));
        tvMainSelect2.setTextColor(theme.color(R.color.c_t12));
        tvSecondSelect2.setTextColor(theme.color(R.color.c_t13));
        tvMainSelect3.setTextColor(theme.color(R.color.c_t12));
        tvSecondSelect3.setTextColor(theme.color(R.color.c_t13));
    }


    private void swtichFeedbackType(boolean isSuggestion) {

        // GONE removes the frequency row from layout entirely, so it takes no space while hidden.
        mViewSelect3.setVisibility(isSuggestion ? View.GONE : View.VISIBLE);

        mEtFeedContent.setHint(isSuggestion ? R.string.feedback_content_hint_new_type1 : R.string.feedback_content_hint_new_type2);
    }


    private void setConfigs(FeedBackConfigResponse response) {
        // A null response leaves the previous lists untouched; each list is cleared before
        // refilling, so repeated calls do not duplicate entries.
        if (response == null) {
            return;
        }
        feedbackTypes.clear();
        for (String category : response.getConfigs().getCATEGORY()) {
            feedbackTypes.add(new MirrorSingleSelectStandardDialog.Item(category, false));
        }
        feedbackModules.clear();
        for (String module : response.getConfigs().getMODULE()) {
            feedbackModules.add(new MirrorSingleSelectStandardDialog.Item(module, false));
        }
        feedbackFreqs.clear();
        for (String freq : response.getConfigs().getFREQ()) {
            feedbackFreqs.add(new MirrorSingleSelectStandardDialog.Item(freq, false));
        }
    }

    private void setDefault() {
        // The first type becomes the default and decides the frequency row's visibility. With no
        // types, row 1 keeps both its current text and visibility.
        if (feedbackTypes.size() > 0) {
            tvSecondSelect1.setText(feedbackTypes.get(0).getTitle());
            swtichFeedbackType(TextUtils.equals(feedbackTypes.get(0).getTitle(), getContext().getString(R.string.feedback_for_suggestions)));
        }
        tvSecondSelect2.setText(getContext().getString(R.string.need_input));
        tvSecondSelect3.setText(getContext().getString(R.string.need_input));
    }

    private void hideInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            // Uses the content field's window token, which serves the contact field too since both
            // share the window.
            imm.hideSoftInputFromWindow(mEtFeedContent.getWindowToken(), 2);
        }
    }

    private void showSelectDialog1() {
        // createDialog may return null, and then no dialog opens.
        MirrorSingleSelectStandardDialog dialog = DialogFactory.createDialog(getContext(), MirrorSingleSelectStandardDialog.class);
        if (dialog != null) {
            dialog.setTitle(R.string.feedback_type);
            dialog.setData(feedbackTypes);
            dialog.setSingleClickSelected(true);
            // A selection writes its title into the value text and re-evaluates suggestion mode,
            // which can show or hide the frequency row.
            dialog.setOnSelectedListener(item -> {
                if (item != null) {
                    String title = item.getTitle();
                    tvSecondSelect1.setText(title);
                    swtichFeedbackType(TextUtils.equals(title, getContext().getString(R.string.feedback_for_suggestions)));
                }
            });
            dialog.show();
        }
    }

    private void showSelectDialog2() {
        MirrorSingleSelectStandardDialog dialog = DialogFactory.createDialog(getContext(), MirrorSingleSelectStandardDialog.class);
        if (dialog != null) {
            dialog.setTitle(R.string.feedback_function);
            // Dialog height is set to half of ScreenParams.getFullScreenMax(); for example, 1080
            // gives 540.
            dialog.setHeight(ScreenParams.getFullScreenMax() / 2);
            dialog.setData(feedbackModules);
            dialog.setSingleClickSelected(true);
            dialog.setOnSelectedListener(item -> {
                if (item != null) {
                    // A choice here replaces the need_input placeholder, which lets submitFeedBack
                    // pass its module check.
                    tvSecondSelect2.setText(item.getTitle());
                }
            });
            dialog.show();
        }
    }

    private void showSelectDialog3() {
        MirrorSingleSelectStandardDialog dialog = DialogFactory.createDialog(getContext(), MirrorSingleSelectStandardDialog.class);
        if (dialog != null) {
            dialog.setTitle(R.string.feedback_happen_probability);
            dialog.setData(feedbackFreqs);
            dialog.setSingleClickSelected(true);
            dialog.setOnSelectedListener(item -> {
                if (item != null) {
                    // A choice here is sent only while the frequency row is visible.
                    tvSecondSelect3.setText(item.getTitle());
                }
            });
            dialog.show();
        }
    }
}
