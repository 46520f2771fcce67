package net.fennora.sytaren.phone.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.fennora.sytaren.utils.DensityUtils;

    /**
     * Puts a 3dp gap above each entry of the vertical letter index.
     */
    class PhoneContactsView$4 extends RecyclerView.ItemDecoration {
        public final Context context;

        public PhoneContactsView$4(PhoneContactsView phoneContactsView, Context context) {
            this.context = context;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.top = DensityUtils.dpToPx(context, 3);
        }
    }
