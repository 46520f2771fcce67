/*
 * Shows the list of OTA update packages and lets the user download them one at a time or all at
 * once. On creation it passes the locally downloaded cache and the remote update cache to
 * OtaDownloadManager.syncDownloadStatus, keeps the result in dataList, builds the list adapter and
 * registers itself as the download listener; onDestroy clears that listener. Each download
 * callback finds its entry by package name, sets the entry's numeric status, refreshes the list
 * and updates downloadNeedAll, whose size enables or disables the title's download-all text. The
 * adapter draws each row from its status and sends row clicks to download, pause or continue.
 */
package net.fennora.sytaren.system.layer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.fennora.sytaren.common.base.mirror.BaseLayer;
import net.fennora.sytaren.common.base.mirror.LayerTextTitleView;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.ftp.OtaManager;
import net.fennora.sytaren.common.ftp.OtaUtil;
import net.fennora.sytaren.common.httpapi.model.CheckUpdateOtaUpdateData;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.ota.LayerOtaDownloadView;
import net.fennora.sytaren.system.ota.OtaDownloadManager;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;

import org.wlf.filedownloader.file_download.base.OnStopFileDownloadTaskListener;
import org.wlf.filedownloader.file_download.http_downloader.HttpDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

public class OtaLayer extends BaseLayer implements OtaDownloadManager.DownLoadListener {
    public static final String TAG = "OtaLayer";

    public LayerTextTitleView vTitleView;
    public TextView vHint;
    public ListView lvUpdate;

    /**
     * Entries shown in the list. They are filled once in initData, and after that the callbacks
     * change each entry's status and progress in place. The adapter reads them by position.
     */
    public final List<CheckUpdateOtaUpdateData> dataList = new ArrayList<>();
    public UpdateAdapter adapter;
    @SuppressLint("SimpleDateFormat")
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @SuppressLint("SimpleDateFormat")
    public final SimpleDateFormat formatShow = new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * Package names of the entries that still need downloading, meaning not waiting, downloading
     * or completed. Wait, start and complete remove a name; pause and failure add it back only if
     * it is absent, so each package counts once in the size.
     */
    public final List<String> downloadNeedAll = new ArrayList();

    @NonNull
    @Override
    public String TAG() {
        return TAG;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_ota;
    }

    @Override
    public void onCreate(@NonNull View rootView) {
        super.onCreate(rootView);
        initView(rootView);
        initData();
    }

    @Override
    public boolean instanceofLayer() {
        return true;
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        // The adapter is still null when initData returned early because both caches were empty,
        // so the list is refreshed only if it exists.
        vHint.setTextColor(theme.color(R.color.c_t2));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters this layer so later download events no longer reach its destroyed views.
        OtaDownloadManager.get().setDownloadListener(null);
    }

    private void initView(View root) {
        vTitleView = root.findViewById(R.id.title_view);
        // Download-all handler. With no network it shows a toast and returns, leaving the text
        // enabled. Otherwise it hands the whole dataList to downloadAll and disables the text so
        // it can't be tapped twice. onDownloadCancel, or a pause or failure that grows
        // downloadNeedAll, enables it again.
        vTitleView.setOnTextClickListener(v -> {
            if (!NetUtils.isOpenNetWork(getContext())) {
                MToast.show(R.string.stander_network_avoid);
                return;
            }

            OtaDownloadManager.get().downloadAll(dataList);
            vTitleView.setTextEnable(false);
        });
        vHint = root.findViewById(R.id.tv_hint);
        lvUpdate = root.findViewById(R.id.lv_list);
    }


    private void initData() {
        List<CheckUpdateOtaUpdateData> list = OtaManager.get().getLocalDownloadedCacheDataList();
        List<CheckUpdateOtaUpdateData> cache = OtaManager.get().getRemoteUpdateCacheDataList();

        // Returns early only when both caches are null or empty. In that case no adapter is set,
        // no listener is registered and dataList stays empty. If only one cache is empty, the code
        // goes on and syncDownloadStatus receives the null or empty one.
        if (list == null || list.size() <= 0) {
            L.v(TAG, "localDownloadedCacheDataList null");
            if (cache == null || cache.size() <= 0) {
                L.ps(TAG, "remoteUpdateCacheDataList null");
                return;
            }
        }

        List<CheckUpdateOtaUpdateData> temp = OtaDownloadManager.get().syncDownloadStatus(list, cache);
        dataList.addAll(temp);

        for (CheckUpdateOtaUpdateData tempData : dataList) {
            L.d(TAG, "initData tempData stats: " + tempData.getStatus());
            // Statuses 2 (waiting), 3 (downloading) and 5 (completed) are skipped, and every other
            // status counts as needing a download. Example: statuses 1, 3, 4, 5 add two names, so
            // the title text is enabled.
            if (tempData.getStatus() != 5 && tempData.getStatus() != 2 && tempData.getStatus() != 3) {
                downloadNeedAll.add(tempData.getDownloadPkgName());
            }
        }

        adapter = new UpdateAdapter();
        lvUpdate.setAdapter(adapter);
        // Registered only after the adapter is set, because every callback calls
        // adapter.notifyDataSetChanged.
        OtaDownloadManager.get().setDownloadListener(this);
        setDownloadAllStatus();

        // The transfer dialog needs locally downloaded packages plus a connecting car link on one
        // of the listed product kinds; remote-only data never shows it.
        if (list != null && list.size() > 0) {
            PXCForCar pxcForCar = PXCService.getInstance(getContext()).getPXCForCar();
            if (pxcForCar.isConnecting() && (pxcForCar.isDAProduct() || pxcForCar.isNiProduct() || pxcForCar.isFixTrueMirror())) {
                OtaManager.get().showMirrorTransferDialog(getContext(), list);
            }
        }
    }

    public final void setDownloadAllStatus() {
        int sise = downloadNeedAll.size();
        L.ps(TAG, "setDownloadAllStatus() ->> size: " + sise);

        // Enabled only while at least one package still needs downloading; an empty list disables
        // the download-all text.
        vTitleView.setTextEnable(sise > 0);
    }


    @Override
    public void onDownloadCancel() {
        // Enables the text without checking downloadNeedAll, even if nothing is left to download.
        vTitleView.setTextEnable(true);
    }

    @Override
    public void onDownloadWait(String url) {
        // The url argument is matched against package names; events for unknown packages are
        // ignored.
        CheckUpdateOtaUpdateData tempData = getDataByFileName(url);
        if (tempData != null) {
            tempData.setStatus(2);
            adapter.notifyDataSetChanged();

            // List.remove(Object) drops the first matching name and does nothing if it is absent.
            downloadNeedAll.remove(tempData.getDownloadPkgName());
            setDownloadAllStatus();
        }
    }

    @Override
    public void onDownloadStart(String url) {
        CheckUpdateOtaUpdateData tempData = getDataByFileName(url);
        if (tempData != null) {
            tempData.setStatus(3);
            adapter.notifyDataSetChanged();

            downloadNeedAll.remove(tempData.getDownloadPkgName());
            setDownloadAllStatus();
        }
    }

    @Override
    public void onDownloadFileDelete(String url) {

    }

    @Override
    public void onDownloadProgress(String url, double progress) {
        CheckUpdateOtaUpdateData tempData = getDataByFileName(url);
        if (tempData != null) {
            // Each progress event sets status 3 again, so a row still marked waiting switches to
            // downloading. downloadNeedAll was already updated at wait or start.
            tempData.setStatus(3);
            tempData.setProgress(progress);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDownloadPause(String url) {
        CheckUpdateOtaUpdateData tempData = getDataByFileName(url);
        if (tempData != null) {
            tempData.setStatus(4);
            adapter.notifyDataSetChanged();

            String localPkgName = tempData.getDownloadPkgName();
            // The contains check keeps each name once, so the size stays a count of distinct
            // packages.
            if (!downloadNeedAll.contains(localPkgName)) {
                downloadNeedAll.add(localPkgName);
            }

            setDownloadAllStatus();
        }
    }

    @Override
    public void onDownloadFailed(String url, String reason, String exception) {
        CheckUpdateOtaUpdateData tempData = getDataByFileName(url);
        if (tempData != null) {
            // A missing save file resets the entry to 1 so the row offers a fresh download. Every
            // other reason, including an HTTP response-code error, ends as 4 so the row offers to
            // continue.
            if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_SAVE_FILE_NOT_EXIST.equalsIgnoreCase(reason)) {
                tempData.setStatus(1);
            } else if (HttpDownloader.HttpDownloadException.TYPE_RESPONSE_CODE_ERROR.equalsIgnoreCase(reason)) {
                tempData.setStatus(4);
            } else {
                tempData.setStatus(4);
            }

            // The error toast is shown for every failure, whatever the reason.
            MToast.show(getContext(), R.string.down_load_error);
            adapter.notifyDataSetChanged();

            String localPkgName = tempData.getDownloadPkgName();
            if (!downloadNeedAll.contains(localPkgName)) {
                downloadNeedAll.add(localPkgName);
            }

            setDownloadAllStatus();
        }
    }

    @Override
    public void onDownloadComplete(String url) {
        CheckUpdateOtaUpdateData tempData = getDataByFileName(url);
        if (tempData != null) {
            tempData.setStatus(5);
            adapter.notifyDataSetChanged();

            downloadNeedAll.remove(tempData.getDownloadPkgName());
            setDownloadAllStatus();
        }
    }

    public final CheckUpdateOtaUpdateData getDataByFileName(String filename) {
        // Returns the first entry whose package name equals the argument, ignoring case. A null or
        // empty name, or an empty dataList, gives null.
        if (filename != null && filename.length() > 0 && dataList.size() > 0) {
            for (CheckUpdateOtaUpdateData tempData : dataList) {
                if (filename.equalsIgnoreCase(tempData.getDownloadPkgName())) {
                    return tempData;
                }
            }
        }

        return null;
    }


    /**
     * Reads dataList directly, so a notifyDataSetChanged call redraws the rows from the entries'
     * current status and progress.
     */
    public class UpdateAdapter extends BaseAdapter {
        public final RequestOptions options;

        public UpdateAdapter() {
            // Converts 54dp to pixels for the screen density, for example 108px at density 2.0,
            // and uses it as the square size Glide loads icons at.
            int iconWight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54f, getContext().getResources().getDisplayMetrics());
            options = new RequestOptions().override(iconWight, iconWight);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the boxed position, not the data entry.
            return i;
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            UpdateDataHolder holder;
            // Inflates a row and stores its holder in the view tag only on first use; recycled
            // rows reuse that holder.
            if (null == convertView) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layer_item_ota_update, viewGroup, false);
                holder = new UpdateDataHolder();
                holder.tvName = convertView.findViewById(R.id.tv_name);
                holder.downloadView = convertView.findViewById(R.id.view_download);
                holder.tvSize = convertView.findViewById(R.id.tv_size);
                holder.ivIcon = convertView.findViewById(R.id.iv_icon);
                holder.tvTime = convertView.findViewById(R.id.tv_time);
                holder.expandableTextView = convertView.findViewById(R.id.expand_text_view);
                holder.tvChangelog = convertView.findViewById(R.id.expandable_text);
                holder.tvVersionName = convertView.findViewById(R.id.tv_versionName);
                convertView.setTag(holder);
            } else {
                holder = (UpdateDataHolder) convertView.getTag();
            }
            // Theme colors and arrow drawables are set again on every bind, so a redraw after a
            // theme change also restyles recycled rows.
            Theme theme = ThemeManager.get().getTheme(getContext());
            holder.tvName.setTextColor(theme.color(R.color.c_t12));
            holder.tvSize.setTextColor(theme.color(R.color.c_t13));
            holder.tvTime.setTextColor(theme.color(R.color.c_t13));
            holder.tvVersionName.setTextColor(theme.color(R.color.c_t13));
            holder.tvChangelog.setTextColor(theme.color(R.color.c_t13));
            holder.downloadView.onThemeChanged(theme);
            holder.refreshArrowDrawable(theme);

            CheckUpdateOtaUpdateData tempData = dataList.get(i);

            Glide.with(getContext())
                    .load(tempData.getIcon())
                    .apply(options)
                    .into(holder.ivIcon);

            holder.tvName.setText(tempData.getName());

            // status: 1 not downloaded, 2 waiting, 3 downloading, 4 paused, 5 completed
            if (tempData.getStatus() == 1) {
                holder.downloadView.setStatusText(getContext().getString(R.string.ota_status_download));
                holder.downloadView.setPbProgress(100);
            } else if (tempData.getStatus() == 3) {
                holder.downloadView.setStatusText(tempData.getShowProgress());
                holder.downloadView.setPbProgress((int) tempData.getProgress());
            } else if (tempData.getStatus() == 4) {
                holder.downloadView.setStatusText(getContext().getString(R.string.ota_status_continue));
                holder.downloadView.setPbProgress((int) tempData.getProgress());
            } else if (tempData.getStatus() == 2) {
                holder.downloadView.setStatusText(getContext().getString(R.string.ota_status_waiting));
                holder.downloadView.setPbProgress(0);
            } else if (tempData.getStatus() == 5) {
                holder.downloadView.setStatusText(getContext().getString(R.string.ota_status_completed));
                holder.downloadView.setPbProgress(0);
            }

            // In update-all-only mode, rows with status 1, 2 or 4 show the un-downloaded label
            // with an empty bar, and the click handler below ignores row taps.
            if (KeyConfig.get().supportOtaUpdateAllOnly()) {
                if (tempData.getStatus() == 1 || tempData.getStatus() == 4 || tempData.getStatus() == 2) {
                    holder.downloadView.setStatusText(getContext().getString(R.string.ota_status_un_download));
                    holder.downloadView.setPbProgress(0);
                }
            }

            // A new listener is attached on each bind, capturing this position's entry, and it
            // reads the entry's status when the row is tapped. Taps on status 2 or 5 do nothing.
            holder.downloadView.setOnClickListener(new OnSingleClickListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onSingleClick(View v) {
                    L.d(TAG, "downloadView onClick status: " + tempData.getStatus());
                    if (KeyConfig.get().supportOtaUpdateAllOnly()) {
                        L.e(TAG(), "supportOtaUpdateAllOnly");
                        return;
                    }

                    if (tempData.getStatus() == 1) {
                        OtaDownloadManager.get().download(tempData);
                    } else if (tempData.getStatus() == 3) {
                        // A successful stop only logs, and the row changes when onDownloadPause
                        // arrives. If the task had already stopped, the row is marked paused here
                        // and its name put back in downloadNeedAll, the same as in
                        // onDownloadPause.
                        OtaDownloadManager.get().pause(tempData, new OnStopFileDownloadTaskListener() {
                            @Override
                            public void onStopFileDownloadTaskSucceed(String url) {
                                L.d(TAG, "onStopFileDownloadTaskSucceed() tempData: " + tempData + " url: " + url);
                            }

                            @Override
                            public void onStopFileDownloadTaskFailed(String url, StopDownloadFileTaskFailReason failReason) {
                                L.d(TAG, "onStopFileDownloadTaskFailed() tempData: " + tempData + " failReason: " + failReason);
                                if (StopDownloadFileTaskFailReason.TYPE_TASK_HAS_BEEN_STOPPED.equalsIgnoreCase(failReason.getType())) {
                                    tempData.setStatus(4);
                                    UpdateAdapter.this.notifyDataSetChanged();
                                    if (!downloadNeedAll.contains(tempData.getDownloadPkgName())) {
                                        downloadNeedAll.add(tempData.getDownloadPkgName());
                                    }
                                    setDownloadAllStatus();
                                }
                            }
                        });
                    } else if (tempData.getStatus() == 4) {
                        OtaDownloadManager.get().continueDownload(tempData);
                    }
                }
            });

            holder.tvSize.setText(OtaUtil.formatFileSize(tempData.getPkgSize()));

            try {
                // If parsing fails, the exception is printed and the time view is cleared.
                Date date = timeFormat.parse(tempData.getUpdatedAt());
                holder.tvTime.setText(formatShow.format(date));
            } catch (Exception e) {
                e.printStackTrace();
                holder.tvTime.setText("");
            }
            holder.tvVersionName.setText(getContext().getString(R.string.ota_status_version_prefix) + tempData.getVersionCodeDesc());

            // Passing the shared array and the position lets each row keep its own expanded state
            // when views are recycled. The listener stores the negation of isExpanded under this
            // position and keeps both views clickable.
            holder.expandableTextView.setText(getContext().getString(R.string.ota_status_changelog_prefix) + tempData.getDetail(), array, i);
            UpdateDataHolder finalHolder = holder;
            holder.expandableTextView.setOnExpandStateChangeListener((textView, isExpanded) -> {
                array.put(i, !isExpanded);
                textView.setClickable(true);
                finalHolder.expandableTextView.setClickable(true);
            });
            return convertView;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
    }

    /**
     * View holder for one row; only the adapter creates it, through the private constructor.
     */
    public static class UpdateDataHolder {
        public TextView tvName;
        public LayerOtaDownloadView downloadView;
        public TextView tvSize;
        public ImageView ivIcon;
        public TextView tvTime;
        public ExpandableTextView expandableTextView;
        public TextView tvChangelog;
        public TextView tvVersionName;

        private UpdateDataHolder() {
        }

        /**
         * Uses reflection to replace the library's private expand and collapse drawable fields
         * with themed drawables. If a field is missing or can't be set, the exception is logged
         * and the arrows are left unchanged.
         */
        public void refreshArrowDrawable(@NonNull Theme theme) {
            try {
                Context context = expandableTextView.getContext();
                Field field = ExpandableTextView.class.getDeclaredField("mExpandDrawable");
                field.setAccessible(true);
                field.set(expandableTextView, theme.drawable(context, R.drawable.theme_ivi_personal_update_open));
                Field field1 = ExpandableTextView.class.getDeclaredField("mCollapseDrawable");
                field1.setAccessible(true);
                field1.set(expandableTextView, theme.drawable(context, R.drawable.theme_ivi_personal_update_packup));
            } catch (Exception e) {
                L.e(TAG, e);
                e.printStackTrace();
            }
        }
    }

    @NonNull
    public final SparseBooleanArray array = new SparseBooleanArray();

}
