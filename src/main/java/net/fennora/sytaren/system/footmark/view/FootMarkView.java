/*
 * Shows the user's recorded navigation trips as a paged list next to a map, draws the chosen
 * trip's route with start and end markers, and lets trips be deleted on the server. The list
 * contents, paging counter, local-data flag and trip totals live in static FootMarkUiHelper
 * fields, which loading, paging, deletion and the adapter all read and change. The host must call
 * onCreate before any item is tapped, because that is where the map and markers are set up. The
 * host then calls display to fill the list, and forwards onSaveInstanceState and onDestroyView to
 * the map. HTTP callbacks hand UI work to the main thread through runOnUiThread or post, and
 * report progress through OnFootMarkActionListener.
 */
package net.fennora.sytaren.system.footmark.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fennora.sytaren.amap3d.database.FootMarkUiHelper;
import net.fennora.sytaren.amap3d.database.dao.UserFootMarkDao;
import net.fennora.sytaren.amap3d.database.model.FootMarkModel;
import net.fennora.sytaren.amap3d.database.model.FootMarkResult;
import net.fennora.sytaren.amap3d.util.UserFootMarkUtil;
import net.fennora.sytaren.common.ScreenParams;
import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.api.FootMark;
import net.fennora.sytaren.common.httpapi.request.FootMarkRequest;
import net.fennora.sytaren.common.httpapi.response.FootMarkResponse;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.common.utils.SytarenDialogUtil;
import net.fennora.sytaren.common.view.OnItemSingleClickListener;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.footmark.http.FootMarkDeleteHttp;
import net.fennora.sytaren.system.footmark.http.FootMarkDeleteRequest;
import net.fennora.sytaren.system.footmark.http.FootMarkDeleteResponse;
import net.fennora.sytaren.utils.Accounts;
import net.fennora.sytaren.utils.FileStorageManager;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.SpUtil;

public class FootMarkView extends FrameLayout {
    public static final String TAG = FootMarkView.class.getSimpleName();
    /**
     * Several callbacks cast this to Activity to reach runOnUiThread, so the view has to be built
     * with an Activity context.
     */
    public Context mContext;
    public UserFootMarkRanking mRanking;
    /**
     * Set by display before a first load starts and cleared by showResult, by an empty server
     * answer and by a failed request, so a second display call cannot start a parallel load.
     */
    public boolean isOnGetFootMarkData = false;

    // 展示列表、联网加载UI等
    public TextureMapView mMapView;
    public RefreshListView mListView;
    public FootMarkAdapter mAdapter;
    public AMap mAMap;
    // 当前选中项
    public int mCurrentCheckedItem = -1;
    /**
     * Receives load progress, emptiness and error events; every call site checks it for null, so
     * it is optional.
     */
    public OnFootMarkActionListener mActionListener;
    /**
     * Only one route line is kept; showPlanOnMap removes the old line before adding the new one.
     */
    public Polyline mCurrentPolyline;
    /**
     * Both markers are created once in onCreate and only moved afterwards, so they must exist
     * before showPlanOnMap runs.
     */
    public Marker mStartMarker;
    public Marker mEndMarker;
    public RelativeLayout mDetailLayout;
    public RelativeLayout mListLayout;
    public RelativeLayout mFootmarkLayout;

    public void setOnActionListener(OnFootMarkActionListener actionListener) {
        mActionListener = actionListener;
    }

    /**
     * Implemented by the host to swap in empty, loading, no-network or error screens while this
     * view loads data.
     */
    public interface OnFootMarkActionListener {
        /**
         * 足迹数据填充完成
         */
        void onFootMarkDataFillFinish(boolean isEmpty);
        /**
         * 开始请求操作
         */
        void onStartRequest(int stringResId);

        /**
         * 没有网络
         */
        void onNotOpenNewWork();

        /**
         * 请求失败。
         */
        void onRequestFailure();
    }

    // 是否处于长按删除状态
    public boolean isLongClickStatus = false;

    public FootMarkView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public FootMarkView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FootMarkView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout has to be inflated into this view before initView looks up children by id, and
     * initView must run before initListener attaches listeners to the list it finds.
     */
    public final void init(Context context) {
        mContext = context;
        inflate(mContext, R.layout.foot_mark_view, this);
        initView();
        initListener();
    }

    public final void initView() {
        mListView = (RefreshListView) findViewById(R.id.list_view);
        mMapView = (TextureMapView) findViewById(R.id.map_view);
        mRanking = (UserFootMarkRanking) findViewById(R.id.ranking);
        mListLayout = (RelativeLayout) findViewById(R.id.rl_list_footmark);
        mDetailLayout = (RelativeLayout) findViewById(R.id.rl_detail_footmark);
        mFootmarkLayout = (RelativeLayout) findViewById(R.id.ll_footmark);
        // Starts in the stacked layout, with the detail pane on top and the list below it.
        autoLayout(false);

        // Paging is on at start; onLoadingMore turns it off once the server reports nothing left
        // or local data is in use.
        mListView.setEnableLoadingMore(true);
    }

    /**
     * True places the list and detail panes side by side, each half of ScreenParams.getMax() wide;
     * false stacks the list below a full-width detail pane.
     */
    public void autoLayout(boolean isOpen){
        if (isOpen){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            // For example, if getMax returns 1920, the detail pane becomes 960 px wide and pinned
            // to the right edge, and the list gets the other 960 px on the left.
            layoutParams.width = ScreenParams.getMax()/2;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mDetailLayout.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams2.width = ScreenParams.getMax()/2;
            layoutParams2.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mListLayout.setLayoutParams(layoutParams2);
        }else{
            // Reuses the detail pane's current params so the rules set by the inflated layout
            // stay; only the width and top alignment change.
            RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams)mDetailLayout.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mDetailLayout.setLayoutParams(params);

            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams2.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams2.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            // Anchoring to the detail pane's id puts the list directly under it and gives it the
            // remaining height.
            layoutParams2.addRule(RelativeLayout.BELOW,R.id.rl_detail_footmark);
            mListLayout.setLayoutParams(layoutParams2);
        }
    }

    public final void initListener() {
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnRefreshListener(mOnRefreshListener);
        mListView.setOnItemLongClickListener(onItemLongClickListener);
    }

    /**
     * Needs onCreate to have run (mAMap and both markers) and mAdapter to be set; the model's
     * points must already be loaded, either directly or through setRealAllGeoHashPoints.
     */
    public final void showPlanOnMap(@NonNull FootMarkModel model) {
                /*
                 *    绘 制 在 地 图 上
                 */
        {
            L.e(TAG, "----------" + model.getDistance() + "-------");
            // The first call only adds a line; later calls take the previous route off the map
            // first, so exactly one route shows.
            if (mCurrentPolyline == null) {
                mCurrentPolyline = mAMap.addPolyline(model.getPolylineOptions(mContext));
            } else {
                mCurrentPolyline.remove();
                mCurrentPolyline = mAMap.addPolyline(model.getPolylineOptions(mContext));
            }

            mStartMarker.setPosition(model.getRealStartPoint());
            mEndMarker.setPosition(model.getRealEndPoint());
            // 将地图移向该线路
            // 缩放至线路范围，留 35dp 的边距
            final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, mContext.getResources().getDisplayMetrics());
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(model.getLatLngBounds(), padding);
            mAMap.moveCamera(cameraUpdate);

            // Rebinds rows so the newly checked row is drawn disabled and the others enabled.
            mAdapter.notifyDataSetChanged();
            // 隐藏排行榜
            mRanking.setVisibility(INVISIBLE);

            // Closes the loading dialog that the item click opened before the points were
            // resolved.
            SytarenDialogUtil.dismiss();
        }
    }

    public final void showDeleteSelectBtn() {
        llSelectFootMarkDelete.setVisibility(View.VISIBLE);
    }

    public final void hideDeleteSelectBtn() {
        llSelectFootMarkDelete.setVisibility(View.GONE);
    }

    @NonNull
    public OnItemSingleClickListener mOnItemClickListener = new OnItemSingleClickListener() {
        @Override
        public void onItemSingleClick(AdapterView<?> parent, @NonNull View view, int position, long id) {
            // 处于删除状态时，点击条目退出删除状态
            if (isLongClickStatus && mAdapter != null) {
                isLongClickStatus = false;
                mAdapter.notifyDataSetChanged();
                return;
            }

            // getView disables the row of the trip already on the map, so tapping it again does
            // nothing.
            if (!view.isEnabled()) {
                return;
            }

            // Taps are ignored while a page is loading, because the list may change under the
            // tapped position.
            if (mListView.isLoadingMore()) {
                return;
            }
            mListView.smoothScrollToPosition(position);

            // Click positions run one ahead of the data index, and getItem subtracts one; any
            // object that is not a FootMarkModel falls through and no route is drawn.
            Object object = mAdapter.getItem(position);
            if (object instanceof FootMarkModel) {
                final FootMarkModel model = (FootMarkModel) object;

                // The dialog stays open until showPlanOnMap or one of the error branches dismisses
                // it.
                SytarenDialogUtil.show();

                if (model.getRealStartPoint() != null && model.getRealEndPoint() != null) {
                    showPlanOnMap(model);
                } else {
                    // Routes already fetched are kept in one file under the foot-mark directory
                    // and looked up by navigation code, so each route is downloaded once.
                    File file = new File(FileStorageManager.getFootMarkDir(), "foot_mark");
                    // 如果已经有了记录，就不网络请求了
                    String strPoints = UserFootMarkUtil.getFootMarkGeoHashStrPointsByNative(file.getAbsolutePath(), model.getNavigation_code());
                    if (TextUtils.isEmpty(strPoints)) {
                        getFootMarkAllPointByService(model);
                    } else {
                        // 去除末尾多余的逗号
                        while (strPoints.endsWith(",")) {
                            strPoints = strPoints.substring(0, strPoints.length() - 1);
                        }
                        model.setRealAllGeoHashPoints(strPoints);
                        showPlanOnMap(model);
                    }
                }
            }
            // Maps the click position to a data index, for example position 3 to index 2, which
            // getView compares against. It is set even while the route is still being fetched.
            mCurrentCheckedItem = position - 1;
        }
    };

    @NonNull
    public AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            L.i(TAG, "footMarkView:LongClick");
            isLongClickStatus = true;
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            return true;
        }
    };

    /**
     * Safe to call from any thread because it runs on the UI thread; it also ends the list's
     * loading state so the footer does not spin on.
     */
    public final void showLoadingMoreToast(final int strId) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CToast.show(strId);
                mListView.onRefreshFinish();
            }
        });
    }

    /**
     * RefreshListView的刷新加载操作
     */
    @NonNull
    public RefreshListView.OnRefreshListener mOnRefreshListener = new RefreshListView.OnRefreshListener() {
        @Override
        public void onPullDownRefresh() {

        }

        @Override
        public void onLoadingMore() {
            // With no network the loading state is closed with an error toast, and paging stays
            // enabled so the user can try again.
            if (!NetUtils.isOpenNetWork(mContext)) {
                showLoadingMoreToast(R.string.get_foot_mark_info_failed);
                return;
            }

            // Local data is loaded in full at once, so there is no next page to fetch.
            if (FootMarkUiHelper.isUseNativeFootMarkData) {
                // 使用本地数据时不再加载更多
                mListView.setEnableLoadingMore(false);
                showLoadingMoreToast(R.string.no_has_more_foot_mark);
                return;
            }

            // resetTotalNum is the server's count of trips not yet sent; zero or below means every
            // page has been loaded.
            if (FootMarkUiHelper.resetTotalNum <= 0) {
                mListView.setEnableLoadingMore(false);
                showLoadingMoreToast(R.string.no_has_more_foot_mark);
                return;
            }

            final FootMark footMark = new FootMark();
            FootMarkRequest request = new FootMarkRequest();
            request.setActions("show_list");

            // 已加载的最后一条导航编码
            final String navigateTime = FootMarkUiHelper.getLastNavigationCode();
            request.setLast_navi_code(navigateTime);
            footMark.setBody(request);
            footMark.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<FootMarkResponse>() {
                @Override
                public void onSuccess(@Nullable final FootMarkResponse entity, String errorMessage) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null body is treated as the end of the list, not as an error.
                            if (entity == null) {
                                showLoadingMoreToast(R.string.no_has_more_foot_mark);
                            } else {
                                List<FootMarkResponse.NaviHistory> datas = entity.getNavi_history();
                                if (datas == null || datas.isEmpty()) {
                                    showLoadingMoreToast(R.string.no_has_more_foot_mark);
                                } else {
                                    // 添加到数据
                                    UserFootMarkDao.get().addFromService(mContext, datas);
                                    // 及时更新本地缓存的最新值
                                    UserFootMarkDao.get().queryNativeCount(mContext);

                                    // 保存经过的城市数量
                                    int citiesNum = entity.getOver_cities();
                                    // The server's count of cities passed is saved for use
                                    // elsewhere and replaced by each page.
                                    SpUtil.put(mContext, "navigation_city_number", citiesNum);

                                    FootMarkUiHelper.isUseNativeFootMarkData = false;
                                    // Refreshes the paging counter from this page, so the next
                                    // call knows whether more remain.
                                    FootMarkUiHelper.resetTotalNum = entity.getRest_total_num();

                                    // 重新构建该实体类
                                    List<FootMarkModel> footMarkModelTypeList = UserFootMarkUtil.getFootMarkModelTypeData(datas);
                                    // 添加到展示数据集合中
                                    FootMarkUiHelper.sCacheDisplayData.addAll(footMarkModelTypeList);
                                    // 结束加载
                                    mListView.onRefreshFinish();
                                    // The new models were appended to the same static list the
                                    // adapter reads, so a notify is enough to show them.
                                    mAdapter.notifyDataSetChanged();
                                    mRanking.showData();
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // Logs the API name and the server text, then closes the loading footer with
                    // an error toast.
                    L.p(TAG, String.format("%s onFailure:%s", footMark.getApiName(), content));
                    showLoadingMoreToast(R.string.get_foot_mark_info_failed);
                }
            });

            footMark.post();
        }
    };

    /**
     * Downloads the full point list of one trip, writes it to the local cache, then draws it. It
     * dismisses the loading dialog on every failure path.
     */
    public final void getFootMarkAllPointByService(@NonNull final FootMarkModel model) {
        if (NetUtils.isOpenNetWork(mContext)) {
            FootMarkRequest request = new FootMarkRequest();
            request.setActions("show_details");
            request.setNavi_code(model.getNavigation_code());
            final FootMark footMark = new FootMark();
            footMark.setBody(request);
            footMark.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<FootMarkResponse>() {
                @Override
                public void onSuccess(@Nullable final FootMarkResponse entity, String errorMessage) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null body means the request failed, so the dialog is closed and a
                            // failure toast is shown.
                            if (entity != null) {
                                String navi_all_points = entity.getNavi_all_points();
                                // The trip exists but has no recorded points; the ranking panel
                                // comes back in place of a route.
                                if (TextUtils.isEmpty(navi_all_points)) {
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SytarenDialogUtil.dismiss();
                                            CToast.show(R.string.no_has_navigation_all_point);

                                            // 显示排行榜
                                            mRanking.setVisibility(VISIBLE);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    });

                                } else {
                                    // 进行数据保存
                                    File file = new File(FileStorageManager.getFootMarkDir(), "foot_mark");
                                    // Saving under the navigation code lets later taps on this
                                    // trip read the file instead of calling the server.
                                    UserFootMarkUtil.writeToSdCard(mContext, file.getAbsolutePath(),
                                            model.getNavigation_code(), navi_all_points);
                                    // 将点设置进去
                                    model.setRealAllGeoHashPoints(navi_all_points);
                                    showPlanOnMap(model);
                                }
                            } else {
                                SytarenDialogUtil.dismiss();
                                CToast.show(R.string.get_foot_mark_info_failed);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    L.p(TAG, String.format("%s onFailure:%s", footMark.getApiName(), content));
                    // Uses the view's own post instead of runOnUiThread; it also runs the code on
                    // the UI thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            SytarenDialogUtil.dismiss();
                            CToast.show(R.string.get_foot_mark_info_failed);
                        }
                    });
                }
            });

            footMark.post();

        } else {
            // Without a network the request is not sent, and the dialog opened by the click is
            // closed at once.
            SytarenDialogUtil.dismiss();
            CToast.show(R.string.get_foot_mark_info_failed);
        }
    }

    /**
     * Must be called from the host's onCreate. The map view needs its own onCreate before getMap,
     * and the markers added here are the ones showPlanOnMap moves.
     */
    public void onCreate(Bundle savedInstanceState) {
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        mAMap.getUiSettings().setZoomControlsEnabled(false);

        // Markers are added with no position and start out visible; the first route drawn puts
        // them in place.
        mStartMarker = mAMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.theme_ivi_map_img_start))
                .visible(true));
        mEndMarker = mAMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.theme_ivi_map_img_end)).visible(true));
        // A recreated view starts with no trip selected, so no row is disabled.
        mCurrentCheckedItem = -1;
    }

    /**
     * Passing true skips loading and tells the host that the data is finished and empty. Otherwise
     * cached rows are shown at once, or one load is started if the cache is empty.
     */
    public void display(boolean footMarkDataFillFinish) {
        if (footMarkDataFillFinish) {
            if (mActionListener != null) {
                mActionListener.onFootMarkDataFillFinish(true);
            }
            return;
        }

        // An empty shared cache is the only case that starts a load; a non-empty one is shown as
        // it is.
        if (FootMarkUiHelper.sCacheDisplayData.isEmpty()) {
            // 还在执行请求
            if (isOnGetFootMarkData) {
                return;
            } else {
                isOnGetFootMarkData = true;
            }
            if (mActionListener != null) {
                mActionListener.onStartRequest(R.string.get_foot_mark_data);
            }
            // The flag picks the source: the local database, or the first page from the server.
            if (FootMarkUiHelper.isUseNativeFootMarkData) {
                getFootMarkDataByMemory(true);
            } else {
                getFootMarkDataByService();
            }
        } else {
            showResult();
        }
    }

    /**
     * 从网络获取数据
     */
    private void getFootMarkDataByService() {
        // Requests the first page of history, stores it locally, fills the shared cache and
        // totals, then shows the list on the UI thread.
        if (NetUtils.isOpenNetWork(mContext)) {
            FootMarkRequest request = new FootMarkRequest();
            request.setActions("show_list");
            FootMark footMark = new FootMark();
            footMark.setBody(request);
            footMark.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<FootMarkResponse>() {
                @Override
                public void onSuccess(@Nullable final FootMarkResponse entity, String errorMessage) {
                    // Database writes and cache updates happen in the callback itself; only
                    // showResult and the listener calls are moved to the UI thread.
                    if (entity != null) {
                        // 先处理服务器返回的需重新上传的数据
                        UserFootMarkDao.get().disposeFootMarkResponse(mContext, entity.getReupload());
                        // 保存数据
                        List<FootMarkResponse.NaviHistory> datas = entity.getNavi_history();
                        if (datas != null && !datas.isEmpty()) {
                            // The page is saved to the local database before it is turned into
                            // display models.
                            UserFootMarkDao.get().addFromService(mContext, datas);

                            FootMarkResult markResult = UserFootMarkDao.get().queryAllFromFootMark(mContext);
                            // 这里要返回的是总的请求量
                            int totalNum = entity.getTotal_num();

                            // 保存经过的城市数量
                            int citiesNums = entity.getOver_cities();
                            SpUtil.put(mContext, "navigation_city_number", citiesNums);

                            FootMarkUiHelper.isUseNativeFootMarkData = false;
                            int allNum = entity.getRest_total_num();
                            // Seeds the paging counter that onLoadingMore later checks and
                            // updates.
                            FootMarkUiHelper.resetTotalNum = allNum;
                            // 重新构建该实体类
                            List<FootMarkModel> footMarkModelTypeList = UserFootMarkUtil.getFootMarkModelTypeData(datas);
                            // 添加到展示数据集合中
                            FootMarkUiHelper.sCacheDisplayData.addAll(footMarkModelTypeList);
                            // Mileage and total trip count from the server replace the totals; the
                            // ranking panel reads these values.
                            FootMarkUiHelper.totalNavigationDistance = entity.getMileage();
                            FootMarkUiHelper.totalNavigationCount = totalNum;
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showResult();
                                }
                            });
                        } else {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty history counts as a finished load: the guard is
                                    // cleared and the host is told the list is empty.
                                    isOnGetFootMarkData = false;
                                    if (mActionListener != null) {
                                        mActionListener.onFootMarkDataFillFinish(true);
                                    }
                                }
                            });
                        }
                        Accounts.saveUserRewardInfo(entity.getUser_reward_info(), -1);
                    } else {
                        // A null body falls back to the trips stored on the device and switches
                        // into local-data mode, which turns paging off.
                        getFootMarkDataByMemory(true);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // Clearing the guard lets a later display call try again after the failure.
                    isOnGetFootMarkData = false;
                    L.p(TAG, String.format("%s onFailure:%s", footMark.getApiName(), content));
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mActionListener != null) {
                                mActionListener.onRequestFailure();
                            }
                        }
                    });
                }
            });
            footMark.post();
        } else {
            // Reports the missing network to the host so it can show its own screen.
            if (mActionListener != null) {
                mActionListener.onNotOpenNewWork();
            }
        }
    }

    /**
     * Reads every stored trip at once. Totals come from that local set: the count is its size and
     * the distance comes from the query result.
     */
    public final void getFootMarkDataByMemory(boolean useNativeFootMarkData) {
        FootMarkUiHelper.isUseNativeFootMarkData = useNativeFootMarkData;
        // The database query runs on the calling thread; only the cache and totals updates are
        // posted to the UI thread.
        final FootMarkResult nativeResult = UserFootMarkDao.get().queryAllFromFootMark(mContext);
        final List<FootMarkModel> nativeData = nativeResult.getNativeData();
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FootMarkUiHelper.totalNavigationDistance = nativeResult.getDistance();
                FootMarkUiHelper.totalNavigationCount = nativeData.size();
                // 放入缓存队列，准备展示
                FootMarkUiHelper.sCacheDisplayData.addAll(nativeData);
                showResult();
            }
        });
    }

    /**
     * Forwards state saving to the map view, as its lifecycle requires.
     */
    public void onSaveInstanceState(Bundle outState) {
        mMapView.onSaveInstanceState(outState);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    // 删除状态相关控件
    public LinearLayout llSelectFootMarkDelete;
    public Button btnCancelDeleteSelect;
    public Button btnSureToDelete;

    /**
     * Hides the delete buttons and, if delete mode is on, leaves it and rebinds rows so the delete
     * icons go away.
     */
    @NonNull
    public OnSingleClickListener onCancelToDeleteListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            hideDeleteSelectBtn();
            // 退出删除状态
            if (isLongClickStatus() && mAdapter != null) {
                isLongClickStatus = false;
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    // 待删除的条目
    @NonNull
    public Map<String, Integer> toDeleteMap = new HashMap<>();

    /**
     * Caches one row's child views so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public ImageView ivIcon;
        public TextView tvStartTime;
        public TextView tvOriginName;
        public TextView tvArrow;
        public TextView tvDestinationName;
        public TextView tvDistance;
        public TextView tvUseTime;
        public TextView tvAvgSpeed;
        public TextView tvMaxSpeed;
        public ImageView imgDeleteFootMark;
        public ImageView ivMore;

        /**
         * Greys out the text and icon of the checked row; the delete and more icons are left as
         * they are.
         */
        public void setEnable(boolean enable) {
            ivIcon.setEnabled(enable);
            tvStartTime.setEnabled(enable);
            tvOriginName.setEnabled(enable);
            tvArrow.setEnabled(enable);
            tvDestinationName.setEnabled(enable);
            tvDistance.setEnabled(enable);
            tvUseTime.setEnabled(enable);
            tvAvgSpeed.setEnabled(enable);
            tvMaxSpeed.setEnabled(enable);
        }
    }

    /**
     * Ends a load: clears the guard, creates the adapter once and reuses it, attaches it,
     * refreshes the ranking and reports whether the shared list is empty.
     */
    public final void showResult() {
        isOnGetFootMarkData = false;
        if (mAdapter == null) {
            mAdapter = new FootMarkAdapter();
        }
        mListView.setAdapter(mAdapter);
        mRanking.showData();
        if (mActionListener != null) {
            mActionListener.onFootMarkDataFillFinish(FootMarkUiHelper.sCacheDisplayData.isEmpty());
        }
    }

    /**
     * Reads the static FootMarkUiHelper.sCacheDisplayData list directly, so any change to that
     * list needs a notifyDataSetChanged to show.
     */
    public class FootMarkAdapter extends BaseAdapter {
        public LayoutInflater inflater = LayoutInflater.from(mContext);

        @Override
        public int getCount() {
            return FootMarkUiHelper.sCacheDisplayData.size();
        }

        @Override
        public Object getItem(int position) {
            // For a position from 1 to size it returns the element at position - 1, for example
            // position 1 gives index 0; above size it returns a boxed 0, which the click handler
            // ignores.
            return FootMarkUiHelper.sCacheDisplayData.size() >= position ? FootMarkUiHelper.sCacheDisplayData.get(position - 1) : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Nullable
        @Override
        public View getView(final int position, @Nullable View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered; otherwise the holder
            // stored in its tag is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.foot_mark_list_view_item, parent, false);
                holder = new ViewHolder();
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.tvStartTime = (TextView) convertView.findViewById(R.id.tv_start_time);
                holder.tvOriginName = (TextView) convertView.findViewById(R.id.tv_origin);
                holder.tvArrow = (TextView) convertView.findViewById(R.id.tv_arrow);
                holder.tvDestinationName = (TextView) convertView.findViewById(R.id.tv_destination);
                holder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
                holder.tvUseTime = (TextView) convertView.findViewById(R.id.tv_use_time);
                holder.tvAvgSpeed = (TextView) convertView.findViewById(R.id.tv_avg_speed);
                holder.tvMaxSpeed = (TextView) convertView.findViewById(R.id.tv_max_speed);
                holder.imgDeleteFootMark = (ImageView) convertView.findViewById(R.id.img_delete_foot_mark);
                holder.ivMore = (ImageView) convertView.findViewById(R.id.iv_more);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Binds by direct index, unlike getItem, so row n shows element n of the shared list.
            FootMarkModel searchModel = FootMarkUiHelper.sCacheDisplayData.get(position);
            holder.tvStartTime.setText(UserFootMarkUtil.getFormatNavigationTime(mContext,
                    searchModel.getNavigation_start_time(), searchModel.getNavigation_end_time()));

            // Empty origin or destination names are replaced by a fixed placeholder label.
            if (TextUtils.isEmpty(searchModel.getOrigin_name())) {
                holder.tvOriginName.setText("未知道路");
            } else {
                holder.tvOriginName.setText(searchModel.getOrigin_name());
            }

            if (TextUtils.isEmpty(searchModel.getDestination_name())) {
                holder.tvDestinationName.setText("未知道路");
            } else {
                holder.tvDestinationName.setText(searchModel.getDestination_name());
            }

            holder.tvDistance.setText(searchModel.getFormatDistance() + "km");
            holder.tvUseTime.setText(searchModel.getFormatUseMinute() + "min");
            holder.tvAvgSpeed.setText(searchModel.getFormatAverageHourSpeed() + "km/h");
            holder.tvMaxSpeed.setText(searchModel.getFormatMaxHourSpeed() + "km/h");

            // The row whose index equals mCurrentCheckedItem is disabled; for example, after a tap
            // at click position 3, row 2 is shown disabled.
            boolean enable = position != mCurrentCheckedItem;
            convertView.setEnabled(enable);
            holder.setEnable(enable);

            // 判断是否处于删除状态，显示还是隐藏
            if (isLongClickStatus()) {
                // In delete mode each row shows a shaking delete icon in place of the more icon.
                holder.imgDeleteFootMark.setVisibility(View.VISIBLE);
                shakeAnimation(holder.imgDeleteFootMark);
                holder.ivMore.setVisibility(View.INVISIBLE);
            } else {
                holder.imgDeleteFootMark.setVisibility(View.INVISIBLE);
                // Views are recycled, so the shake has to be stopped explicitly when delete mode
                // is off.
                holder.imgDeleteFootMark.clearAnimation();
                holder.ivMore.setVisibility(VISIBLE);
            }

            // A new listener is set on each bind, so it captures this row's current position.
            holder.imgDeleteFootMark.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (!NetUtils.isOpenNetWork(mContext)) {
                        CToast.show(R.string.stander_network_avoid);
                        return;
                    }
                    // 获取当前操作的条目
                    FootMarkModel model = (FootMarkModel) getItem(position + 1);
                    String destinationName = model.getDestination_name();
                    String navigation_code = model.getNavigation_code();
                    L.i(TAG, "footMarkView:" + "position:" + position + " destination_name:" + destinationName + " navigation_code:" + navigation_code);
                    SytarenDialogUtil.show(mContext.getString(R.string.delete_my_foot_ing));
                    // The dialog stays up until the delete request succeeds or fails.
                    deleteFootMarkHttpRequest(navigation_code, position, model);

                    // 进行网络请求，删除条目
                    // 请求成功，则删除缓存数据
                    // 请求失败则时，删除失败
                }
            });
            return convertView;
        }
    }


    // 删除足迹
    public final void deleteFootMarkHttpRequest(final String navigationCode, final int position, final FootMarkModel model) {
        // Asks the server to delete the trip with this navigation code; the item is removed from
        // the list only after the server reports success.
        FootMarkDeleteRequest request = new FootMarkDeleteRequest();
        request.setNavi_code(navigationCode);
        HttpApiBase<FootMarkDeleteRequest, FootMarkDeleteResponse> deleteRequest = new FootMarkDeleteHttp();
        deleteRequest.setBody(request);

        deleteRequest.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener() {
            @Override
            public void onSuccess(Object entity, String errorMessage) {
                L.i(TAG, "->deleteFootMarkSuccess");

                // The list change and counter updates are posted to the UI thread, because the
                // adapter reads the same list.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // 删除的是展示项
                        FootMarkUiHelper.sCacheDisplayData.remove(position);
                        // The deleted trip is removed from the displayed total right away, without
                        // asking the server again.
                        FootMarkUiHelper.totalNavigationCount--;
                        SytarenDialogUtil.dismiss();
                        mRanking.showData();
                        // If the trip on the map was deleted, nothing is selected any more, so the
                        // ranking panel returns.
                        if (mCurrentCheckedItem == position && mRanking != null) {

                            mCurrentCheckedItem = -1;
                            // 删除的是当前展示项，重新显示排行榜
                            mRanking.setVisibility(VISIBLE);
                        } else if (position < mCurrentCheckedItem) {
                            // Rows above the selection shift down by one; for example, deleting
                            // index 2 while index 5 is checked makes the checked index 4.
                            mCurrentCheckedItem--;
                        }
                        if (mActionListener != null) {
                            // If rows remain it asks for the next page, which may refill the list;
                            // if the list is now empty, the host is told so.
                            if (mAdapter.getCount() != 0) {
                                mOnRefreshListener.onLoadingMore();
                            } else {
                                mActionListener.onFootMarkDataFillFinish(true);
                            }
                        }
                        // 刷新列表
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(Throwable error, String content) {
                L.i(TAG, "->deleteFootMarkFailure:" + content);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the list is left unchanged; only the dialog closes and a
                        // failure toast is shown.
                        SytarenDialogUtil.dismiss();
                        CToast.show(R.string.delete_my_foot_failure);
                    }
                });
            }

        });
        deleteRequest.post();
    }

    /**
     * Makes the view wobble between -2 and +2 degrees, turning about its top-left corner, every
     * 100 ms in both directions, until clearAnimation is called.
     */
    public final void shakeAnimation(@NonNull View view) {
        final Animation shakeAnimation = new RotateAnimation(-2, +2);
        shakeAnimation.setDuration(100);
        shakeAnimation.setRepeatCount(Animation.INFINITE);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(shakeAnimation);
    }

    /**
     * Must be called when the host is torn down to release the map; any exception from the map's
     * destroy is caught and dropped.
     */
    public void onDestroyView() {
        try {
            mMapView.onDestroy();
        } catch (Exception ignored) {

        }
    }

    /**
     * Does nothing unless delete mode is on; otherwise it turns delete mode off and rebinds rows
     * so the icons hide.
     */
    public void hideDeleteStatus() {
        if (!isLongClickStatus) {
            return;
        }
        isLongClickStatus = false;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * getView and the cancel listener read delete mode through this accessor.
     */
    public boolean isLongClickStatus() {
        return isLongClickStatus;
    }
}
