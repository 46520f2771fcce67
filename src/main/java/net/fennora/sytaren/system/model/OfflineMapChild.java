package net.fennora.sytaren.system.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapStatus;

import java.util.Locale;

import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.present.impl.OfflineMapChildPresent;
import net.fennora.sytaren.utils.L;

/**
 * One city row of the offline maps: its name, size and download state. A tap downloads the city,
 * pauses a running download, or continues a paused one.
 */
public class OfflineMapChild implements View.OnClickListener {
    public static final String TAG = "OfflineMapChild";
    private final OfflineMapManager amapManager;
    private final Context mContext;
    private final View mChildView;
    private final TextView mName, mSize, mStatus;
    private final OfflineMapChildPresent mPresent;
    private OfflineMapCity mMapCity;
    private boolean mIsProvince;
    private boolean mIsDownManage;

    public OfflineMapChild(OfflineMapManager amapManager, Context context) {
        this.amapManager = amapManager;
        this.mContext = context;
        mChildView = LayoutInflater.from(context).inflate(R.layout.offlinemap_child, null);
        mName = mChildView.findViewById(R.id.tv_city_name);
        mSize = mChildView.findViewById(R.id.tv_city_size);
        mStatus = mChildView.findViewById(R.id.tv_download_status);
        mChildView.setOnClickListener(this);
        mPresent = new OfflineMapChildPresent(this);
    }

    public View getmChildView() {
        return mChildView;
    }

    public void setIsProvince(boolean isProvince) {
        mIsProvince = isProvince;
    }

    public void setmMapCity(OfflineMapCity city, boolean isDownManage) {
        mMapCity = city;
        mIsDownManage = isDownManage;
        if (city == null) {
            return;
        }
        mName.setText(city.getCity());
        mSize.setText(String.format(Locale.US, "%.1fM", city.getSize() / 1024f / 1024f));
        if (isDownManage) {
            mPresent.showDownManageLayout();
        } else {
            mPresent.showCityListLayout();
        }
        switch (city.getState()) {
            case OfflineMapStatus.LOADING:
                mPresent.showDownloadingStatus(city.getcompleteCode());
                break;
            case OfflineMapStatus.PAUSE:
                mPresent.showPauseStatus(city.getcompleteCode());
                break;
            case OfflineMapStatus.UNZIP:
                mPresent.showUnZipStatus();
                break;
            case OfflineMapStatus.SUCCESS:
                mPresent.showDownloadedStatus(city.getcompleteCode(), 0);
                break;
            case OfflineMapStatus.NEW_VERSION:
                mPresent.showHasUpdateStatus(city.getcompleteCode(), city.getVersion());
                break;
            default:
                mPresent.initDefaulStatus(false);
                break;
        }
    }

    public void initDefaulStatus(boolean hasUpdate) {
        mStatus.setText(hasUpdate ? R.string.offline_map_has_update : R.string.offline_map_download);
    }

    public void showCityListLayout() {
        mSize.setVisibility(View.VISIBLE);
    }

    public void showDownManageLayout() {
        mSize.setVisibility(View.GONE);
    }

    public void showUnZipStatus() {
        mStatus.setText(R.string.offline_map_unzip);
    }

    public void showCheckUpdatesStatus(int mapLevel, String mapVersion) {
        mStatus.setText(mContext.getString(R.string.offline_map_has_update) + " " + mapVersion);
    }

    public void showDownloadedStatus(int mapCount, int unZipSize) {
        mStatus.setText(R.string.offline_map_downloaded);
    }

    public void showDownloadingStatus(int mapLevel) {
        mStatus.setText(mapLevel + "%");
    }

    public void showPauseStatus(int mapLevel) {
        mStatus.setText(mContext.getString(R.string.offline_map_paused) + " " + mapLevel + "%");
    }

    @Override
    public void onClick(View v) {
        if (mMapCity == null || mIsProvince) {
            return;
        }
        try {
            int state = mMapCity.getState();
            if (state == OfflineMapStatus.LOADING) {
                amapManager.pauseByName(mMapCity.getCity());
            } else if (state != OfflineMapStatus.SUCCESS && state != OfflineMapStatus.UNZIP) {
                amapManager.downloadByCityName(mMapCity.getCity());
            }
        } catch (AMapException e) {
            L.e(TAG, e);
        }
    }
}
