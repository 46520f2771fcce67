/*
 * Shows a RecyclerView grid of app tiles built from a list of PageAppInfo entries. A tile of type
 * 2 opens orientation settings, type 1 toggles whether an app is added, and type 3 flips an app
 * between landscape and portrait. Call setParams first: it installs a GridLayoutManager with the
 * column count and a single spacing decoration. Then setData stores the list and installs a new
 * adapter, whose holders both draw each tile and write click results back into the same
 * PageAppInfo objects, so a later rebind shows them. A theme change sets the current adapter again
 * so tiles are bound again with current theme colors and drawables.
 */
package net.fennora.sytaren.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.ShapeAppearanceModel;

import java.util.List;

import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.thirdapp.entity.AppInfo;
import net.fennora.sytaren.thirdapp.ui.mirror.IManagerAppUI;
import net.fennora.sytaren.utils.AppIconCacheContainer;
import net.fennora.sytaren.utils.DimenUtil;
import net.fennora.sytaren.utils.L;

public class ThirdAppNewGridView extends RecyclerView implements OnThemeChangedListener {
    /**
     * Grid shape and pixel sizes; these defaults hold only until setParams overwrites all six.
     */
    protected int mColCount = 3;
    protected int mRowCount = 3;
    protected int mHorizontalSpacing = 8;
    protected int mVerticalSpacing = 8;
    protected int chWidth = 15;
    protected int chHeight = 15;
    /**
     * The caller's list itself, not a copy: the adapter reads it and the click handler mutates its
     * entries in place.
     */
    private List<IManagerAppUI.PageAppInfo> appInfos;
    /**
     * Built once in the constructor and shared by every icon, so all tiles get the same rounded
     * corners of radius r_6.
     */
    private final ShapeAppearanceModel shapeAppearance;
    private OnItemClickListener itemClickListener;
    private GridAdapter adapter;

    public ThirdAppNewGridView(@NonNull Context context) {
        this(context, null);
    }

    public ThirdAppNewGridView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThirdAppNewGridView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int smallSize = DimenUtil.getDimensionPixelSize(getContext(), R.dimen.r_6);
        shapeAppearance = new ShapeAppearanceModel.Builder().setAllCorners(CornerFamily.ROUNDED, smallSize).build();
    }

    /**
     * Each call builds a fresh adapter over the new list; the list must be non-null because
     * getItemCount calls size() on it.
     */
    public void setData(List<IManagerAppUI.PageAppInfo> data) {
        this.appInfos = data;
        this.adapter = new GridAdapter();
        setAdapter(adapter);
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    /**
     * Fields a through f map, in order, to columns, rows, horizontal spacing, vertical spacing,
     * tile width and tile height.
     */
    public void setParams(@NonNull ManagerAppNewLayout.PageInfo params) {
        this.mColCount = params.a;
        this.mRowCount = params.b;
        this.mHorizontalSpacing = params.c;
        this.mVerticalSpacing = params.d;
        this.chWidth = params.e;
        this.chHeight = params.f;
        L.d("ThirdAppGridView", String.format("setParams() mPageInfo:%s", params));
        // Call before setData. mColCount must be at least 1 for the span count and for the
        // column modulo. Each call sets a fresh layout manager; the one decoration reads the
        // current spacing.
        setLayoutManager(new GridLayoutManager(getContext(), mColCount));
        if (getItemDecorationCount() == 0) addItemDecoration(new GridItemDecoration());
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        // Before setData there is no adapter and nothing to rebind; setting the same adapter again
        // makes the RecyclerView bind its tiles once more, picking up the new theme.
        if (adapter != null) {
            setAdapter(adapter);
        }
    }

    public class GridAdapter extends RecyclerView.Adapter<GridViewHolder> {

        private GridAdapter() {
        }

        @NonNull
        @Override
        public GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because the RecyclerView attaches item views
            // itself.
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_manager_app_new, parent, false);
            ConstraintLayout l = root.findViewById(R.id.view_item_manager_root);
            ViewGroup.LayoutParams ll = l.getLayoutParams();
            // The inner root takes the configured tile size; if it has no layout params, the sizes
            // from the XML stay.
            if (ll != null) {
                ll.height = chHeight;
                ll.width = chWidth;
                l.setLayoutParams(ll);
            }
            return new GridViewHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull GridViewHolder holder, int position) {
            // Entries may be null; bindData logs and returns without touching the views.
            holder.bindData(appInfos.get(position));
        }

        @Override
        public int getItemCount() {
            return appInfos.size();
        }

    }

    public class GridViewHolder extends RecyclerView.ViewHolder {

        private final ShapeableImageView icon;
        private final CheckBox checkBox;
        private final TextView titleView;

        public GridViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            checkBox = itemView.findViewById(R.id.cb_selected);
            View click = itemView.findViewById(R.id.v_click);
            titleView = itemView.findViewById(R.id.tv_title);
            // Clicks are taken on the v_click view rather than on the whole item view.
            click.setOnClickListener(new OnSingleClickListener(200) {
                @Override
                public void onSingleClick(View v) {
                    // Position is read at click time rather than captured at bind, so it stays
                    // correct after items move; NO_POSITION means the holder no longer maps to an
                    // item.
                    int index = getBindingAdapterPosition();
                    if (index == RecyclerView.NO_POSITION) return;
                    IManagerAppUI.PageAppInfo info = appInfos.get(index);
                    if (itemClickListener == null || info == null) return;
                    // { 转向设置 type == 2}
                    if (info.type == 2) {
                        itemClickListener.onSettingOrientationClick();
                        return;
                    }
                    AppInfo appInfo = info.app;
                    if (appInfo == null) return;
                    if (info.type == 1) {
                        // The listener decides whether the toggle happens: only when it returns
                        // true are the checkbox and clickAdded updated. For example, clicking an
                        // unchecked tile calls onAddItemClick(true, info); if that returns false,
                        // the tile stays unchecked and only a log line is written.
                        boolean value = !checkBox.isChecked();
                        if (itemClickListener != null) {
                            if (itemClickListener.onAddItemClick(value, info)) {
                                checkBox.setChecked(value);
                                info.clickAdded = value;
                            } else {
                                L.d("ThirdAppGridView", "onAddItemClick() position = " + index + " checked = " + checkBox.isChecked());
                            }
                        }
                    } else if (info.type == 3) {
                        // Unlike type 1, the flip is applied without asking the listener. A
                        // checked tile becomes unchecked and records clickLandSpace 1, an
                        // unchecked one becomes checked and records 2, matching how bindData maps
                        // 2 to checked and 1 to unchecked. isClicked moves from 0 to 1 only on the
                        // first click.
                        boolean isLandSpace = checkBox.isChecked();
                        checkBox.setChecked(!isLandSpace);
                        if (info.isClicked == 0) {
                            info.isClicked = 1;
                        }
                        info.clickLandSpace = isLandSpace ? 1 : 2;
                        itemClickListener.onChangeOrientationClick(info);
                        L.d("ThirdAppGridView", "OnSingleClickListener() clickLandSpace=" + info.clickLandSpace + " " + info.app);
                    }
                }
            });
        }

        public void bindData(IManagerAppUI.PageAppInfo appInfo) {
            if (appInfo == null) {
                L.e("ThirdAppGridView", "bindData() appInfo == null position : " + getBindingAdapterPosition());
                return;
            }
            PXCForCar pxc = PXCService.getInstance(getContext()).getPXCForCar();
            // The settings tile uses fixed text and icon, hides the checkbox and returns before
            // any package icon is loaded.
            if (appInfo.type == 2) {
                titleView.setText(R.string.app_land_setting);
                titleView.setTextColor(ThemeManager.get().getTheme(getContext()).color(R.color.c_t1));
                icon.setImageResource(R.drawable.theme_ivi_app_ic_setting_orientation_selector);
                icon.setShapeAppearanceModel(shapeAppearance);
                checkBox.setVisibility(GONE);
                return;
            }
            AppInfo app = appInfo.app;
            if (app == null) return;
            titleView.setText(app.getName());
            titleView.setTextColor(ThemeManager.get().getTheme(getContext()).color(R.color.c_t1));
            icon.setShapeAppearanceModel(shapeAppearance);
            // A recycled holder may come from a settings tile that hid the checkbox, so it is made
            // visible again here.
            checkBox.setVisibility(VISIBLE);
            if (appInfo.type == 1) {
                // Only the checkbox background differs between DA and other products; the checked
                // logic below is the same.
                if (pxc.isDAProduct())
                    checkBox.setBackground(ThemeManager.get().getTheme(getContext()).drawable(getContext(), R.drawable.theme_ivi_third_ic_select));
                else
                    checkBox.setBackground(ThemeManager.get().getTheme(getContext()).drawable(getContext(), R.drawable.theme_ivi_third_ic_install_delete));
                // A null clickAdded means the user has not toggled this tile yet, so the initial
                // state initAdded is shown instead.
                Boolean clickAdded = appInfo.clickAdded;
                if (clickAdded == null) {
                    checkBox.setChecked(appInfo.initAdded);
                } else {
                    checkBox.setChecked(clickAdded);
                }
            } else if (appInfo.type == 3) {
                checkBox.setBackground(ThemeManager.get().getTheme(getContext()).drawable(getContext(), R.drawable.theme_ivi_third_ic_orientation));
                // 点击类型优先于应用返回的横屏类型
                if (appInfo.clickLandSpace == 2) {
                    checkBox.setChecked(true);
                } else if (appInfo.clickLandSpace == 1) {
                    checkBox.setChecked(false);
                } else {
                    // is_landscape_srceen == 2 时设为选中
                    checkBox.setChecked(appInfo.app.getIs_landscape_srceen() == 2);
                }
            }

            // The icon bitmap is looked up by package name in the icon cache and handed to
            // setImageBitmap on this holder's icon.
            String pkgName = appInfo.app.getPackage_name();
            AppIconCacheContainer.getInstance().getLocalAppIconWithBitmap(getContext(), pkgName, icon::setImageBitmap, false, null);
        }
    }

    /**
     * Callbacks for the three tile types; the grid only calls them when a listener is set.
     */
    public interface OnItemClickListener {

        /**
         * 判断添加 true 添加 false不添加
         */
        boolean onAddItemClick(boolean isAdd, IManagerAppUI.PageAppInfo info);

        void onSettingOrientationClick();

        void onChangeOrientationClick(IManagerAppUI.PageAppInfo info);
    }

    /**
     * No-op defaults; because onAddItemClick returns false here, adding is refused unless a
     * subclass overrides it.
     */
    public static abstract class OnItemClickListenerImpl implements OnItemClickListener {

        @Override
        public boolean onAddItemClick(boolean isAdd, IManagerAppUI.PageAppInfo info) {
            return false;
        }

        @Override
        public void onSettingOrientationClick() {

        }

        @Override
        public void onChangeOrientationClick(IManagerAppUI.PageAppInfo info) {

        }
    }

    /**
     * Splits the horizontal spacing so every gap between columns, and both outer edges, equal
     * mHorizontalSpacing.
     */
    public class GridItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.set(10, 10, 10, 10);
            // 获取条目索引
            int childIndex = parent.getChildAdapterPosition(view);
            // 列索引
            int colIndex = childIndex % mColCount;
            // 设置间距
            outRect.left = mHorizontalSpacing - colIndex * mHorizontalSpacing / mColCount;
            outRect.right = (colIndex + 1) * mHorizontalSpacing / mColCount;
            // Every row gets the full vertical spacing above it and none below, so the first row
            // also starts with that gap.
            outRect.top = mVerticalSpacing;
            outRect.bottom = 0;
        }
    }
}
