package net.fennora.sytaren.system.view.fragment.imp;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.SettingsTestSupport;
import net.fennora.sytaren.system.fragment.personal.PersonalCenterFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Offline maps: the personal center's entry opens the city list of the map SDK's offline maps. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapFragmentTest {

    /** The personal center's offline-map entry; what the page shows. */
    public static String offlineMaps(BaseActivity activity) throws Exception {
        BaseFragment page = PersonalCenterFragmentTest.openFromCenter(activity, activity.getString(R.string.off_map));
        ExpandableListView cities = page.getView().findViewById(R.id.elv_city_list);
        RadioButton tab = page.getView().findViewById(R.id.rb_city_list);
        return page.getClass().getSimpleName() + " on the \"" + tab.getText() + "\" tab; provinces listed: "
                + (cities.getExpandableListAdapter() == null ? 0 : cities.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void offlineMapEntryOpensTheCityList() throws Exception {
        ActivityStackManager.getInstance().onCreate(RuntimeEnvironment.getApplication());
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        String seen = offlineMaps(activity);
        assertTrue(seen, seen.startsWith("OfflineMapFragment on the \"Cities\" tab; provinces listed: 34"));
    }

    /** A letter typed in the search: each city whose pinyin starts with it is listed once. */
    @Test
    public void searchListsEachMatchingCityOnce() throws Exception {
        ActivityStackManager.getInstance().onCreate(RuntimeEnvironment.getApplication());
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        BaseFragment page = PersonalCenterFragmentTest.openFromCenter(activity, activity.getString(R.string.off_map));
        ((EditText) page.getView().findViewById(R.id.et_search)).setText("b");
        ListView found = page.getView().findViewById(R.id.lv_other);
        SettingsTestSupport.await(() -> found.getAdapter() != null);
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < found.getCount(); i++) {
            rows.add(found.getItemAtPosition(i));
        }
        assertTrue(rows.toString(), rows.size() > 1 && new HashSet<>(rows).size() == rows.size());
    }
}
