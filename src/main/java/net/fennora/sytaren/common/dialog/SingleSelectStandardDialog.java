package net.fennora.sytaren.common.dialog;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A standard dialog holding a list to pick one item from. Picking marks the item; with
 * single-click selection the pick is also the answer and closes the dialog.
 */
public class SingleSelectStandardDialog extends StandardDialog {

    public static class Item {
        private final String title;
        private boolean selected;

        public Item(String title, boolean selected) {
            this.title = title;
            this.selected = selected;
        }

        public String getTitle() {
            return title;
        }

        public boolean isSelected() {
            return selected;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    public interface OnSelectedListener {
        void onSelected(Item item);
    }

    private final List<Item> items = new ArrayList<>();
    private ArrayAdapter<Item> adapter;
    private boolean singleClickSelected;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private OnSelectedListener selectedListener;

    public SingleSelectStandardDialog(@NonNull VirtualDialogLayer layer) {
        super(layer);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ListView listView = new ListView(getContext());
        adapter = new ArrayAdapter<Item>(getContext(), android.R.layout.simple_list_item_1, items) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(getItem(position).isSelected() ? Color.parseColor("#FF1E88E5") : Color.WHITE);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> select(position));
        FrameLayout extra = findViewById(R.id.fl_extra);
        extra.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    void select(int position) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).selected = i == position;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (singleClickSelected) {
            dismiss();
            if (selectedListener != null) {
                selectedListener.onSelected(items.get(position));
            }
        }
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        if (selectedListener != null) {
            for (Item item : items) {
                if (item.isSelected()) {
                    selectedListener.onSelected(item);
                    break;
                }
            }
        }
    }

    public void setData(List<Item> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** The list's height in pixels. */
    public void setHeight(int height) {
        this.height = height;
    }

    public void setSingleClickSelected(boolean singleClickSelected) {
        this.singleClickSelected = singleClickSelected;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.selectedListener = listener;
    }
}
