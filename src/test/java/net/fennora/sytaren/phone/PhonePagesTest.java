package net.fennora.sytaren.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.phone.layer.CarPhoneScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The phone-side phone pages: call log (refreshed when the system log changes) and the T9 dial pad. */
@RunWith(RobolectricTestRunner.class)
public class PhonePagesTest {

    /** The phone's call log, newest first. */
    public static class Calls extends ContentProvider {
        static final List<Object[]> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            for (Object[] row : rows) {
                c.addRow(row);
            }
            return c;
        }

        @Override public String getType(@NonNull Uri uri) { return null; }
        @Override public Uri insert(@NonNull Uri uri, ContentValues values) { return null; }
        @Override public int delete(@NonNull Uri uri, String s, String[] a) { return 0; }
        @Override public int update(@NonNull Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void callLogPageListsCallsAndFollowsTheSystemLog() throws Exception {
        Calls.rows.clear();
        Calls.rows.add(new Object[]{"Anna Lee", "5550100", 2000L, CallLog.Calls.OUTGOING_TYPE});
        Robolectric.setupContentProvider(Calls.class, CallLog.AUTHORITY);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        PhoneCallLogFragment page = new PhoneCallLogFragment();
        activity.addFragment(page, null);
        await(() -> page.callLogUnits != null && page.callLogUnits.size() == 1);
        assertEquals(View.GONE, page.permissionView.getVisibility());

        // A new call in the system log reaches the page through its observer.
        Calls.rows.add(0, new Object[]{null, "13900000726", 3000L, CallLog.Calls.MISSED_TYPE});
        activity.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        await(() -> page.callLogUnits.size() == 2);
        assertEquals("13900000726", page.callLogUnits.get(0).getNumber());
    }

    @Test
    public void dialPadFiltersContactsAndDials() throws Exception {
        Robolectric.setupContentProvider(CarPhoneScreenTest.Contacts.class, ContactsContract.AUTHORITY);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

        // Without the contacts permission the page shows the permission panel.
        PhoneDialFragment denied = new PhoneDialFragment();
        activity.addFragment(denied, null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, denied.permissionView.getVisibility());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        PhoneDialFragment page = new PhoneDialFragment();
        activity.addFragment(page, null);
        await(() -> page.contacts != null && page.contacts.size() == 2);
        for (int key : new int[]{4, 4, 4}) {
            page.getView().findViewById(PhoneDialFragment.dialButtonIds[key]).performClick();
        }
        assertEquals("555", page.inputEditText.getText().toString());
        await(() -> page.contacts.size() == 1);
        assertEquals("Anna Lee", page.contacts.get(0).getName());

        page.dialView.performClick();
        Intent call = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("tel:555", call.getDataString());
    }
}
