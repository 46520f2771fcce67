/*
 * A FrameLayout panel showing two saved address slots (home and company) and two phone-number
 * slots, each with an edit tap target and a delete icon. The constructor inflates the layout,
 * binds the child views and decides which slots are visible from product and configuration checks.
 * Taps go to the presenter created in onCreate, and nothing happens before that. The presenter
 * reports back through onDestinationChanged and onVipChanged, which post their widget updates to
 * the view's queue. The disableEdit flag is read by both the item click listener and the delete
 * dialog, and onThemeChanged recolors every row.
 */
package net.fennora.sytaren.system.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.CustomMadeManager;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.MirrorStandardDialog;
import net.fennora.sytaren.common.dialog.StandardDialog;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.inter.InCommonUseView;
import net.fennora.sytaren.system.view.presenter.InCommUseLayerPresenter;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.view.IBaseSettingView;

public class CommonLayerSettingView extends FrameLayout implements InCommonUseView
        , IBaseSettingView,OnThemeChangedListener {

    /**
     * Row containers, in the order home, company, first phone, second phone; their ids are what
     * the shared item click listener switches on.
     */
    public View vHomeItem, vCompanyItem, vVip1Item, vVip2Item;
    public ImageView vHomeImage, vCompanyImage, vVip1Image, vVip2Image, vHomeDelete,
            vCompanyDelete, vVip1Delete, vVip2Delete;
    /**
     * The two *_success views hold a fixed home or company label that is shown only while that
     * slot has an address.
     */
    public TextView vHomeName, vCompanyName, vVip1Name, vVip2Name,tvHomeTitle, tvCompanyTitle, tvVip1Title,
            tvVip2Title,vHomeName_success, vCompanyName_success;
    /**
     * When true, a filled address slot can no longer be reopened for editing, and the delete
     * dialog is shown without a title; it only ever changes through disableEdit() or direct
     * assignment.
     */
    public boolean disableEdit = false;

    public CommonLayerSettingView(@NonNull Context context) {
        this(context, null);
    }

    public CommonLayerSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout must be inflated before initView, or every findViewById would return null.
     */
    public CommonLayerSettingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layer_common_info, this);
        initView();
        // These two lines run after initView, so the address rows end up hidden whatever
        // supportNavi returned, until hidePhoneOnly is called.
        vHomeItem.setVisibility(GONE);
        vCompanyItem.setVisibility(GONE);
    }

    /**
     * This shows the address rows as well as hiding the phone rows, so it is the only shown way to
     * make home and company visible after construction.
     */
    public void hidePhoneOnly() {
        vHomeItem.setVisibility(VISIBLE);
        vCompanyItem.setVisibility(VISIBLE);
        vVip1Item.setVisibility(GONE);
        vVip2Item.setVisibility(GONE);
    }

    private void initView() {
        vHomeImage = findViewById(R.id.iv_home);
        vCompanyImage = findViewById(R.id.iv_company);
        vVip1Image = findViewById(R.id.iv_vip1);
        vVip2Image = findViewById(R.id.iv_vip2);
        vHomeName_success = findViewById(R.id.tv_home_title_success);
        vCompanyName_success = findViewById(R.id.tv_company_title_success);
        vHomeItem = findViewById(R.id.v_home_setting);
        vCompanyItem = findViewById(R.id.v_company_setting);
        vVip1Item = findViewById(R.id.v_vip1);
        vVip2Item = findViewById(R.id.v_vip2);
        // The phone rows are hidden on a DA product or when telephone is unsupported; otherwise
        // they keep the visibility set in the layout.
        if (MediaProjectService.getInstance().isDAProduct()||!KeyConfig.get().supportTelephone()) {
            vVip1Item.setVisibility(GONE);
            vVip2Item.setVisibility(GONE);
        }
        if(CustomMadeManager.config().supportNavi()) {
            vHomeItem.setVisibility(VISIBLE);
            vCompanyItem.setVisibility(VISIBLE);
        }else{
            vHomeItem.setVisibility(GONE);
            vCompanyItem.setVisibility(GONE);
        }
        // The listener fields are set by their initializers before the constructor body runs, so
        // they are already non-null when initView attaches them here.
        vHomeItem.setOnClickListener(mItemClickListener);
        vCompanyItem.setOnClickListener(mItemClickListener);
        vVip1Item.setOnClickListener(mItemClickListener);
        vVip2Item.setOnClickListener(mItemClickListener);
        tvHomeTitle = findViewById(R.id.tv_home_title);
        tvCompanyTitle = findViewById(R.id.tv_company_title);
        tvVip1Title = findViewById(R.id.tv_vip1_title);
        tvVip2Title = findViewById(R.id.tv_vip2_title);
        vHomeName = findViewById(R.id.tv_home);
        vCompanyName = findViewById(R.id.tv_company);
        vVip1Name = findViewById(R.id.tv_vip1);
        vVip2Name = findViewById(R.id.tv_vip2);
        vHomeDelete = findViewById(R.id.iv_home_delete);
        vCompanyDelete = findViewById(R.id.iv_company_delete);
        vVip1Delete = findViewById(R.id.iv_vip1_delete);
        vVip2Delete = findViewById(R.id.iv_vip2_delete);
        vHomeDelete.setOnClickListener(mDeleteClickListener);
        vCompanyDelete.setOnClickListener(mDeleteClickListener);
        vVip1Delete.setOnClickListener(mDeleteClickListener);
        vVip2Delete.setOnClickListener(mDeleteClickListener);
    }

    /**
     * Stays null until onCreate, which is why every click path and callback checks it first.
     */
    @Nullable
    public InCommUseLayerPresenter mPresenter;

    /**
     * Index 0 clears the home address and 1 the company address, matching the delete icons that
     * call this.
     */
    public final void onDeleteDestinationClick(int index) {
        if (null != mPresenter)
            mPresenter.clearDestination(index);
    }

    @Override
    public void onDestinationChanged(int type, final String destination) {
        // Posting puts the updates on the view's thread in arrival order; types other than 0 and 1
        // fall through and change nothing.
        post(() -> {
            switch (type) {
                case 0:
                    // An empty or null destination resets the slot to its prompt. The name text is
                    // set to null here because the item click listener reads that text to decide
                    // whether editing is still allowed under disableEdit.
                    if (TextUtils.isEmpty(destination)) {
                        vHomeDelete.setVisibility(GONE);
                        vHomeName.setVisibility(GONE);
                        vHomeName.setText(null);
                        vHomeName_success.setVisibility(GONE);
                        tvHomeTitle.setText(getResources().getString(R.string.click_setting_home));
                        tvHomeTitle.setVisibility(VISIBLE);
                    } else {
                        tvHomeTitle.setVisibility(GONE);
                        vHomeDelete.setVisibility(VISIBLE);
                        vHomeName.setText(destination);
                        vHomeName.setVisibility(VISIBLE);
                        vHomeName_success.setText(getResources().getString(R.string.home));
                        vHomeName_success.setVisibility(VISIBLE);
                    }
                    break;
                case 1:
                    if (TextUtils.isEmpty(destination)) {
                        tvCompanyTitle.setText(getResources().getString(R.string.click_setting_company));
                        tvCompanyTitle.setVisibility(VISIBLE);
                        vCompanyName_success.setVisibility(GONE);
                        vCompanyDelete.setVisibility(GONE);
                        vCompanyName.setVisibility(GONE);
                        vCompanyName.setText(null);
                    } else {
                        tvCompanyTitle.setVisibility(GONE);
                        vCompanyDelete.setVisibility(VISIBLE);
                        vCompanyName.setText(destination);
                        vCompanyName.setVisibility(VISIBLE);
                        vCompanyName_success.setText(getResources().getString(R.string.company));
                        vCompanyName_success.setVisibility(VISIBLE);
                    }
                    break;
            }
        });
    }

    /**
     * These connection callbacks come from the interface and need no change in this panel.
     */
    @Override
    public void onEasyConnected(boolean isConnect) {
    }

    @Override
    public void onVipChanged(@IntRange(from = 0, to = 1) int type, final String phone) {
        post(() -> {
            switch (type) {
                case 0:
                    // The phone number is kept both as text and as the view tag; the tag, not the
                    // text, is what a tap passes to editVip, so a null tag marks the slot as
                    // empty.
                    if (TextUtils.isEmpty(phone)) {
                        vVip1Delete.setVisibility(GONE);
                        vVip1Name.setTag(null);
                        tvVip1Title.setText(getResources().getString(R.string.click_setting_vip_1));
                        vVip1Name.setVisibility(GONE);
                    } else {
                        tvVip1Title.setText(getResources().getString(R.string.vip_1));
                        vVip1Name.setVisibility(VISIBLE);
                        vVip1Delete.setVisibility(VISIBLE);
                        vVip1Name.setText(phone);
                        vVip1Name.setTag(phone);
                    }
                    break;
                case 1:
                    if (TextUtils.isEmpty(phone)) {
                        tvVip2Title.setText(getResources().getString(R.string.click_setting_vip_1));
                        vVip2Delete.setVisibility(GONE);
                        vVip2Name.setVisibility(GONE);
                        vVip2Name.setTag(null);
                    } else {
                        tvVip2Title.setText(getResources().getString(R.string.vip_2));
                        vVip2Name.setVisibility(VISIBLE);
                        vVip2Delete.setVisibility(VISIBLE);
                        vVip2Name.setText(phone);
                        vVip2Name.setTag(phone);
                    }
                    break;
            }
        });
    }

    @Override
    public void onWifiDirectChange(boolean isConnect) {
    }

    @Override
    public void onPXCConnectStateChange() {

    }

    /**
     * Address rows are editable when disableEdit is false, or when the slot's name text is empty.
     * For example, with disableEdit true, a home row showing an address does nothing, while an
     * empty one calls editAddress(0). Phone rows always call editVip with the current tag, which
     * is null when no number is set.
     */
    public OnSingleClickListener mItemClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (null == mPresenter) return;
            if (view.getId() == R.id.v_home_setting) {
                final String text = vHomeName.getText().toString();
                if (!disableEdit || TextUtils.isEmpty(text))
                    mPresenter.editAddress(0);
            } else if (view.getId() == R.id.v_company_setting) {
                final String text = vCompanyName.getText().toString();
                if (!disableEdit || TextUtils.isEmpty(text))
                    mPresenter.editAddress(1);
            } else if (view.getId() == R.id.v_vip1) {
                mPresenter.editVip(0, vVip1Name.getTag());
            } else if (view.getId() == R.id.v_vip2) {
                mPresenter.editVip(1, vVip2Name.getTag());
            }
        }
    };

    /**
     * Each delete goes through the confirmation dialog first. With no presenter this returns
     * before any dialog is shown, so a dialog's action never runs without one.
     */
    public OnSingleClickListener mDeleteClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (null == mPresenter) return;
            if (view.getId() == R.id.iv_home_delete) {
                // The address deletes go through onDeleteDestinationClick, while the phone deletes
                // call clearVipPhone directly.
                showMessage(() -> onDeleteDestinationClick(0));
            } else if (view.getId() == R.id.iv_company_delete) {
                showMessage(() -> onDeleteDestinationClick(1));
            } else if (view.getId() == R.id.iv_vip1_delete) {
                showMessage(() -> mPresenter.clearVipPhone(0));

            } else if (view.getId() == R.id.iv_vip2_delete) {
                showMessage(() -> mPresenter.clearVipPhone(1));
            }
        }
    };

    /**
     * The runnable runs only when the user presses the dialog's enter action. If the factory
     * returns null, no dialog appears and the delete is silently dropped.
     */
    public final void showMessage(final Runnable runnable) {
        MirrorStandardDialog dialog = DialogFactory.createDialog(
                getContext(), MirrorStandardDialog.class);
        if (null != dialog) {
            if (disableEdit)
                dialog.setTitle(null);
            dialog.setContent(R.string.are_you_sure_delete);
            dialog.setActionListener(new StandardDialog.OnActionListener() {
                @Override
                public void onEnterClick() {
                    runnable.run();
                }
            });
            dialog.show();
        }

    }

    /**
     * Each call builds and initializes a new presenter, replacing any earlier one without
     * destroying it.
     */
    @Override
    public void onCreate() {
        mPresenter = new InCommUseLayerPresenter(getContext(), this);
        mPresenter.init();
    }

    @Override
    public void onDestroy() {
        if (null != mPresenter)
            mPresenter.destroy();
    }

    /**
     * Passes the flag straight through to the presenter and does nothing before onCreate.
     */
    @Override
    public void onRepeatedly(boolean repeatedly) {
        if (null != mPresenter)
            mPresenter.setCanbeRepeatedly(repeatedly);
    }

    /**
     * All four rows share one background selector and both phone rows share one icon. Address
     * names and the *_success labels use c_t1, the address prompts c_t2, the phone titles and
     * numbers c_t12, and every name hint c_t13.
     */
    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        vHomeItem.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_music_item));
        vCompanyItem.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_music_item));
        vVip1Item.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_music_item));
        vVip2Item.setBackground(theme.drawable(getContext(), R.drawable.theme_selector_mirror_music_item));
        vHomeImage.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_personal_ic_home));
        vCompanyImage.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_personal_ic_company));
        vVip1Image.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_personal_ic_commonly));
        vVip2Image.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_personal_ic_commonly));
        vHomeDelete.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_personal_ic_delete));
        vCompanyDelete.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_personal_ic_delete));
        vVip1Delete.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_personal_ic_delete));
        vVip2Delete.setImageDrawable(theme.drawable(getContext(), R.drawable.theme_ivi_personal_ic_delete));
        tvHomeTitle.setTextColor(theme.color(R.color.c_t2));
        vCompanyName_success.setTextColor(theme.color(R.color.c_t1));
        tvCompanyTitle.setTextColor(theme.color(R.color.c_t2));
        vHomeName_success.setTextColor(theme.color(R.color.c_t1));
        tvVip1Title.setTextColor(theme.color(R.color.c_t12));
        tvVip2Title.setTextColor(theme.color(R.color.c_t12));
        vHomeName.setTextColor(theme.color(R.color.c_t1));
        vCompanyName.setTextColor(theme.color(R.color.c_t1));
        vVip1Name.setTextColor(theme.color(R.color.c_t12));
        vVip2Name.setTextColor(theme.color(R.color.c_t12));
        vHomeName.setHintTextColor(theme.color(R.color.c_t13));
        vCompanyName.setHintTextColor(theme.color(R.color.c_t13));
        vVip1Name.setHintTextColor(theme.color(R.color.c_t13));
        vVip2Name.setHintTextColor(theme.color(R.color.c_t13));
    }

    /**
     * One-way switch: no method here turns editing back on.
     */
    public void disableEdit() {
        this.disableEdit = true;
    }
}
