package net.fennora.sytaren.common.base.mirror;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A title bar with a search field in place of the title, and a search button; the keyboard's
 * search key searches too.
 */
public class LayerInputTitleView extends LayerStandardTitleView {

    private final EditText vEdit;
    private final TextView vSearch;
    @Nullable
    private OnTitleActionClickListener searchListener;

    public LayerInputTitleView(@NonNull Context context) {
        this(context, null);
    }

    public LayerInputTitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        vTitle.setVisibility(GONE);
        vEdit = new EditText(context);
        vEdit.setSingleLine(true);
        vEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        vEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
                return true;
            }
            return false;
        });
        addView(vEdit, 1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        vSearch = new TextView(context);
        vSearch.setText(android.R.string.search_go);
        vSearch.setOnClickListener(v -> performSearch());
        addView(vSearch, 2);
    }

    public EditText getEditText() {
        return vEdit;
    }

    public void setOnSearchClickListener(@Nullable OnTitleActionClickListener listener) {
        searchListener = listener;
    }

    public void setSearchEnabled(boolean enabled) {
        vSearch.setEnabled(enabled);
        vSearch.setAlpha(enabled ? 1f : 0.4f);
    }

    private void performSearch() {
        if (searchListener != null && vSearch.isEnabled()) {
            searchListener.onActionClick(vSearch);
        }
    }
}
