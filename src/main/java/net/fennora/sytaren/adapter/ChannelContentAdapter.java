/*
 * Pages a ViewPager through a fixed list of prebuilt PChannelTabView views: each page object is
 * the view itself, added to the container on instantiate and removed on destroy, so
 * isViewFromObject is a plain identity check.
 */
package net.fennora.sytaren.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import net.fennora.sytaren.view.PChannelTabView;

public class ChannelContentAdapter extends PagerAdapter {

    public List<PChannelTabView> tabs;

    public ChannelContentAdapter(List<PChannelTabView> tabs) {
        this.tabs = tabs;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (object != null) {
            container.removeView((View) object);
        }
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View tab = tabs.get(position);
        if (tab != null) {
            // The same view instance is reused, and addView fails for a view that already has a
            // parent, so destroyItem must have removed it first.
            container.addView(tab);
            return tab;
        } else {
            return super.instantiateItem(container, position);
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
