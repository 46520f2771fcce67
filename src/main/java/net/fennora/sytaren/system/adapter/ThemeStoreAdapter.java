/*
 * Shows a grid of wallpaper thumbnails, led by a fixed card at position 0 that opens a picture
 * picker. Adapter position n > 0 maps to mDatas index n - 1 for both binding and click callbacks.
 * When an image is bound, it is marked as selected by comparing it with the current wallpaper from
 * WallpaperManager, and the comparison rule depends on the wallpaper mode. Image taps go to the
 * optional OnImageSelectCallback. The picker card first checks a permission and then starts
 * PictureSelectorLayer through the LayerManager. SpacesItemDecoration spreads the horizontal gaps
 * evenly across the columns of the grid.
 */
package net.fennora.sytaren.system.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.layer.PictureSelectorLayer;
import net.fennora.sytaren.system.layer.WallpaperLayer;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.theme.Wallpaper;
import net.fennora.sytaren.theme.WallpaperManager;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.OutlineProvider;
import net.fennora.sytaren.utils.PermissionCheck;
import net.fennora.sytaren.utils.ScreenUtils;

public class ThemeStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "ThemeStoreAdapter";
    public final Context mContext;
    /**
     * Wallpaper entries only; the picker card has no entry here, which is why the item count is
     * one more than the list size.
     */
    public final List<ThemeStoreItem> mDatas;
    /**
     * Side length in pixels applied to both the width and the height of every cell.
     */
    public final int size;
    /**
     * Glide options that cache both the source and the decoded images on disk, used for the
     * thumbnails of mode 2 entries.
     */
    public final RequestOptions requestOptions;

    @Nullable
    public OnImageSelectCallback mCallback;

    public interface OnImageSelectCallback {
        void onImageSelect(int position);
    }

    public ThemeStoreAdapter(Context context, List<ThemeStoreItem> datas, int size) {
        this.mContext = context;
        this.mDatas = datas;
        this.size = size;
        requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Position 0 is the gallery picker card, the rest are wallpaper images
        boolean select = viewType == 0;
        int layout = select ? R.layout.item_theme_store_select : R.layout.item_theme_store;
        View view = LayoutInflater.from(mContext).inflate(layout, parent, false);
        return select ? new ViewHolderSelect(view, size) : new ViewHolderImage(view, size);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderImage) {
            ViewHolderImage viewHolderImage = (ViewHolderImage) holder;
            // Shifts the adapter position past the picker card: position 1 binds mDatas.get(0).
            ThemeStoreAdapter.ThemeStoreItem item = mDatas.get(position - 1);
            L.d(TAG, "path is: " + item.path);
            // Mode 2 thumbnails are loaded through Glide. For other modes the thumbnail string is
            // looked up as a bundled drawable by WallpaperLayer.getDrawableId.
            if (item.mode == 2) {
                Glide.with(mContext.getApplicationContext()).load(item.thumbnail).apply(requestOptions).into(viewHolderImage.vCover);
            } else {
                viewHolderImage.vCover.setImageResource(WallpaperLayer.getDrawableId(mContext, item.thumbnail));
            }
            int wallpaperMode = WallpaperManager.get().getWallpaperMode();
            // In wallpaper mode 3 no image is marked as selected.
            if (wallpaperMode == 3) {
                viewHolderImage.vSelect.setVisibility(View.GONE);
                viewHolderImage.vStroke.setVisibility(View.GONE);
            } else {
                Wallpaper currentWallpaper = WallpaperManager.get().getCurrentWallpaper();
                boolean isSelected;
                // In mode 2 the saved wallpaper path is compared with item.path. In other modes
                // the current wallpaper's thumbnail is compared with item.thumbnail.
                // TextUtils.equals treats two nulls as equal.
                if (wallpaperMode == 2) {
                    isSelected = TextUtils.equals(WallpaperManager.get().getWallpaperPath(), item.path);
                } else {
                    isSelected = TextUtils.equals(currentWallpaper.getThumbnail(), item.thumbnail);
                }
                viewHolderImage.vSelect.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                viewHolderImage.vStroke.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                // The selection colors come from the active theme each time the item is bound.
                Theme theme = ThemeManager.get().getTheme(mContext);
                viewHolderImage.vSelect.setBackgroundColor(theme.color(R.color.c_navy));
                viewHolderImage.vStroke.setBackgroundColor(theme.color(R.color.c_navy));
            }
        } else if (holder instanceof ViewHolderSelect) {
            ViewHolderSelect viewHolderSelect = (ViewHolderSelect) holder;
            Theme theme = ThemeManager.get().getTheme(mContext);
            viewHolderSelect.vText.setTextColor(theme.color(R.color.c_t1));
            viewHolderSelect.vRoot.setBackgroundResource(R.drawable.selector_theme_store_select);
            viewHolderSelect.vIcon.setImageDrawable(theme.drawable(mContext, R.drawable.theme_ivi_theme_wallpaper_gallery));
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the picker card at position 0.
        return mDatas.size() + 1;
    }

    /**
     * Rebinds only the picker card, whose text color, background and icon are taken from the
     * theme.
     */
    public void onThemeChanged(@NonNull Theme theme) {
        notifyItemChanged(0);
    }

    public void setOnImageSelectCallback(OnImageSelectCallback callback) {
        mCallback = callback;
    }

    public class ViewHolderImage extends RecyclerView.ViewHolder {
        public ImageView vCover;
        public ImageView vSelect;
        public View vStroke;

        public ViewHolderImage(@NonNull View itemView, int size) {
            super(itemView);
            vCover = itemView.findViewById(R.id.image_cover);
            vSelect = itemView.findViewById(R.id.iv_select);
            vStroke = itemView.findViewById(R.id.view_select_stroke);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = size;
            params.height = size;
            OutlineProvider.clipRoundRect(vStroke, itemView.getResources().getDimension(R.dimen.r_3));
            OutlineProvider.clipRoundRect(vCover, itemView.getResources().getDimension(R.dimen.r_3));
            OutlineProvider.clipRoundRect(vSelect, itemView.getResources().getDimension(R.dimen.r_4));

            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Reads the position at click time instead of the one at bind time, and
                    // ignores clicks on rows that are being removed.
                    int position = getAbsoluteAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    if (mCallback != null) {
                        // Converts to an mDatas index, so tapping position 3 reports 2.
                        mCallback.onImageSelect(position - 1);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position becomes its own view type, so a holder is never reused for a different
        // position's type.
        return position;
    }

    public static class ViewHolderSelect extends RecyclerView.ViewHolder {
        public ViewGroup vRoot;
        public TextView vText;
        public ImageView vIcon;

        public ViewHolderSelect(@NonNull View itemView, int size) {
            super(itemView);
            vRoot = itemView.findViewById(R.id.rl_card_root);
            vText = itemView.findViewById(R.id.tv_text);
            vIcon = itemView.findViewById(R.id.iv_icon);
            ViewGroup.LayoutParams params = vRoot.getLayoutParams();
            params.width = size;
            params.height = size;
            L.d(TAG, "size: " + size);
            OutlineProvider.clipRoundRect(vRoot, itemView.getResources().getDimension(R.dimen.r_3));
            vRoot.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The picker layer opens only after the permission check reports success.
                    // Without a car layer implementation the tap is only logged.
                    PermissionCheck.startCheckPermission(22, isPermission -> {
                        if (isPermission) {
                            LayerManagerImpl layerManagerImpl = LayerManager.get().getCarImpl();
                            if (layerManagerImpl != null) {
                                layerManagerImpl.startForResult(new PictureSelectorLayer(), 1);
                            } else {
                                L.e(TAG, "skip when carImpl is null");
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * One wallpaper entry. mode selects how thumbnail is loaded, and path is the value matched
     * against the saved wallpaper path in mode 2.
     */
    public static class ThemeStoreItem {
        public String thumbnail;
        public String path;
        public int mode;

        @Nullable
        public Wallpaper wallpaper;
    }

    /**
     * Splits mSpace pixels of horizontal gap across mCount columns so that every cell loses the
     * same width. With 3 columns and a space of 30, columns 0, 1 and 2 get left/right offsets of
     * 0/20, 10/10 and 20/0. Each cell gives up 20 pixels, and neighbouring cells are 30 pixels
     * apart.
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        public final int mSpace;
        public final int mCount;

        public SpacesItemDecoration(int count, int space) {
            mCount = count;
            mSpace = space;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // The column comes from the adapter position, so the picker card counts as column 0.
            int column = position % mCount;
            // Every cell also gets a fixed 8dp gap below it.
            outRect.bottom = ScreenUtils.dp2px(parent.getContext(), 8);
            outRect.left = column * mSpace / mCount;
            outRect.right = mSpace - (column + 1) * mSpace / mCount;
        }
    }
}
