/*
 * Lets the user reorder the fixed home cards by dragging rows in a list, and saves the new order
 * when the layer is destroyed. onCreate builds the views, then the presenter, which is handed
 * entityList, then the RecyclerView, whose adapter gets the same list. A copy in cloneList, taken
 * right after the presenter is built, lets onDestroy tell whether the order changed. A first-use
 * finger guide, remembered in SpUtil, blocks back navigation until a row is tapped. The only voice
 * command handled is the back phrase.
 */
package net.fennora.sytaren.system.layer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerStandardTitleView;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.speech.inter.ITxzController;
import net.fennora.sytaren.speech.inter.IVoiceController;
import net.fennora.sytaren.speech.presenter.MVWPresenter;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.adapter.MirrorFixCardSortAdapter;
import net.fennora.sytaren.system.adapter.SimpleItemTouchHelperCallback;
import net.fennora.sytaren.system.inter.OnListMoveListener;
import net.fennora.sytaren.system.model.FixEntity;
import net.fennora.sytaren.system.present.impl.FixCardPresenter;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.PageSetting;
import net.fennora.sytaren.utils.SpUtil;

public class FixCardLayer extends SettingBaseLayer implements OnListMoveListener, IVoiceController {

    public RecyclerView rcvFix;

    public LinearLayoutManager manager;

    public MirrorFixCardSortAdapter adapter;

    /**
     * Live card order. The same instance goes to the presenter and the adapter, and onDestroy
     * compares it with cloneList.
     */
    public List<FixEntity> entityList = new ArrayList<>();

    /**
     * Taken once, after the presenter is built. List.equals compares the elements in order, so any
     * change of order makes it differ from entityList in onDestroy.
     */
    public List<FixEntity> cloneList = new ArrayList<>();

    public FixCardPresenter presenter;

    public LayerStandardTitleView vTitleView;
    public View vHintBg;
    public TextView vHintContent;
    public TextView vDown;
    public TextView vUp;
    public View vHintShadow;
    public View vHintItem;
    public ImageView vFingerGuide;
    /**
     * True while the guide overlay is visible. The title back button is disabled and back clicks
     * are ignored while it is set.
     */
    public boolean guideShowing;


    @Override
    public String TAG() {
        return "FixCardLayer";
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_fix_card;
    }

    @Override
    public void onCreate(@NonNull View v) {
        super.onCreate(v);
        // Order matters: the guide and theme code use these views, and initRecycler reads
        // presenter.getTypeList(), so the presenter must exist first.
        initView(v);
        initPresenter();
        initRecycler();
        checkShowGuide();
    }

    private void initPresenter() {
        presenter = new FixCardPresenter(getContext(), entityList);
        // The copy is made only after the presenter has the list, so it holds the order as first
        // shown.
        cloneList.addAll(entityList);
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        vHintBg.setBackgroundColor(theme.color(R.color.c_c));
        vHintContent.setTextColor(theme.color(R.color.c_t13));
        vDown.setTextColor(theme.color(R.color.c_t13));
        vUp.setTextColor(theme.color(R.color.c_t13));
        vHintShadow.setBackgroundColor(theme.color(R.color.c_s));
        vHintItem.setBackgroundColor(theme.color(R.color.c_navy_bg));
        // adapter is null until initRecycler runs. Rebinding every row lets the rows pick up the
        // new theme colours.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initView(View root) {
        rcvFix = root.findViewById(R.id.rcv_fix);
        vTitleView = root.findViewById(R.id.title_view);
        vHintBg = root.findViewById(R.id.v_hint_bg);
        vHintContent = root.findViewById(R.id.tv_hint_content);
        vDown = root.findViewById(R.id.tv_down);
        vUp = root.findViewById(R.id.tv_up);
        vHintShadow = root.findViewById(R.id.v_hint_shadow);
        vHintItem = root.findViewById(R.id.v_hint_item);
        vFingerGuide = root.findViewById(R.id.iv_finger_guide);
        vTitleView.setOnTitleBackClickListener(() -> {
            // While the guide is up, the back press is swallowed, so the user has to dismiss the
            // guide by tapping a row first.
            if (guideShowing) return;
            LayerManager.get().pressMirrorBack();
        });
    }

    public final void initRecycler() {
        manager = new LinearLayoutManager(getContext());
        rcvFix.setLayoutManager(manager);
        // Stops a second finger from reaching another row, so only one row is touched or dragged
        // at a time.
        rcvFix.setMotionEventSplittingEnabled(false);
        RecyclerView.ItemAnimator animator = rcvFix.getItemAnimator();
        // With change animations off, a rebound row is not cross-faded.
        if (animator instanceof DefaultItemAnimator)
            ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
        adapter = new MirrorFixCardSortAdapter(getContext(), this, entityList, presenter.getTypeList());
        // The callback receives the item count as it is at this point.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter, entityList.size());
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(rcvFix);
        // Any row click dismisses the guide.
        adapter.setClickRunnable(this::hideGuide);
        rcvFix.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
        // Saves only when the order differs. Example: the copy is [A,B,C], and after dragging C up
        // the list is [A,C,B]. equals fails, so positions are written from presenter.getTypeList()
        // and notifyReset(1) is sent. An untouched list writes nothing.
        if (!cloneList.equals(entityList)) { // 改变了顺序
            PageSetting.getInstance().updatePosition(presenter.getTypeList());
            L.d(TAG(), "reset card =" + PageSetting.getHomeArray());
            PageSetting.getInstance().notifyReset(1);
        }
    }

    @Override
    public void toStart() {
        manager.scrollToPosition(0);
    }

    @Override
    public void toEnd() {
        manager.scrollToPosition(entityList.size() - 1);
    }

    @Override
    public void moveToVisible(int position) {
        // Only positions from 1 to size-1 scroll; any other value is ignored.
        if (position > 0 && position < entityList.size())
            manager.scrollToPosition(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        MVWPresenter.getInstance().updatePageDomain();
    }

    @Override public String[] getBizTypes() {
        return new String[]{"usercenter_fixcard"};
    }

    @Override
    public List<String> getMvwWords() {
        return null;
    }

    @Override public boolean mvwSuccess(String text, IProcessInterceptor interceptor) {
        L.e(TAG(), "text = " + text);
        // Only the back phrase is handled. Returning false reports any other text as not consumed.
        if (ITxzController.BACK.matcher(text).matches()) {
            LayerManager.get().pressMirrorBack();
            return true;
        }
        return false;
    }

    @Override public String getStatFriendlyName() {
        return TAG();
    }

    public final void checkShowGuide() {
        // Defaults to true, so the guide shows on every open until hideGuide stores false.
        guideShowing = SpUtil.getBoolean(getContext(), "KEY_FIX_CARD_GUIDE", true);
        if (guideShowing) {
            vHintShadow.setVisibility(View.VISIBLE);
            vHintItem.setVisibility(View.VISIBLE);
            vFingerGuide.setVisibility(View.VISIBLE);
            vTitleView.setBackEnabled(false);
        } else {
            hideGuide();
        }
    }

    public final void hideGuide() {
        // The guard makes repeated calls, such as each row click after the first, do nothing. The
        // stored false keeps the guide from showing again.
        if (guideShowing) {
            vHintShadow.setVisibility(View.GONE);
            vHintItem.setVisibility(View.GONE);
            vFingerGuide.setVisibility(View.GONE);
            guideShowing = false;
            vTitleView.setBackEnabled(true);
            SpUtil.put(getContext(), "KEY_FIX_CARD_GUIDE", Boolean.FALSE);
        }
    }
}
