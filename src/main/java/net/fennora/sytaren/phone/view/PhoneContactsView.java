/*
 * Shows the phone contacts as a vertical list, a tappable letter grid and a letter strip. Building
 * the adapters waits for the first global layout, because the grid cell sizes come from the
 * measured view size and from column and row counts that depend on orientation. The constructor
 * registers this view with CustomContactsHelper, and that helper's load callbacks fill
 * contactList, a single list handed to all three adapters. show() checks the contacts permission
 * before starting a load. Choosing a letter from the strip, the sliding layout or the grid scrolls
 * the list to the first contact under that letter.
 */
package net.fennora.sytaren.phone.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.view.SlidingCheckLayout;
import net.fennora.sytaren.phone.R;
import net.fennora.sytaren.phone.adapter.LetterAdapter;
import net.fennora.sytaren.phone.adapter.LetterCustomContactAdapter;
import net.fennora.sytaren.phone.adapter.SelectPhoneLetterAdapter;
import net.fennora.sytaren.phone.helper.CustomContactsHelper;
import net.fennora.sytaren.phone.listener.LetterListener;
import net.fennora.sytaren.phone.listener.LoadCustomContactsListener;
import net.fennora.sytaren.phone.listener.PhoneTab;
import net.fennora.sytaren.phone.model.CustomContact;
import net.fennora.sytaren.phone.model.LetterCustomContact;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.DensityUtils;
import net.fennora.sytaren.utils.DimenUtil;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.OrientationManager;
import net.fennora.sytaren.utils.OutlineProvider;
import net.fennora.sytaren.utils.PermissionCheck;
import net.fennora.sytaren.view.MirrorCommonEmptyView;
import net.fennora.sytaren.view.MirrorLoadingView;

public class PhoneContactsView extends PhoneTab implements LoadCustomContactsListener, LetterListener, SelectPhoneLetterAdapter.OnSelectLetterListener {
    public RecyclerView contactRecycler;

    public RecyclerView letterContactRecycler;
    public RecyclerView letterRecycler;

    public MirrorCommonEmptyView emptyView;

    public MirrorLoadingView loadingView;

    public View indexLayout;

    public TextView indexText;

    /**
     * The same instance goes to all three adapter constructors. loadContactsSuccess clears and
     * refills it in place instead of replacing it. Its emptiness also serves as the "nothing
     * loaded yet" test in isFirstLoad.
     */
    public final List<LetterCustomContact> contactList = new ArrayList<>();

    public LetterAdapter letterAdapter;

    public SelectPhoneLetterAdapter selectLetterAdapter;

    /**
     * Null until initAdapters runs after the first layout pass, which is why onThemeChanged checks
     * it.
     */
    @Nullable
    public LetterCustomContactAdapter contactAdapter;

    public LinearLayoutManager layoutManager;

    /**
     * Measured size, captured once in the first onGlobalLayout. It stays zero before that, so
     * initAdapters must not run earlier.
     */
    public int viewWidth;
    public int viewHeight;

    /**
     * Column count of the letter grid: 7 in landscape, 4 in portrait. It is assigned in
     * onGlobalLayout just before initAdapters divides by it.
     */
    public int GRID_LINE_COUNT;

    /**
     * Row count used for cell height: 4 in landscape, 7 in portrait, the transpose of the column
     * count.
     */
    public int GRID_ROW_COUNT;

    /**
     * Wires all three recyclers to contactList and computes the letter-grid cell size from the
     * measured view size.
     */
    public static void initAdapters(PhoneContactsView view) {
        Context mContext = view.getContext();
        SlidingCheckLayout slidingCheckLayout = view.findViewById(R.id.v_sliding);

        view.contactAdapter = new LetterCustomContactAdapter(view.contactList, mContext);
        view.layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        view.contactRecycler.setLayoutManager(view.layoutManager);
        view.contactRecycler.setAdapter(view.contactAdapter);
        view.contactRecycler.addItemDecoration(new IndexRoomDecoration(view));
        int itemWidth;
        int itemHeight;
        // 使用得到的宽度和高度值
        if (OrientationManager.get().isLand(mContext)) {
            itemWidth = (int) ((view.viewWidth * 0.92f - DimenUtil.dp2Pixel(mContext, 10f) * (view.GRID_LINE_COUNT - 1)) / view.GRID_LINE_COUNT);
            itemHeight = (int) ((view.viewHeight - DimenUtil.dp2Pixel(mContext, 40f) - DimenUtil.dp2Pixel(mContext, view.GRID_LINE_COUNT * 10)) / view.GRID_ROW_COUNT);
        } else {
            itemWidth = (int) ((view.viewWidth - DimenUtil.dp2Pixel(mContext, 32f) * 2f -
                    DimenUtil.dp2Pixel(mContext, 10f) * (view.GRID_LINE_COUNT - 1)) / view.GRID_LINE_COUNT);
            itemHeight = (int) ((view.viewHeight * 0.94f - DimenUtil.dp2Pixel(mContext, 10f) * (view.GRID_LINE_COUNT - 1)) / view.GRID_ROW_COUNT);
        }

        // Passing this view as the listener lets grid taps come back through searchLetter and
        // onClickBack.
        view.letterAdapter = new LetterAdapter(view, mContext, view.contactList, itemWidth, itemHeight);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, view.GRID_LINE_COUNT);
        view.letterContactRecycler.setLayoutManager(gridLayoutManager);
        view.letterContactRecycler.setAdapter(view.letterAdapter);

        // This view receives strip taps through onSelectLetterIndex.
        view.selectLetterAdapter = new SelectPhoneLetterAdapter(mContext, view.contactList, view);
        view.letterRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        view.letterRecycler.setAdapter(view.selectLetterAdapter);
        view.letterRecycler.addItemDecoration(new LetterIndexDecoration(view, mContext));
        // The 10dp right and bottom insets from LetterGridDecoration match the 10dp gaps
        // subtracted when the cell width was computed.
        view.letterContactRecycler.addItemDecoration(new LetterGridDecoration(view, mContext));

        // Inside an Activity the sliding layout takes the place of the tappable index text.
        // Outside one, loadContactsSuccess shows indexText again.
        if (mContext instanceof Activity) {
            slidingCheckLayout.setVisibility(View.VISIBLE);
            view.indexText.setVisibility(View.GONE);
            slidingCheckLayout.setOnSlidingPositionListener(new SlidingLetterListener(view));
        }
    }

    public static void bindIndexClick(PhoneContactsView view) {
        view.indexText.setOnClickListener(new ShowLetterGridClick(view));
    }

    @Override
    public void onCreate() {
        contactRecycler = findViewById(R.id.rcv_contact);
        indexText = findViewById(R.id.tv_index);
        letterContactRecycler = findViewById(R.id.rcv_contact_letter);
        letterRecycler = findViewById(R.id.rcv_letter);
        emptyView = findViewById(R.id.ll_empty_contacts);
        loadingView = findViewById(R.id.loading_view_contacts);
        indexLayout = findViewById(R.id.fl_index);

        // The view size is only known after layout, so setup is deferred until then.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 防止重复调用
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = getWidth();
                setViewWidth(PhoneContactsView.this, width);
                setViewHeight(PhoneContactsView.this, getHeight());
                // Both counts must be set before initAdapters, which divides by them.
                GRID_LINE_COUNT = OrientationManager.get().isLand(getContext()) ? 7 : 4;
                GRID_ROW_COUNT = OrientationManager.get().isLand(getContext()) ? 4 : 7;
                initAdapters(PhoneContactsView.this);
                bindIndexClick(PhoneContactsView.this);
                // Run after the adapters exist, so that re-setting them in onThemeChanged rebinds
                // rows with the current theme.
                onThemeChanged(ThemeManager.get().getTheme(getContext()));
            }
        });
    }

    @Override
    public String TAG() {
        return "PhoneContactsView";
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in the constructor, so load results stop reaching this
        // view.
        CustomContactsHelper.getInstance().setListener(null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_letter_custom_contact_land_container;
    }

    public PhoneContactsView(@NonNull Context context) {
        super(context);
        // From here on, contact loads started anywhere report to loadContactsSuccess or
        // loadContactsFail on this view.
        CustomContactsHelper.getInstance().setListener(this);
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        // Setting the same adapter again makes RecyclerView drop and rebind its rows, so they pick
        // up the new theme colours. Before the first layout both adapters are null and this is
        // skipped.
        if (contactAdapter != null) {
            contactRecycler.setAdapter(contactAdapter);
        }
        if (letterAdapter != null) {
            letterContactRecycler.setAdapter(letterAdapter);
        }
        loadingView.onThemeChanged(theme);
        emptyView.onThemeChanged(theme);
        indexText.setTextColor(theme.color(R.color.c_t12));
        indexText.setBackgroundColor(theme.color(R.color.c_l4));
        letterRecycler.setBackground(theme.drawable(getContext(), R.drawable.theme_bg_list_item_2));

        OutlineProvider.clipRoundRect(indexText, DimenUtil.dp2Pixel(getContext(), 12f));
    }

    /**
     * Because an empty load result leaves contactList untouched, this stays false once any
     * contacts have been loaded.
     */
    public boolean isFirstLoad() {
        return contactList.isEmpty();
    }

    @Override
    public void loadContactsFail() {
        loadingView.setVisibility(View.GONE);
        indexLayout.setVisibility(View.GONE);
        contactRecycler.setVisibility(View.GONE);
        letterContactRecycler.setVisibility(View.GONE);
        if (!PermissionCheck.checkPermissionGrant(Manifest.permission.READ_CONTACTS)) {
            emptyView.setContent(Config.isLHU() ? R.string.contact_null_lhu : R.string.contact_null, 3);
        } else {
            emptyView.setContent(R.string.phone_no_contact, 3);
        }
    }

    /**
     * Dereferences letterAdapter and selectLetterAdapter, so it relies on initAdapters having run.
     * Grid visibility is not changed here.
     */
    @Override
    public void loadContactsSuccess(List<CustomContact> list) {
        L.i(TAG(), "-----loadContactsSuccess------");
        loadingView.setVisibility(View.GONE);
        if (list != null && list.size() > 0) {
            indexLayout.setVisibility(View.VISIBLE);
            contactRecycler.setVisibility(View.VISIBLE);
            if (!(getContext() instanceof Activity)) {
                indexText.setVisibility(View.VISIBLE);
            }
            // Converts the raw contacts into letter-tagged entries, then refills the shared list
            // in place so every adapter sees the same data.
            List<LetterCustomContact> letterCustomContacts = CustomContactsHelper.getLetterContactLists(list);
            contactList.clear();
            contactList.addAll(letterCustomContacts);
            letterAdapter.invalidData(contactList);
            selectLetterAdapter.invalidData(contactList);

            // Re-setting all three adapters forces a full rebind after the data swap.
            letterContactRecycler.setAdapter(letterAdapter);
            letterRecycler.setAdapter(selectLetterAdapter);
            contactRecycler.setAdapter(contactAdapter);
        } else {
            indexLayout.setVisibility(View.GONE);
            contactRecycler.setVisibility(View.GONE);
            emptyView.setContent(R.string.phone_no_contact, 3);
        }
    }

    /**
     * Maps the strip position to its letter, then scrolls the list so that letter's first contact
     * sits at the top (offset 0).
     */
    @Override
    public void onSelectLetterIndex(int index) {
        String letter = selectLetterAdapter.getLetterForPosition(index);
        int position = findLetterPosition(letter);
        CBThreadPoolExecutor.runOnMainThread(() -> layoutManager.scrollToPositionWithOffset(position, 0));
    }

    /**
     * Linear scan returning the index of the first entry whose letter matches, ignoring case. A
     * null letter or no match returns 0, which scrolls to the top. Example: entries lettered A, B,
     * B with letter "b" return 1.
     */
    public final int findLetterPosition(String letter) {
        int index = 0;
        if (letter == null) {
            return index;
        }

        for (int i = 0; i < contactList.size(); i++) {
            LetterCustomContact customContact = contactList.get(i);
            if (customContact != null && letter.equalsIgnoreCase(customContact.getLetter())) {
                return i;
            }
        }
        return index;
    }

    /**
     * Has three paths: no permission (show the failure state and request it), permission with
     * nothing loaded yet (forced load behind a loading view), or already loaded (return to the
     * list and call loadContacts).
     */
    @Override
    public void show() {
        super.show();
        if (!PermissionCheck.checkPermissionGrant(Manifest.permission.READ_CONTACTS)) {
            loadContactsFail();
            PermissionCheck.startCheckPermission(4, pass -> {
                if (pass) {
                    CustomContactsHelper.getInstance().startContactsChangeService();
                    // contactRecycler is null until onCreate runs. The loading view is only shown
                    // when there is no earlier data to display.
                    if (contactRecycler != null && isFirstLoad()) {
                        emptyView.setVisible(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    CustomContactsHelper.getInstance().loadContactsByForce(true);
                } else {
                    // A denied request leaves the failure state with the permission message.
                    loadContactsFail();
                }
            });
        } else if (contactRecycler != null && isFirstLoad()) {
            emptyView.setVisible(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            CustomContactsHelper.getInstance().loadContactsByForce(true);
        } else {
            // Switches back from the letter grid to the list before reloading.
            letterContactRecycler.setVisibility(View.GONE);
            CustomContactsHelper.getInstance().loadContacts(getContext(), "");
        }
    }

    /**
     * Reverses ShowLetterGridClick: the list and index text return and the grid hides.
     */
    @Override
    public void onClickBack() {
        indexText.setVisibility(View.VISIBLE);
        contactRecycler.setVisibility(View.VISIBLE);
        letterContactRecycler.setVisibility(View.GONE);
    }

    /**
     * Called from the letter grid. It leaves the grid first, then scrolls directly on the calling
     * thread.
     */
    @Override
    public void searchLetter(String letter) {
        onClickBack();
        int position = findLetterPosition(letter);
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    /**
     * Stores the measured width and returns it unchanged.
     */
    public static int setViewWidth(PhoneContactsView view, int width) {
        view.viewWidth = width;
        return width;
    }

    public static int setViewHeight(PhoneContactsView view, int height) {
        view.viewHeight = height;
        return height;
    }

    public static TextView getIndexText(PhoneContactsView view) {
        return view.indexText;
    }

    public static RecyclerView getContactRecycler(PhoneContactsView view) {
        return view.contactRecycler;
    }

    public static RecyclerView getLetterContactRecycler(PhoneContactsView view) {
        return view.letterContactRecycler;
    }

    /**
     * Tapping the index letter opens the letter grid in place of the contact list.
     */
    static class ShowLetterGridClick implements View.OnClickListener {
        public final PhoneContactsView view;

        public ShowLetterGridClick(PhoneContactsView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // Hides both the list and the index text so the grid takes their space.
            view.indexText.setVisibility(View.GONE);
            view.contactRecycler.setVisibility(View.GONE);
            view.letterContactRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves room on the right of each contact row for the letter index.
     */
    static class IndexRoomDecoration extends RecyclerView.ItemDecoration {
        public final PhoneContactsView view;

        public IndexRoomDecoration(PhoneContactsView view) {
            this.view = view;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View itemView, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Applies the same 40dp right inset to every row, whatever its position.
            outRect.right = DensityUtils.dpToPx(view.getContext(), 40);
        }
    }

    static class LetterIndexDecoration extends RecyclerView.ItemDecoration {
        public final Context context;

        public LetterIndexDecoration(PhoneContactsView phoneContactsView, Context context) {
            this.context = context;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Adds a 3dp gap above every letter in the strip.
            outRect.top = DensityUtils.dpToPx(context, 3);
        }
    }

    static class LetterGridDecoration extends RecyclerView.ItemDecoration {
        public final Context context;

        public LetterGridDecoration(PhoneContactsView phoneContactsView, Context context) {
            this.context = context;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Adds a 10dp right and bottom gap to every grid cell, including those in the last
            // column and row.
            outRect.right = DensityUtils.dpToPx(context, 10);
            outRect.bottom = DensityUtils.dpToPx(context, 10);
        }
    }

    /**
     * Sliding over the letter index jumps the contact list to the letter under the finger.
     */
    static class SlidingLetterListener implements SlidingCheckLayout.OnSlidingPositionListener {
        public final PhoneContactsView view;

        public SlidingLetterListener(PhoneContactsView view) {
            this.view = view;
        }

        @Override
        public void onSlidingPosition(int position) {
            // Treats the sliding position as a strip index and follows the same path as a strip
            // tap.
            view.onSelectLetterIndex(position);
        }
    }
}
