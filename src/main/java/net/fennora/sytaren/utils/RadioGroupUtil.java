package net.fennora.sytaren.utils;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Makes plain views act as one radio group: a tap selects that view and clears the others, and the
 * listener hears of it. selectedView does the same without telling the listener.
 */
public class RadioGroupUtil {

    public interface OnViewSelectedListener {
        void onViewSelected(@NonNull View view, boolean selected);
    }

    @NonNull
    private final View[] views;
    @Nullable
    private OnViewSelectedListener listener;

    public RadioGroupUtil(@NonNull View... views) {
        this.views = views;
        for (View view : views) {
            view.setOnClickListener(v -> {
                selectedView(v);
                if (listener != null) {
                    listener.onViewSelected(v, true);
                }
            });
        }
    }

    public void setOnViewSelected(@Nullable OnViewSelectedListener listener) {
        this.listener = listener;
    }

    public void selectedView(@NonNull View selected) {
        for (View view : views) {
            view.setSelected(view == selected);
        }
    }

    public void removeSelected() {
        for (View view : views) {
            view.setSelected(false);
        }
    }
}
