package net.fennora.custom.home.palace_grid;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.custom.home.R;

/**
 * Renders one PalaceGrid: its icon and title in palace_grid_item. A tap goes to the holder's
 * click listener. Subclasses (built by the holder through their public (Context, PalaceGrid)
 * constructor) change the layout, the binding, the tap or the messages they take.
 */
public class PalaceGridItem {
    @NonNull
    public final Context context;
    @NonNull
    public final PalaceGrid palaceGrid;
    @Nullable
    public PalaceGridHolder palaceGridHolder;
    @Nullable
    public View itemView;

    public PalaceGridItem(@NonNull Context context, @NonNull PalaceGrid palaceGrid) {
        this.context = context;
        this.palaceGrid = palaceGrid;
    }

    public void setPalaceGridHolder(@Nullable PalaceGridHolder palaceGridHolder) {
        this.palaceGridHolder = palaceGridHolder;
    }

    public int getLayoutRes() {
        return R.layout.palace_grid_item;
    }

    @NonNull
    public View onViewCreate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        itemView = inflater.inflate(getLayoutRes(), parent, false);
        onBindView(itemView);
        itemView.setOnClickListener(this::onClick);
        return itemView;
    }

    public void onBindView(@NonNull View view) {
        ImageView icon = view.findViewById(R.id_2.iv_icon);
        if (icon != null) {
            if (palaceGrid.mDrawable != null) {
                icon.setImageDrawable(palaceGrid.mDrawable);
            } else if (palaceGrid.iconResId != 0) {
                icon.setImageResource(palaceGrid.iconResId);
            }
        }
        TextView title = view.findViewById(R.id_2.tv_title);
        if (title != null) {
            title.setText(palaceGrid.title);
        }
    }

    public void onClick(@NonNull View view) {
        if (palaceGridHolder != null && palaceGridHolder.mPalaceGridClickListener != null) {
            palaceGridHolder.mPalaceGridClickListener.onPalaceGridClick(palaceGrid);
        }
    }

    public void onReceiveMessage(@NonNull Message message) {
    }
}
