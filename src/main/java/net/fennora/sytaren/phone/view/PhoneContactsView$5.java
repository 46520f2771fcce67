package net.fennora.sytaren.phone.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.fennora.sytaren.utils.DensityUtils;

    /**
     * Puts 10dp on the right and bottom of each letter grid cell, the spacing the cell sizes in
     * initAdapters make room for.
     */
    class PhoneContactsView$5 extends RecyclerView.ItemDecoration {
        public final Context context;

        public PhoneContactsView$5(PhoneContactsView phoneContactsView, Context context) {
            this.context = context;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.right = DensityUtils.dpToPx(context, 10);
            outRect.bottom = DensityUtils.dpToPx(context, 10);
        }
    }
