package net.fennora.sytaren.phone.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.fennora.sytaren.utils.DensityUtils;

/**
 * Leaves room on the right of each contact row for the letter index.
 */
class PhoneContactsView$3 extends RecyclerView.ItemDecoration {
    public final PhoneContactsView view;

    public PhoneContactsView$3(PhoneContactsView view) {
        this.view = view;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View itemView, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.right = DensityUtils.dpToPx(view.getContext(), 40);
    }
}
