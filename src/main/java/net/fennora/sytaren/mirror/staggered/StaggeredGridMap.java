/*
 * Binds a single-line home grid card that shows a map image and one of two panel groups, chosen by
 * ConnectHelper.isMoto(): two shortcut tiles plus a search bar, or a car panel. onCreate runs once
 * per holder and clips the root and the three panels to rounded rectangles. onBindViewHolder runs
 * on each bind and reapplies themed drawables and text colors, sets which panels are visible and
 * attaches click listeners. Clicks on the root and the two shortcut tiles go to three hooks that
 * do nothing here, so subclasses decide what a tap does.
 */
package net.fennora.sytaren.mirror.staggered;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.ec.R.HomeCardIds;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.ConnectHelper;
import net.fennora.sytaren.utils.OutlineProvider;
import net.fennora.custom.home.staggered_grid.StaggeredGridItem;
import net.fennora.custom.home.staggered_grid.viewholder.IViewFinder;

public class StaggeredGridMap extends StaggeredGridItem {
    public static final String TAG = "StaggeredGridMap";

    public StaggeredGridMap(String tag) {
        super(tag);
    }

    @Override
    public boolean isSingleLine() {
        return true;
    }

    @Override
    public int getItemLayout() {
        return R.layout.staggered_grid_map;
    }

    @Override
    public int getItemType() {
        return 5;
    }

    @Override
    public void onBindViewHolder(@NonNull IViewFinder holder, int position) {
        // The theme is fetched again on every bind. A theme change therefore shows up the next
        // time the card is rebound, not only when it is created.
        Theme theme = ThemeManager.get().getTheme(holder.getContext());
        holder.getView(HomeCardIds.iv_root).setBackground(theme.drawable(holder.getContext(), R.drawable.home_top_img_map));
        holder.getView(HomeCardIds.v_layout_moto).setBackground(theme.drawable(holder.getContext(), R.drawable.home_top_img_map_gh_bg));
        holder.getView(HomeCardIds.iv_card_moto_company).setBackground(theme.drawable(holder.getContext(), R.drawable.home_top_ic_map_co));
        holder.getView(HomeCardIds.iv_card_moto_home).setBackground(theme.drawable(holder.getContext(), R.drawable.home_top_ic_map_gh));
        holder.getView(HomeCardIds.v_layout_moto_search).setBackground(theme.drawable(holder.getContext(), R.drawable.home_top_img_map_se_bg));
        holder.getView(HomeCardIds.iv_search_moto_home).setBackground(theme.drawable(holder.getContext(), R.drawable.home_top_img_map_se_bg));
        holder.getView(HomeCardIds.v_layout_car).setBackground(theme.drawable(holder.getContext(), R.drawable.home_top_img_map_hud));

        ((TextView) holder.getView(HomeCardIds.tv_search_moto_home)).setTextColor(theme.color(R.color.P_Text_main));
        ((TextView) holder.getView(HomeCardIds.tv_card_moto_home_name)).setTextColor(theme.color(R.color.P_Text_main));
        ((TextView) holder.getView(HomeCardIds.tv_card_moto_company_name)).setTextColor(theme.color(R.color.P_Text_main));

        // isMoto() is called separately for each panel, and the car panel takes the opposite state
        // of the two moto panels. If isMoto() returns true on all three calls, both moto panels
        // are VISIBLE and the car panel is GONE. If it returns false, only the car panel shows.
        holder.setVisibility(HomeCardIds.v_layout_moto, ConnectHelper.isMoto() ? View.VISIBLE : View.GONE);
        holder.setVisibility(HomeCardIds.v_layout_moto_search, ConnectHelper.isMoto() ? View.VISIBLE : View.GONE);
        holder.setVisibility(HomeCardIds.v_layout_car, !ConnectHelper.isMoto() ? View.VISIBLE : View.GONE);

        // Listeners are attached on every bind rather than in onCreate. Each listener only calls
        // its hook, so the hooks receive neither the clicked view nor the adapter position.
        holder.setOnClickListener(HomeCardIds.iv_root, new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onMapCardClickListener();
            }
        });
        holder.setOnClickListener(HomeCardIds.iv_card_moto_home_layout, new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onMapHomeClickListener();
            }
        });
        holder.setOnClickListener(HomeCardIds.iv_card_moto_company_layout, new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onMapCompanyClickListener();
            }
        });
    }

    @Override
    public void onCreate(@NonNull IViewFinder holder) {
        super.onCreate(holder);
        // Clipping happens once in onCreate, not on each bind. The root uses radius R_2 and the
        // three panels share R_3. The panels are clipped even when GONE, so switching between the
        // moto and car layouts needs no extra setup.
        OutlineProvider.clipRoundRect(holder.getView(HomeCardIds.iv_root), holder.getContext().getResources().getDimension(R.dimen.R_2));
        OutlineProvider.clipRoundRect(holder.getView(HomeCardIds.v_layout_moto), holder.getContext().getResources().getDimension(R.dimen.R_3));
        OutlineProvider.clipRoundRect(holder.getView(HomeCardIds.v_layout_moto_search), holder.getContext().getResources().getDimension(R.dimen.R_3));
        OutlineProvider.clipRoundRect(holder.getView(HomeCardIds.v_layout_car), holder.getContext().getResources().getDimension(R.dimen.R_3));
    }

    // Click hooks for subclasses; no-op by default.
    public void onMapCardClickListener(){}

    public void onMapHomeClickListener(){}

    public void onMapCompanyClickListener(){}
}
