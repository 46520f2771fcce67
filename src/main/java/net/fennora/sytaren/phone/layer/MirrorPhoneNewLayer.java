/*
 * Hosts the phone home page as three pages in a ViewPager2 that the user cannot swipe: call log,
 * contacts and dial pad, in that order. The order in which initViews fills tabs fixes the page
 * indexes that mvwSuccess, setPageType and the title view's index listener all use. Pages change
 * through the title view, voice commands or the page type passed in the arguments, and the
 * page-change callback shows the selected tab and hides the others. Lifecycle and theme events are
 * passed on to every non-null tab.
 */
package net.fennora.sytaren.phone.layer;

import android.os.BaseBundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import net.fennora.sytaren.common.base.mirror.PhoneBaseLayer;
import net.fennora.sytaren.phone.R;
import net.fennora.sytaren.phone.listener.PhoneTab;
import net.fennora.sytaren.phone.model.CallLogUnit;
import net.fennora.sytaren.phone.view.LayerPhoneBigScreenTitleView;
import net.fennora.sytaren.phone.view.PhoneCallLogView;
import net.fennora.sytaren.phone.view.PhoneContactsView;
import net.fennora.sytaren.phone.view.PhoneDialView;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.speech.inter.ITxzController;
import net.fennora.sytaren.speech.mvw.MVWListener;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.L;

/**
 * 车机侧手机投屏界面
 * phone_home_page
 **/
public class MirrorPhoneNewLayer extends PhoneBaseLayer implements ITxzController, MVWListener {
    /**
     * Argument key read in onCreate to choose the first page.
     */
    public static final String KEY_PAGE_TYPE = "KEY_PAGE_TYPE";
    public static final Pattern EXIT_CALL_PATTERN = Pattern.compile("退出电话");
    public static final Pattern DIAL_PAD_PATTERN = Pattern.compile("(拨号键?盘)|(打开拨号盘)");
    public static final Pattern CONTACTS_PATTERN = Pattern.compile("(联系人)|(打开联系人)|(查看联系人)|(通讯录)|(打开通讯录)");
    public static final Pattern CALL_LOG_PATTERN = Pattern.compile("(通话记录)|(打开通话记录)|(最近通话)");

    public LayerPhoneBigScreenTitleView titleView;
    /**
     * Page 0 is callLogView, page 1 is contactsView and page 2 is dialView, following the order of
     * the adds in initViews.
     */
    public ViewPager2 viewPager;

    public PhoneCallLogView callLogView;
    public PhoneContactsView contactsView;
    public PhoneDialView dialView;
    /**
     * Filled once in initViews, and a position in this list is also the page index and the adapter
     * view type.
     */
    public final List<PhoneTab> tabs = new ArrayList<>();

    @Override
    public String TAG() {
        return "MirrorPhoneNewLayer";
    }

    @Override
    public String[] getBizTypes() {
        return new String[]{"phone_home_page"};
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_phone_big_screen;
    }

    @Override
    public List<String> getMvwWords() {
        return Arrays.asList("最近通话", "通话记录", "拨号键盘", "联系人");
    }

    @NonNull
    @Override
    public String getStatFriendlyName() {
        return TAG();
    }

    /**
     * Returns true only when the text matched a command. The action is posted on the target view
     * (on the pager while that tab's page is not attached, as a detached view runs no posts) so it
     * runs later on the UI thread, and the pager jumps without animation.
     */
    @Override
    public boolean mvwSuccess(String text, IProcessInterceptor processInterceptor) {
        View targetView;
        Runnable postRunnable;
        // The shared back pattern and EXIT_CALL_PATTERN are tested first, so text matching one of
        // them goes back through the title view rather than switching page.
        if (ITxzController.BACK.matcher(text).matches() || EXIT_CALL_PATTERN.matcher(text).matches()) {
            targetView = titleView;
            postRunnable = () -> titleView.performBack();
        } else if (DIAL_PAD_PATTERN.matcher(text).matches()) {
            targetView = dialView;
            postRunnable = () -> viewPager.setCurrentItem(2, false);
        } else if (CONTACTS_PATTERN.matcher(text).matches()) {
            targetView = contactsView;
            postRunnable = () -> viewPager.setCurrentItem(1, false);
        } else if (CALL_LOG_PATTERN.matcher(text).matches()) {
            targetView = callLogView;
            postRunnable = () -> viewPager.setCurrentItem(0, false);
        } else {
            return false;
        }
        (targetView.isAttachedToWindow() ? targetView : viewPager).post(postRunnable);
        return true;
    }

    @Override
    public void onCreate(@NonNull View rootView) {
        super.onCreate(rootView);
        initViews(rootView);
        BaseBundle bundle = getArguments();
        // Without arguments or the key, 107 is used, which setPageType maps to page 0, the call
        // log.
        int pageType = bundle != null ? bundle.getInt(KEY_PAGE_TYPE, 107) : 107;
        setPageType(pageType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the callback before destroying the tabs so that no late page selection calls
        // show or hide on a destroyed tab.
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        for (int i = 0; i < tabs.size(); i++) {
            PhoneTab phoneTab = tabs.get(i);
            if (phoneTab != null)
                phoneTab.onDestroy();
        }
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        for (int i = 0; i < tabs.size(); i++) {
            PhoneTab phoneTab = tabs.get(i);
            if (phoneTab != null)
                phoneTab.onThemeChanged(theme);
        }
    }

    private void initViews(View rootView) {
        titleView = rootView.findViewById(R.ViewIds.title_view);
        viewPager = rootView.findViewById(R.ViewIds.phone_view_page);
        // With swiping off, the page changes only through setCurrentItem calls made by the title
        // view, voice commands and setPageType.
        viewPager.setUserInputEnabled(false);
        // Registered before the adapter is set, so the first page selection after the adapter
        // loads is already delivered to onPageSelected.
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
        tabs.add(callLogView = new PhoneCallLogView(getContext()));
        tabs.add(contactsView = new PhoneContactsView(getContext()));
        tabs.add(dialView = new PhoneDialView(getContext()));
        // The dial pad reads the current unit from the call log view each time it asks, so it
        // needs no copy of the call log state.
        dialView.setOnCallLogListener(new PhoneDialView.OnCallLogListener() {
            @Nullable
            @Override
            public CallLogUnit getCallLogUnit() {
                return callLogView.getCallLogUnit();
            }
        });
        PhoneAdapter adapter = new PhoneAdapter();
        viewPager.setAdapter(adapter);
        titleView.setSelectIndexListener(index -> {
            L.d(TAG(), "select index = " + index);
            // An index at or above the tab count is ignored, and this switch is animated, unlike
            // the voice command switches.
            if (index < tabs.size()) {
                viewPager.setCurrentItem(index);
            }
        });
        // Runs after the adapter is set, and each tab gets onCreate once, in page order.
        for (int i = 0; i < tabs.size(); i++) {
            PhoneTab phoneTab = tabs.get(i);
            if (phoneTab != null)
                phoneTab.onCreate();
        }
    }

    public final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < tabs.size(); i++) {
                PhoneTab phoneTab = tabs.get(i);
                if (phoneTab == null){
                    continue;
                }
                // Exactly one tab is shown: for position 1, tab 0 is hidden, tab 1 is shown and
                // tab 2 is hidden.
                if (i == position) {
                    phoneTab.show();
                } else {
                    phoneTab.hide();
                }
            }
        }
    };

    public void setPageType(int pageType) {
        int position = 0;
        // For example, 105 gives page 1 (contacts), 106 gives page 2 (dial pad), and any other
        // value, including the default 107, gives page 0.
        if (pageType == 105) {
            position = 1;
        } else if (pageType == 106) {
            position = 2;
        }
        viewPager.setCurrentItem(position);
    }

    public class PhoneAdapter extends RecyclerView.Adapter<PhoneViewHolder> {
        private PhoneAdapter() {}

        /**
         * A separate view type for each position stops RecyclerView from reusing one tab's view at
         * another position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @NonNull
        @Override
        public PhoneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Wraps the tab view that already exists instead of inflating a new one, so each tab
            // view is placed in one holder; a position with no tab gets an empty View.
            if (viewType < tabs.size()) {
                PhoneTab phoneTab = tabs.get(viewType);
                return new PhoneViewHolder(phoneTab);
            }
            return new PhoneViewHolder(new View(getContext()));
        }

        @Override
        public void onBindViewHolder(@NonNull PhoneViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            // Fixed at three to match the three tabs added in initViews.
            return 3;
        }
    }

    public static class PhoneViewHolder extends RecyclerView.ViewHolder {

        public PhoneViewHolder(@NonNull View itemView) {
            super(itemView);
            // ViewPager2 requires every page to fill the whole pager, and it throws otherwise.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
