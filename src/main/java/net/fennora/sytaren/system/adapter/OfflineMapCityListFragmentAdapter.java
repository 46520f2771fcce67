/*
 * Backs an ExpandableListView of offline map regions, where each group is an OfflineMapProvince
 * from the presenter and each child is one of its cities. Group rows are themed here and show a
 * down or right arrow according to isOpen, which the expand and collapse callbacks keep current.
 * Child rows are OfflineMapChild objects that build their own views and are filled with the city
 * at that position. A located city can be stored, and isContainLocatedCity compares cities by
 * name.
 */
package net.fennora.sytaren.system.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.model.OfflineMapChild;
import net.fennora.sytaren.system.present.impl.OfflineMapFragmentPresent;
import net.fennora.sytaren.system.source_bean.DrawableBean;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;

/**
 * 离线地图Adapter
 */
public class OfflineMapCityListFragmentAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {

    public Activity mContext;
    public OfflineMapManager amapManager;
    @NonNull
    public List<OfflineMapProvince> provinceList = new ArrayList<>();
    //记录各分组是否展开
    protected static boolean[] isOpen;
    @Nullable
    protected DrawableBean mDrawableBean;

    public OfflineMapFragmentPresent mOfflineMapFragmentPresent;
    public OfflineMapCityListFragmentAdapter(OfflineMapManager amapManager
            , @NonNull OfflineMapFragmentPresent present, Activity activity) {
        this.amapManager = amapManager;
        this.mOfflineMapFragmentPresent = present;
        this.mContext = activity;
        // Taken from the application-wide instance; when it is null, getGroupView returns the row
        // without theming or filling it.
        mDrawableBean = DrawableBean.getInstance(MainApplication.getInstance());
        provinceList = mOfflineMapFragmentPresent.initCityListData();
        // isOpen is static, so every instance shares it and this constructor replaces it. It is
        // sized once here from the list just loaded, and every group starts collapsed.
        isOpen = new boolean[provinceList.size()];
        initCityList();
    }

    public void initCityList() {
        // Without a map manager the list loaded by the constructor is kept and no refresh is sent.
        if (amapManager == null) {
            return;
        }
        provinceList = mOfflineMapFragmentPresent.initCityListData();

        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return provinceList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        OfflineMapProvince offlineMapProvince = provinceList.get(groupPosition);
        if (offlineMapProvince == null) {
            return 0;
        }
        // A null province reports no children, so expanding it shows no rows.
        return offlineMapProvince.getCityList().size();
    }

    @Override
    @Nullable
    public Object getGroup(int groupPosition) {
        OfflineMapProvince province = provinceList.get(groupPosition);
        if (province == null) {
            return null;
        }
        return province.getProvinceName();
    }

    @Override
    @Nullable
    public Object getChild(int groupPosition, int childPosition) {
        // Child objects are not exposed; getChildView reads cities straight from provinceList.
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    @Nullable
    public View getGroupView(int groupPosition, boolean isExpanded, @Nullable View convertView, ViewGroup parent) {
        final View view;
        if (null == convertView) {
            view = View.inflate(mContext, R.layout.adapter_system_offlinemap_group, null);
        } else {
            view = convertView;
        }

        RelativeLayout rlItem = (RelativeLayout) view.findViewById(R.id.rl_item);
        TextView groupText = (TextView) view.findViewById(R.id.group_text);
        ImageView groupImage = (ImageView) view.findViewById(R.id.group_image);
        OfflineMapProvince province = provinceList.get(groupPosition);
        if (province == null || mDrawableBean == null) {
            return view;
        }
        Theme theme = ThemeManager.get().getPhoneTheme();
        rlItem.setBackgroundColor(theme.color(R.color.C_List_Bg));
        groupText.setTextColor(theme.color(R.color.C_Text_Main));
        groupText.setText(province.getProvinceName());
        // isOpen changes only when this adapter is registered as the list's group expand and
        // collapse listener; otherwise every arrow stays as it was first drawn.
        if (isOpen[groupPosition]) {
            groupImage.setImageDrawable(mDrawableBean.system_offline_downarrow);
        } else {
            groupImage.setImageDrawable(mDrawableBean.system_offline_rightarrow);
        }
        return view;
    }

    public final class ViewHolder {
        public OfflineMapChild mOfflineChild;
    }


    @Override
    @Nullable
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, @Nullable View convertView, ViewGroup parent) {
        final View view;
        ViewHolder viewHolder;
        if (null != convertView) {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        } else {
            // A new row builds an OfflineMapChild from the map manager and activity, uses its view
            // as the row and stores the holder in the tag, so recycled rows reuse the same child
            // object.
            viewHolder = new ViewHolder();
            currentOfflineChild = new OfflineMapChild(amapManager, mContext);
            view = currentOfflineChild.getmChildView();
            viewHolder.mOfflineChild = currentOfflineChild;
            view.setTag(viewHolder);

        }

        OfflineMapProvince province = provinceList.get(groupPosition);
        if (province != null) {
            OfflineMapCity city = province.getCityList().get(childPosition);

            // Flags the child as a city row, then hands it the city at childPosition; with a null
            // province the row keeps the city it showed before.
            viewHolder.mOfflineChild.setIsProvince(false);
            viewHolder.mOfflineChild.setmMapCity(city, false);
        }
        return view;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        isOpen[groupPosition] = false;

    }

    @Override
    public void onGroupExpand(int groupPosition) {
        isOpen[groupPosition] = true;
    }
    /**
     * Held for callers; nothing in this adapter reads it.
     */
    public OfflineMapCity locatedCity;

    /**
     * Refers only to the child made for the newest row; the others are reached through each row's
     * tag.
     */
    public OfflineMapChild currentOfflineChild;

    public void setLocatedCity(OfflineMapCity _locatedCity) {
        locatedCity = _locatedCity;
    }


    /**
     * 检查该城市是否为定位城市
     */
    public final boolean isContainLocatedCity(@NonNull OfflineMapCity city, @Nullable OfflineMapCity _locatedCity) {
        // Matches by city name with equals: a located city and a current city whose getCity values
        // are equal give true, and a null located city always gives false.
        if (_locatedCity != null) {
            String countryLocatedCity = _locatedCity.getCity();
            String countryCurrentCity = city.getCity();
            return countryLocatedCity.equals(countryCurrentCity);
        } else
            return false;
    }
}
