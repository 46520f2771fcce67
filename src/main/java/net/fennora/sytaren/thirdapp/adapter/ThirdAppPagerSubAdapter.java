/*
 * Fills one page of the app grid, binding each PageAppInfo to an icon, a name and a checkbox. Type
 * 3 entries act as orientation toggles and other types as add/remove selections; the checkbox
 * shows a pending click value when one exists, and otherwise the stored state. Taps on the click
 * area or on the name flip the checkbox and write the choice back into the PageAppInfo so later
 * binds show it. For type 1, the tap is also reported through the callback, which supplies the add
 * limit.
 */
package net.fennora.sytaren.thirdapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.thirdapp.R;
import net.fennora.sytaren.thirdapp.ui.mirror.IManagerAppUI;
import net.fennora.sytaren.utils.AppIconCacheContainer;

public class ThirdAppPagerSubAdapter extends BaseAdapter {
    private final List<IManagerAppUI.PageAppInfo> appInfos;
    private final ThirdAppPagerAdapter.ViewCallback callback;

    public ThirdAppPagerSubAdapter(List<IManagerAppUI.PageAppInfo> appInfos, ThirdAppPagerAdapter.ViewCallback callback) {
        this.appInfos = appInfos;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return appInfos == null ? 0 : appInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return appInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Context context = parent.getContext();
        // Views are inflated once per recycled row and their lookups kept in the tag; a reused row
        // may still show old content when its entry has no app.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_manager_app_item, parent, false);
            holder.iconView = convertView.findViewById(R.id.iv_app_icon);
            holder.checkBox = convertView.findViewById(R.id.cb_selected);
            holder.clickView = convertView.findViewById(R.id.v_click);
            holder.nameText = convertView.findViewById(R.id.tv_app_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        IManagerAppUI.PageAppInfo pageInfo = appInfos.get(position);
        if (pageInfo.app != null) {
            if (pageInfo.type == 3) {
                //横竖屏切换的图标是bg
                holder.checkBox.setBackgroundResource(R.drawable.theme_ivi_third_ic_orientation);
                // A pending click value of 2 forces the box checked and 1 forces it unchecked.
                // Otherwise the box shows the app's stored orientation, where 2 means landscape.
                if (pageInfo.clickLandSpace == 2) {
                    holder.checkBox.setChecked(true);
                } else if (pageInfo.clickLandSpace == 1) {
                    holder.checkBox.setChecked(false);
                } else {
                    holder.checkBox.setChecked(pageInfo.app.getIs_landscape_srceen() == 2);
                }
            } else {
                holder.checkBox.setBackgroundResource(R.drawable.theme_ivi_third_ic_select);
                // A user click overrides the initial state; null falls back to initAdded.
                if (pageInfo.clickAdded == null) {
                    holder.checkBox.setChecked(pageInfo.initAdded);
                } else {
                    holder.checkBox.setChecked(pageInfo.clickAdded);
                }
            }
            String packageName = pageInfo.app.getPackage_name();
            // The icon is fetched on a worker thread and set through the listener once it has
            // loaded.
            CBThreadPoolExecutor.runOnSubThread(() -> {
                AppIconCacheContainer.getInstance().getLocalAppIconWithBitmap(context,
                        packageName,
                        bitmap -> holder.iconView.setImageBitmap(bitmap),
                        false,
                        null);
            });
            holder.nameText.setText(pageInfo.app.getName());
            holder.nameText.setTextColor(context.getResources().getColor(R.color.c_t1));
        }
        ViewHolder finalHolder = holder;
        //按钮点击 和 文字点击
        OnSingleClickListener singleClickListener = new OnSingleClickListener(0) {
            @Override
            public void onSingleClick(View v) {
                boolean isSelected = finalHolder.checkBox.isChecked();
                boolean isChecked = !isSelected;
                //点击添加 如果达到上限，Toast提示
                if (!isSelected && callback.reachTotalCount()) {
                    MToast.show(R.string.app_max_add_hint);
                    return;
                }
                if (pageInfo.app != null) {
                    // Type 1 reports the new state to the callback before recording it; types
                    // other than 1 and 3 change nothing on click.
                    if (pageInfo.type == 1) {
                        callback.onItemClick(isChecked);
                        pageInfo.clickAdded = isChecked;
                        finalHolder.checkBox.setChecked(isChecked);
                    } else if (pageInfo.type == 3) {
                        finalHolder.checkBox.setChecked(isChecked);
                        // isClicked marks that the orientation was touched at least once, and
                        // clickLandSpace stores the new state: turning the box on stores 2 and
                        // turning it off stores 1, matching how getView reads it.
                        if (pageInfo.isClicked == 0) {
                            pageInfo.isClicked = 1;
                        }
                        pageInfo.clickLandSpace = isSelected ? 1 : 2;
                    }
                }
            }
        };
        holder.clickView.setOnClickListener(singleClickListener);
        holder.nameText.setOnClickListener(singleClickListener);
        return convertView;
    }

    /**
     * Keeps the row's view lookups in the view tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        ImageView iconView;
        CheckBox checkBox;
        View clickView;
        TextView nameText;
    }

}
