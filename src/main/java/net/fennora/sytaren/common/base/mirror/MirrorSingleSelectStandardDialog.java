package net.fennora.sytaren.common.base.mirror;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A standard dialog with a list to pick one item from. With single-click selection a tap picks the
 * item, tells the listener and closes the dialog; otherwise the tap marks it and enter confirms.
 */
public class MirrorSingleSelectStandardDialog extends MirrorStandardDialog {

    public interface OnSelectedListener {
        void onSelected(@Nullable Item item);
    }

    public static class Item {
        private final String title;
        private boolean checked;

        public Item(String title, boolean checked) {
            this.title = title;
            this.checked = checked;
        }

        public String getTitle() {
            return title;
        }

        public boolean isChecked() {
            return checked;
        }
    }

    private final List<Item> items = new ArrayList<>();
    private final List<TextView> rows = new ArrayList<>();
    @Nullable
    private LinearLayout vList;
    @Nullable
    private ScrollView vScroll;
    private boolean singleClickSelected;
    @Nullable
    private OnSelectedListener onSelectedListener;

    public MirrorSingleSelectStandardDialog(@NonNull DialogContainer container) {
        super(container);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        vScroll = new ScrollView(getContext());
        vList = new LinearLayout(getContext());
        vList.setOrientation(LinearLayout.VERTICAL);
        vScroll.addView(vList);
        // The list takes the message's place, above the buttons.
        vRoot.addView(vScroll, vRoot.indexOfChild(vContent));
        vContent.setVisibility(View.GONE);
        setActionListener(new OnActionListener() {
            @Override
            public void onEnterClick() {
                notifySelected(checkedItem());
            }
        });
    }

    public void setData(@NonNull List<Item> data) {
        items.clear();
        items.addAll(data);
        rows.clear();
        vList.removeAllViews();
        for (Item item : items) {
            TextView row = new TextView(getContext());
            row.setText(item.getTitle());
            row.setPadding(0, 24, 0, 24);
            row.setOnClickListener(v -> onItemClick(item));
            rows.add(row);
            vList.addView(row);
        }
        refreshRows();
    }

    public void setSingleClickSelected(boolean singleClickSelected) {
        this.singleClickSelected = singleClickSelected;
        vTwoButtonParent.setVisibility(singleClickSelected ? View.GONE : View.VISIBLE);
    }

    public void setOnSelectedListener(@Nullable OnSelectedListener listener) {
        onSelectedListener = listener;
    }

    /** Caps the list's height in pixels. */
    public void setHeight(int height) {
        ViewGroup.LayoutParams lp = vScroll.getLayoutParams();
        lp.height = height;
        vScroll.setLayoutParams(lp);
    }

    private void onItemClick(Item clicked) {
        for (Item item : items) {
            item.checked = item == clicked;
        }
        refreshRows();
        if (singleClickSelected) {
            notifySelected(clicked);
            dismiss();
        }
    }

    @Nullable
    private Item checkedItem() {
        for (Item item : items) {
            if (item.checked) {
                return item;
            }
        }
        return null;
    }

    private void notifySelected(@Nullable Item item) {
        if (onSelectedListener != null) {
            onSelectedListener.onSelected(item);
        }
    }

    private void refreshRows() {
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).setTextColor(items.get(i).checked ? 0xFF2D7CF6 : vContent.getCurrentTextColor());
        }
    }
}
