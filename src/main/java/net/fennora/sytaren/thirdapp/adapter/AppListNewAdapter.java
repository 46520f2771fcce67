/*
 * Backs a RecyclerView of apps split by view type into title rows, a landscape-settings row and
 * app rows (added or local), all read from the AppListNewPositionHelper list. Tapping an app row's
 * button sends the add or delete work to the thread pool, which calls into AppInfoManager. The
 * string-based onDeleteAction and onInsertAction move an entry by adjacent swaps, refresh the
 * views and tell the helper to renumber positions, while isSetting blocks new clicks during a
 * move. Package add/remove notices and the pooled add and delete tasks all synchronize on the
 * adapter instance. A cached page-full flag decides whether add buttons show, and custom-made
 * settings decide the orientation given to newly added apps.
 */
package net.fennora.sytaren.thirdapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.CustomMadeManager;
import net.fennora.sytaren.common.httpapi.model.PortAppInfo;
import net.fennora.sytaren.common.httpapi.response.CustomMadeResponse;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.thirdapp.R;
import net.fennora.sytaren.thirdapp.entity.AppInfo;
import net.fennora.sytaren.thirdapp.entity.AppListNewEntity;
import net.fennora.sytaren.thirdapp.inter.AppListNewView;
import net.fennora.sytaren.thirdapp.present.AppInfoManager;
import net.fennora.sytaren.thirdapp.present.AppListNewPositionHelper;
import net.fennora.sytaren.utils.AppIconCacheContainer;
import net.fennora.sytaren.utils.AppIconLoadListener;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.ScreenUtils;

import org.jetbrains.annotations.NotNull;

public class AppListNewAdapter extends RecyclerView.Adapter<AppListNewAdapter.AppListBaseViewHolder> {
    private static final String TAG = "AppListNewAdapter";

    /**
     * Context used to inflate item layouts, convert dp margins, load icons and start Glide
     * requests.
     */
    private Context mContext;
    //数据集
    private AppListNewPositionHelper mAppListPositionHelper;
    //view 方法监听
    private AppListNewView mAppListNewView;

    public AppListNewAdapter(Context context, AppListNewPositionHelper appListNewPositionHelper, AppListNewView appListNewView) {
        mContext = context;
        mAppListNewView = appListNewView;
        mAppListPositionHelper = appListNewPositionHelper;
        // The page-full state is read once here; afterwards only refreshPageFull updates it, so
        // AppListViewHolder.bindData sees the value from the last refresh.
        isPageFull = getPageIsFull();
        // Registers onCustomMadeChange, which fills thirdPartyLandSpace and
        // portraitPackageNameList for use when an app is inserted.
        CustomMadeManager.get().getCustomMade(this::onCustomMadeChange);
    }

    @Override
    public int getItemViewType(int position) {
        AppListNewEntity appListNewEntity = mAppListPositionHelper.get(position);
        // A null entry for the position is shown as a title row.
        if (appListNewEntity != null) {
            return appListNewEntity.getType();
        }
        return AppListNewPositionHelper.TYPE_TITLE;
    }

    /**
     * 排序进行中时为 true，期间忽略添加/删除点击
     */
    private boolean isSetting;

    /**
     * 删除 Item
     *
     * @param packageName 包名，找不到对应位置时不做移动
     */
    public void onDeleteAction(@NotNull String packageName) {
        isSetting = true;
        L.d(TAG, "onDeleteAction packageName = " + packageName);
        // getAppPosition returns -1 when the package is not in the list; then nothing is moved or
        // refreshed and only the isSetting flag is toggled.
        int globalPosition = mAppListPositionHelper.getAppPosition(packageName);

        if (globalPosition != -1) {
            int localPosition = AppInfoManager.getInstance().findLocalPosition(packageName);
            // The destination is the start of the local section plus the app's index among the
            // local apps; a local section starting at 5 and a local index of 1 give 6.
            int landscapePosition = mAppListPositionHelper.findLocalPosition() + localPosition;

            // Adjacent swaps carry the entry forward one slot at a time, so the entries in between
            // shift back by one and keep their order; moving from 2 to 6 swaps (2,3), (3,4),
            // (4,5), (5,6). The size check stops the move at the last slot.
            for (int i = globalPosition; i < landscapePosition; i++) {
                if (i + 1 < mAppListPositionHelper.size()) {
                    Collections.swap(mAppListPositionHelper, i, i + 1);
                }
            }

            // Views are refreshed, and the page-full flag rechecked, before the helper records the
            // delete at the destination and renumbers all positions.
            this.notifyDataSetChanged();
            this.refreshPageFull();
            mAppListPositionHelper.onAppDelete(landscapePosition);
            mAppListPositionHelper.resetPosition();
        }
        isSetting = false;
    }

    /**
     * 在 local 中插入数据，并更新其他数据的 position
     *
     * @param packageName 做插入动作的包名
     */
    public void onInsertAction(@NotNull String packageName) {
        isSetting = true;
        L.d(TAG, "onInsertAction packageName = " + packageName);
        int globalPosition = mAppListPositionHelper.getAppPosition(packageName);
        int row = mAppListPositionHelper.findLandscapePosition();

        // Swapping from globalPosition down to row+1 leaves the entry at row; moving from 8 to 4
        // swaps (8,7), (7,6), (6,5), (5,4). When globalPosition is not above row, no swap happens
        // but the views and helper are still updated.
        for (int i = globalPosition; i > row; i--) {
            if (i < mAppListPositionHelper.size()) {
                Collections.swap(mAppListPositionHelper, i, i - 1);
            }
        }
        this.notifyDataSetChanged();
        this.refreshPageFull();
        mAppListPositionHelper.onAppAdd(row);
        mAppListPositionHelper.resetPosition();
        isSetting = false;
    }

    @Override
    public int getItemCount() {
        return mAppListPositionHelper.size();
    }

    @Nullable
    private List<String> portraitPackageNameList;

    /**
     * Synchronized on the adapter, the same lock the pooled add and delete tasks take, so these
     * list changes never overlap with them.
     */
    public synchronized void onPackageAdd(@Nullable AppInfo app) {
        if (app == null) return;
        L.d(TAG, "add" + app.toString());
        int position = mAppListPositionHelper.onPackageAdd(app);
        // The helper returns the new entry's position or -1 when it adds none; the range change
        // rebinds the rows from there on because their positions shifted by one.
        if (position != -1) {
            this.notifyItemInserted(position);
            this.notifyItemRangeChanged(position, getItemCount() + 1);
        }
    }


    public synchronized void onPackageRemove(@Nullable AppInfo app) {
        if (app == null) return;
        L.d(TAG, "del" + app.toString());
        int position = mAppListPositionHelper.onPackageRemove(app);
        if (position != -1) {
            this.notifyItemRemoved(position);
            this.notifyItemRangeChanged(position, getItemCount() + 1);
            // Unlike onPackageAdd, a removal also rechecks the page-full flag so the add buttons
            // follow the new state.
            this.refreshPageFull();
        }
    }


    private void onCustomMadeChange(@NonNull CustomMadeResponse response) {
        thirdPartyLandSpace = response.isThirdPartyLandscape();
        List<PortAppInfo> portApps = response.getPortrait_applications();
        // The portrait list is replaced only when the response carries at least one app; an empty
        // or missing list leaves the previous list, or null, in place.
        if (portApps != null && portApps.size() > 0) {
            portraitPackageNameList = new ArrayList<>();
            for (PortAppInfo portApp : portApps) {
                portraitPackageNameList.add(portApp.getApp_package_name());
            }
        }
    }

    /**
     * Base holder whose bindData does nothing; each row type overrides it, and onBindViewHolder
     * only forwards the position.
     */
    public static class AppListBaseViewHolder extends RecyclerView.ViewHolder {
        public AppListBaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bindData(int position) {

        }
    }

    @NonNull
    @Override
    public AppListBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case AppListNewPositionHelper.TYPE_TITLE:
                return new MoreViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_app_list_tittle, parent, false));
            case AppListNewPositionHelper.TYPE_ADDED:
            case AppListNewPositionHelper.TYPE_LOCAL:
                return new AppListViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_list_new_app_item, parent, false));
            // Any type other than title, added or local gets the landscape-settings row.
            default:
                return new LandScapeViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_app_list_landscape_setting, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AppListBaseViewHolder holder, int position) {
        holder.bindData(position);
    }

    //更多
    class MoreViewHolder extends AppListBaseViewHolder {

        private TextView tvTitle;

        public MoreViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }

        @Override
        public void bindData(int position) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvTitle.getLayoutParams();
            if (AppInfoManager.getInstance().showLandScape()) {
                lp.topMargin = 0;
                lp.bottomMargin = ScreenUtils.dp2px(mContext, 14);
            } else {
                lp.topMargin = ScreenUtils.dp2px(mContext, 7);
                lp.bottomMargin = ScreenUtils.dp2px(mContext, 7);
            }
            tvTitle.setLayoutParams(lp);
        }
    }

    //横屏开关
    class LandScapeViewHolder extends AppListBaseViewHolder {

        private TextView tvLandScape;

        public LandScapeViewHolder(@NonNull View itemView) {
            super(itemView);
            tvLandScape = itemView.findViewById(R.id.tv_landScape);
            // The listener is attached once at creation because holders are recycled across binds;
            // a click reaches the view callback only when one was given.
            bindClickListener();
        }

        @Override
        public void bindData(int position) {
            if (AppInfoManager.getInstance().showLandScape() && !Config.isMoto()) {
                tvLandScape.setVisibility(View.VISIBLE);
            } else {
                tvLandScape.setVisibility(View.GONE);
            }
        }

        private void bindClickListener() {
            tvLandScape.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (mAppListNewView != null) {
                        mAppListNewView.onOpenLandScape();
                    }
                }
            });
        }
    }

    //添加/删除操作
    class AppListViewHolder extends AppListBaseViewHolder {
        private ImageView ivAppIcon;
        private ImageView ivDelete;
        private TextView tvName;

        public AppListViewHolder(@NonNull View itemView) {
            super(itemView);
            ivAppIcon = itemView.findViewById(R.id.iv_app_icon);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            tvName = itemView.findViewById(R.id.tv_app_name);
            bindDeleteClick();
        }

        @Override
        public void bindData(int position) {
            AppListNewEntity appListNewEntity = mAppListPositionHelper.get(position);
            // An entry whose payload is not an AppInfo leaves whatever the recycled view showed.
            if (appListNewEntity.getT() instanceof AppInfo) {
                AppInfo app = (AppInfo) appListNewEntity.getT();
                tvName.setText(app.getName());
                // The icon arrives through the listener, which sets it on this holder's ImageView.
                AppIconCacheContainer.getInstance().getLocalAppIconWithBitmap(mContext, app.getPackage_name(), new AppIconLoadListener() {
                    @Override
                    public void onAppIconLoad(@NonNull Bitmap bitmap) {
                        ivAppIcon.setImageBitmap(bitmap);
                    }
                }, false, null);
                // Rows before the landscape position get a delete button; rows from it on get an
                // add button, or no button when isPageFull, as cached at the last refresh, is
                // true.
                int position_row = mAppListPositionHelper.findLandscapePosition();
                ivDelete.setVisibility(View.VISIBLE);
                if (position_row > position) {
                    Glide.with(mContext).load(R.drawable.list_item_delete_selector).into(ivDelete);
                } else {
                    if (!isPageFull) {
                        Glide.with(mContext).load(R.drawable.selector_app_list_add1).into(ivDelete);
                    } else {
                        ivDelete.setVisibility(View.GONE);
                    }
                }
            }
        }

        private void bindDeleteClick() {
            ivDelete.setOnClickListener(new OnSingleClickListener(100) {
                @Override
                public void onSingleClick(View v) {
                    // The position is read at click time on this thread; the add/delete work is
                    // then handed to the thread pool.
                    if (isSetting) return;
                    deleteItem();
                }

                private void deleteItem() {
                    int position =  AppListViewHolder.this.getAdapterPosition();
                    // NO_POSITION means the holder has no current adapter row, for example while
                    // it is being removed, so the click is dropped.
                    if (position == RecyclerView.NO_POSITION) return;
                    AppListNewEntity appListNewEntity = mAppListPositionHelper.get(position);
                    if (appListNewEntity.getT() instanceof AppInfo) {
                        AppInfo appInfo = (AppInfo) appListNewEntity.getT();
                        // Positions at or after findLocalPosition take the insert path and earlier
                        // ones the delete path; in both, the AppInfoManager call runs on the
                        // thread pool under the adapter lock.
                        int landscapePosition = mAppListPositionHelper.findLocalPosition();
                        if (position >= landscapePosition) {
                            CBThreadPoolExecutor.getThreadPoolExecutor().execute(() -> onInsertAction(AppListNewAdapter.this, appInfo));
                        } else {
                            CBThreadPoolExecutor.getThreadPoolExecutor().execute(() -> {
                                synchronized (AppListNewAdapter.this) {
                                    if (appInfo != null) {
                                        L.d(TAG, "del" + appInfo.toString());
                                        // The delete uses the position stored in the AppInfo, not
                                        // the adapter position read above.
                                        AppInfoManager.getInstance().onDeleteAction(appInfo.getPosition(), appInfo, null);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Cached page-full flag read by AppListViewHolder.bindData; only the constructor and
     * refreshPageFull change it.
     */
    private boolean isPageFull;

    private boolean getPageIsFull() {
        return AppInfoManager.getInstance().pageIsFull();
    }

    /**
     * Only a change of state rebinds, and then only from findLocalPosition to the end; with size
     * 12 and start 5, it rebinds 7 rows so their add or delete icon follows the new state.
     */
    private void refreshPageFull() {
        boolean pageFull = getPageIsFull();
        if (pageFull != isPageFull) {
            isPageFull = pageFull;
            int start = mAppListPositionHelper.findLocalPosition();
            int count = mAppListPositionHelper.size() - start;
            this.notifyItemRangeChanged(start, count);
        }

    }

    //第三方横竖屏是否切换
    private boolean thirdPartyLandSpace;

    /**
     * Static and given the adapter, it locks the adapter so it cannot overlap with onPackageAdd,
     * onPackageRemove or the pooled delete task.
     */
    private static void onInsertAction(AppListNewAdapter holder, AppInfo appInfo) {
        synchronized (holder) {
            if (appInfo == null) return;
            L.d(TAG, "add" + appInfo.toString() + " thirdPartyLandSpace: " + holder.thirdPartyLandSpace + " portraitPackageNameList: " + holder.portraitPackageNameList);
            // Orientation defaults to 1; when third-party landscape switching is on, packages on
            // the portrait list get 1 and all others get 2.
            int ori = 1;
            if (holder.thirdPartyLandSpace) {
                if (holder.portraitPackageNameList != null && holder.portraitPackageNameList.contains(appInfo.getPackage_name())) {
                    ori = 1;
                } else {
                    ori = 2;
                }
            }
            appInfo.setIs_landscape_srceen(ori);
            L.d(TAG, String.format("pre onInsertAction() %s orientation: %s", appInfo.getPackage_name(), ori));
            // The new app is placed at the last index of AppInfoManager's full list before the
            // insert, so 10 apps give position 9.
            int size = AppInfoManager.getInstance().getAllAppInfos().size();
            appInfo.setPosition(size - 1);
            AppInfoManager.getInstance().onInsertAction(appInfo.getPosition(), appInfo, null);
        }
    }
}
