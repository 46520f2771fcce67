package net.fennora.sytaren.phone.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.phone.model.LetterCustomContact;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The car's phone page (pages 105, 107): contacts and call log tabs from the phone's providers; voice words switch tabs. */
@RunWith(RobolectricTestRunner.class)
public class CarPhoneScreenTest {

    /** The phone's contacts, as the contacts provider serves them. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.STARRED, Phone.PHOTO_URI, Phone.TYPE});
            c.addRow(new Object[]{"李四", "139 0000 0726", "0", null, 2});
            c.addRow(new Object[]{"Anna Lee", "5550100", "1", null, 2});
            c.addRow(new Object[]{"No Number", "", "0", null, 2});
            return c;
        }

        @Override public String getType(@NonNull Uri uri) { return null; }
        @Override public Uri insert(@NonNull Uri uri, ContentValues values) { return null; }
        @Override public int delete(@NonNull Uri uri, String s, String[] a) { return 0; }
        @Override public int update(@NonNull Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The phone's call log, newest first, as the call log provider serves it. */
    public static class Calls extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"Anna Lee", "5550100", 3000L, CallLog.Calls.OUTGOING_TYPE});
            c.addRow(new Object[]{"Anna Lee", "5550100", 2000L, CallLog.Calls.OUTGOING_TYPE});
            c.addRow(new Object[]{null, "13900000726", 1000L, CallLog.Calls.MISSED_TYPE});
            return c;
        }

        @Override public String getType(@NonNull Uri uri) { return null; }
        @Override public Uri insert(@NonNull Uri uri, ContentValues values) { return null; }
        @Override public int delete(@NonNull Uri uri, String s, String[] a) { return 0; }
        @Override public int update(@NonNull Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static MirrorPhoneNewLayer open(Activity activity, int page) {
        MirrorPhoneNewLayer layer = new MirrorPhoneNewLayer();
        Bundle args = new Bundle();
        args.putInt(MirrorPhoneNewLayer.KEY_PAGE_TYPE, page);
        carStack(activity).add(layer, args);
        return layer;
    }

    @Test
    public void callLogTabShowsTheCallsWithRepeatsFoldedAndCallsBack() throws InterruptedException {
        Robolectric.setupContentProvider(Calls.class, CallLog.AUTHORITY);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MirrorPhoneNewLayer denied = open(activity, 107);
        ShadowLooper.idleMainLooper();
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals("without the call log permission the tab says so", View.VISIBLE, denied.callLogView.emptyText.getVisibility());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        MirrorPhoneNewLayer layer = open(activity, 107);
        for (int i = 0; i < 100 && layer.callLogView.callLogs.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(0, layer.viewPager.getCurrentItem());
        assertEquals(2, layer.callLogView.callLogs.size());
        assertEquals("5550100", layer.callLogView.callLogs.get(0).getNumber());
        assertEquals(2, layer.callLogView.callLogs.get(0).getCount());
        assertEquals("13900000726", layer.callLogView.callLogs.get(1).getNumber());

        // a row calls back; without the call permission the phone's dialer opens with the number
        layer.callLogView.listView.performItemClick(null, 0, 0);
        Intent call = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:5550100", call.getDataString());
    }

    private static LayerManagerImpl carStack(Activity activity) {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        return SettingsTestSupport.layerStack(activity, container);
    }

    @Test
    public void contactsTabListsThePhonesContactsSortedAndVoiceSwitchesTabs() throws InterruptedException {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        MirrorPhoneNewLayer layer = open(activity, 105);
        for (int i = 0; i < 100 && layer.contactsView.contactList.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(1, layer.viewPager.getCurrentItem());
        List<String> rows = new ArrayList<>();
        for (LetterCustomContact row : layer.contactsView.contactList) {
            rows.add(row.getCustomContact() == null ? "[" + row.getLetter() + "]" : row.getCustomContact().getName());
        }
        assertEquals("sorted by letter; a contact with no number is left out", List.of("[A]", "Anna Lee", "[L]", "李四"), rows);

        // voice words switch the tabs; a word that is not the page's is left to others
        assertTrue(layer.mvwSuccess("拨号键盘", null));
        ShadowLooper.idleMainLooper();
        assertEquals(2, layer.viewPager.getCurrentItem());
        assertTrue(layer.mvwSuccess("通话记录", null));
        ShadowLooper.idleMainLooper();
        assertEquals(0, layer.viewPager.getCurrentItem());
        assertFalse(layer.mvwSuccess("播放音乐", null));
    }
}
