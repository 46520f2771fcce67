package net.fennora.sytaren.system.view.fragment.imp;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.adapter.OfflineMapCityListFragmentAdapter;
import net.fennora.sytaren.system.fragment.BaseSystemFragment;
import net.fennora.sytaren.system.present.impl.OfflineMapFragmentPresent;
import net.fennora.sytaren.system.view.sub_inter.IOfflineMapView;
import net.fennora.sytaren.utils.L;

/**
 * Offline maps of AMap: all cities by province, the downloaded ones, and a search by name or
 * spelling. A city row downloads, pauses or continues its map.
 */
public class OfflineMapFragment extends BaseSystemFragment implements IOfflineMapView, OfflineMapManager.OfflineMapDownloadListener {
    public static final String TAG = "OfflineMapFragment";
    private OfflineMapManager mManager;
    private OfflineMapFragmentPresent mPresent;
    private OfflineMapCityListFragmentAdapter mCityAdapter;
    private ExpandableListView mCityList;
    private ListView mOtherList;
    private RadioButton mRbCityList, mRbDownManage;
    private EditText mEtSearch;
    private TextView mTvDelete, mTvNoResult;
    private final List<OfflineMapCity> mShownCities = new ArrayList<>();

    public static OfflineMapFragment newInstance() {
        return new OfflineMapFragment();
    }

    @Override
    public String getSelfTag() {
        return TAG;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_offline_map;
    }

    @Override
    public void initPresenter() {
        mManager = new OfflineMapManager(requireContext(), this, null);
        mPresent = new OfflineMapFragmentPresent(mFragmentActivity, this);
    }

    @Override
    public void assignViews(@NonNull View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText(mStringBean.off_map);
        view.findViewById(R.id.rl_left).setOnClickListener(v -> {
            if (mFragmentActivity != null) {
                mFragmentActivity.onBackPressed();
            }
        });
        mCityList = view.findViewById(R.id.elv_city_list);
        mOtherList = view.findViewById(R.id.lv_other);
        mRbCityList = view.findViewById(R.id.rb_city_list);
        mRbDownManage = view.findViewById(R.id.rb_down_manage);
        mEtSearch = view.findViewById(R.id.et_search);
        mTvDelete = view.findViewById(R.id.tv_delete_all);
        mTvNoResult = view.findViewById(R.id.tv_no_result);
    }

    @Override
    public void registListener() {
        mRbCityList.setOnClickListener(v -> {
            mPresent.setRbCityListChecked();
            mPresent.setVPCurrentItemToCityList();
        });
        mRbDownManage.setOnClickListener(v -> {
            mPresent.setRbDownManagerChecked();
            mPresent.setVPCurrentItemToDownManage();
        });
        mTvDelete.setOnClickListener(v -> mPresent.deleteAllOfflineMap());
        mOtherList.setOnItemClickListener((parent, v, position, id) -> {
            try {
                mManager.downloadByCityName(mShownCities.get(position).getCity());
            } catch (AMapException e) {
                L.e(TAG, e);
            }
        });
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mPresent.initSearchListViewAdapter(s.toString().trim());
            }
        });
    }

    @Override
    public void doAction() {
        mPresent.initCityListListAdapter();
        mPresent.setRbCityListChecked();
        mPresent.setVPCurrentItemToCityList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresent.unProvinceSubscription();
        mManager.destroy();
    }

    @Override
    public OfflineMapManager getOfflineMapManager() {
        return mManager;
    }

    @Override
    public ArrayList<OfflineMapProvince> getProvinceList() {
        return mManager.getOfflineMapProvinceList();
    }

    @Override
    public ArrayList<OfflineMapProvince> initCityListListMap() {
        return getProvinceList();
    }

    @Override
    public void initCityListListAdapter() {
        mCityAdapter = new OfflineMapCityListFragmentAdapter(mManager, mPresent, mFragmentActivity);
        mCityList.setAdapter(mCityAdapter);
        mCityList.setOnGroupCollapseListener(mCityAdapter);
        mCityList.setOnGroupExpandListener(mCityAdapter);
    }

    private void showCities(List<OfflineMapCity> cities) {
        mShownCities.clear();
        mShownCities.addAll(cities);
        List<String> names = new ArrayList<>();
        for (OfflineMapCity city : cities) {
            names.add(city.getCity() + "  " + city.getcompleteCode() + "%");
        }
        mOtherList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void initDownloadedListAdapter() {
        showCities(mManager.getDownloadOfflineMapCityList());
    }

    @Override
    public void initSearchListViewAdapter(ArrayList<OfflineMapCity> cities) {
        showCities(cities);
    }

    @Override
    public void setAdapter() {
        mCityList.setAdapter(mCityAdapter);
    }

    @Override
    public void notifyListviewAdapter() {
        if (mCityAdapter != null) {
            mCityAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setRbCityListChecked() {
        mRbCityList.setChecked(true);
    }

    @Override
    public void setRbDownManageChecked() {
        mRbDownManage.setChecked(true);
    }

    @Override
    public void setVPCurrentItemToCityList() {
        showCityListListView();
    }

    @Override
    public void setVPCurrentItemToDownManage() {
        initDownloadedListAdapter();
        showSearchListView();
    }

    @Override
    public void showDelete() {
        mTvDelete.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideDelete() {
        mTvDelete.setVisibility(View.GONE);
    }

    @Override
    public void deleteAllOfflineMap() {
        for (OfflineMapCity city : mManager.getDownloadOfflineMapCityList()) {
            mManager.remove(city.getCity());
        }
        initDownloadedListAdapter();
    }

    @Override
    public boolean isShowSearchView() {
        return mEtSearch.getText().length() > 0;
    }

    @Override
    public void showCityListListView() {
        mCityList.setVisibility(View.VISIBLE);
        mOtherList.setVisibility(View.GONE);
        mTvNoResult.setVisibility(View.GONE);
    }

    @Override
    public void showSearchListView() {
        mCityList.setVisibility(View.GONE);
        mOtherList.setVisibility(View.VISIBLE);
        mTvNoResult.setVisibility(View.GONE);
    }

    @Override
    public void showNoResult() {
        mCityList.setVisibility(View.GONE);
        mOtherList.setVisibility(View.GONE);
        mTvNoResult.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRlSearch() {
        mEtSearch.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRlSearch() {
        mEtSearch.setVisibility(View.GONE);
    }

    @Override
    public void onDownload(int status, int completeCode, String name) {
        if (getView() != null) {
            getView().post(this::notifyListviewAdapter);
        }
    }

    @Override
    public void onCheckUpdate(boolean hasNew, String name) {
    }

    @Override
    public void onRemove(boolean success, String name, String describe) {
        if (getView() != null) {
            getView().post(() -> {
                if (mRbDownManage.isChecked()) {
                    initDownloadedListAdapter();
                }
            });
        }
    }
}
