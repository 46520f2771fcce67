package net.fennora.sytaren.system.view.sub_inter;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;

import java.util.ArrayList;

/**
 * The offline map page as its presenter drives it.
 */
public interface IOfflineMapView {
    OfflineMapManager getOfflineMapManager();

    ArrayList<OfflineMapProvince> getProvinceList();

    ArrayList<OfflineMapProvince> initCityListListMap();

    void initCityListListAdapter();

    void initDownloadedListAdapter();

    void initSearchListViewAdapter(ArrayList<OfflineMapCity> cities);

    void setAdapter();

    void notifyListviewAdapter();

    void setRbCityListChecked();

    void setRbDownManageChecked();

    void setVPCurrentItemToCityList();

    void setVPCurrentItemToDownManage();

    void showDelete();

    void hideDelete();

    void deleteAllOfflineMap();

    boolean isShowSearchView();

    void showCityListListView();

    void showSearchListView();

    void showNoResult();

    void showRlSearch();

    void hideRlSearch();
}
