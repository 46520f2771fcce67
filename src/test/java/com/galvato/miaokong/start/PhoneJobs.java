package com.galvato.miaokong.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galvato.miaokong.Start;

import net.fennora.sytaren.EcActivity;
import net.fennora.sytaren.PermissionRequestActivity;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.phone.PhoneCallLogFragment;
import net.fennora.sytaren.phone.PhoneDialFragment;
import net.fennora.sytaren.phone.helper.CustomContactsHelper;
import net.fennora.sytaren.phone.layer.MirrorPhoneNewLayer;
import net.fennora.sytaren.phone.model.CallLogUnit;
import net.fennora.sytaren.phone.model.CustomContact;
import net.fennora.sytaren.phone.model.LetterCustomContact;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_SWITCH_TO_APP_PAGE;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_OPEN_BLUETOOTH_PHONE;
import net.fennora.sytaren.utils.PermissionRequestManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.carlink.HeadUnit;

/**
 * phone: the car's phone page (page commands 105-107 from the stand-in head unit) over the contacts and
 * calls the run puts into the phone's providers; the T9 dial pad; the call log; the phone-side pages.
 */
public final class PhoneJobs {

    private PhoneJobs() {
    }

    /** The phone's contacts or call log provider: rows put in by insert, served to queries, changes told. */
    public static class Provider extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] args, String sort) {
            Set<String> all = new LinkedHashSet<>();
            List<ContentValues> sorted = new ArrayList<>(rows);
            for (ContentValues row : sorted) {
                all.addAll(row.keySet());
            }
            String[] columns = projection != null ? projection : all.toArray(new String[0]);
            if (sort != null && sort.endsWith(" DESC")) {
                String key = sort.substring(0, sort.length() - 5);
                sorted.sort(Comparator.comparing((ContentValues row) -> row.getAsLong(key)).reversed());
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            for (ContentValues row : sorted) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(@NonNull Uri uri, ContentValues values) {
            rows.add(values);
            getContext().getContentResolver().notifyChange(uri, null);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override public String getType(@NonNull Uri uri) { return null; }
        @Override public int delete(@NonNull Uri uri, String s, String[] a) { return 0; }
        @Override public int update(@NonNull Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * For a job's test: the phone home as the start opens it (the host's preInit, a fresh SDK, EcActivity),
     * in a fresh process: no permission ask of an earlier test pending.
     */
    public static EcActivity openHome(Application app) {
        PermissionRequestManager.getManager().onDestroy();
        EcManager.getManager().preInit(app, "FENNORA_APP_KEY_PLACEHOLDER");
        Start.freshStart(app);
        return Robolectric.buildActivity(EcActivity.class).setup().get();
    }

    /** The phone's providers with three contacts (one without a number) and two calls. */
    public static void putContactsAndCalls(Application app) {
        Robolectric.setupContentProvider(Provider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(Provider.class, CallLog.AUTHORITY);
        contact(app, "李四", "139 0000 0726");
        contact(app, "Anna Lee", "5550100");
        contact(app, "No Number", "");
        call(app, "Anna Lee", "5550100", 2000L, CallLog.Calls.OUTGOING_TYPE);
        call(app, "Anna Lee", "5550100", 3000L, CallLog.Calls.OUTGOING_TYPE);
    }

    static void contact(Application app, String name, String number) {
        ContentValues row = new ContentValues();
        row.put(Phone.DISPLAY_NAME, name);
        row.put(Phone.NUMBER, number);
        row.put(Phone.STARRED, "0");
        row.putNull(Phone.PHOTO_URI);
        row.put(Phone.TYPE, Phone.TYPE_MOBILE);
        app.getContentResolver().insert(Phone.CONTENT_URI, row);
    }

    static void call(Application app, String name, String number, long date, int type) {
        ContentValues row = new ContentValues();
        row.put(CallLog.Calls.CACHED_NAME, name);
        row.put(CallLog.Calls.NUMBER, number);
        row.put(CallLog.Calls.DATE, date);
        row.put(CallLog.Calls.TYPE, type);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
    }

    static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        return done.getAsBoolean();
    }

    /** The car asks for a page; waits until the car's top layer is the phone page; fails if it does not come. */
    static MirrorPhoneNewLayer carPage(HeadUnit car, int page) throws Exception {
        car.sendJson(ECP_C2P_SWITCH_TO_APP_PAGE.CMD, "{\"appId\":0,\"pageId\":" + page + "}");
        await(() -> LayerManager.get().getTop() instanceof MirrorPhoneNewLayer);
        Layer top = LayerManager.get().getTop();
        if (!(top instanceof MirrorPhoneNewLayer)) {
            throw new IllegalStateException("the car's page " + page + " shows " + top);
        }
        return (MirrorPhoneNewLayer) top;
    }

    static String rows(List<LetterCustomContact> list) {
        List<String> rows = new ArrayList<>();
        for (LetterCustomContact row : list) {
            rows.add(row.getCustomContact() == null ? "[" + row.getLetter() + "]" : row.getCustomContact().getName());
        }
        return String.join(" ", rows);
    }

    static String started(Activity home) {
        Intent call = shadowOf(home.getApplication()).getNextStartedActivity();
        return call == null ? "nothing" : call.getAction() + " " + call.getDataString();
    }

    /**
     * Contacts permission missing: the car's page 105 has the phone ask for it (PermissionRequestActivity);
     * the user allows it there and the contacts load. Returns what was asked and what then shows.
     */
    public static String permissionAsked(Activity home, HeadUnit car) throws Exception {
        Application app = home.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        shadowOf(app).clearNextStartedActivities();
        MirrorPhoneNewLayer layer = carPage(car, 105);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent asks = shadowOf(app).getNextStartedActivity();
        if (asks == null || asks.getComponent() == null) {
            return "nothing asked; contacts " + layer.contactsView.contactList.size();
        }
        PermissionRequestActivity ask = Robolectric.buildActivity(PermissionRequestActivity.class, asks).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        String asked = "the phone opens " + asks.getComponent().getShortClassName() + " asking "
                + (request == null ? "nothing" : String.join(",", request.requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        if (request != null) {
            ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        await(() -> !layer.contactsView.contactList.isEmpty());
        return asked + "; allowed: " + (ask.isFinishing() ? "it closes, " : "") + "the contacts tab lists "
                + layer.contactsView.contactList.size() + " rows";
    }

    /**
     * The car's page 105: the contacts tab lists the phone's contacts sorted under their letters, a
     * letter finds its first contact, words said on the car's voice page switch the tabs; the car is told to
     * open its phone.
     */
    public static String contactsTab(Activity home, HeadUnit car) throws Exception {
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MirrorPhoneNewLayer layer = carPage(car, 105);
        await(() -> !layer.contactsView.contactList.isEmpty());
        String told = car.await(ECP_P2C_OPEN_BLUETOOTH_PHONE.CMD, 3000) != null ? "car told to open its phone" : "car not told";
        String shown = "tab " + layer.viewPager.getCurrentItem() + ": " + rows(layer.contactsView.contactList)
                + "; letter L at row " + layer.contactsView.findLetterPosition("L");
        SpeechJobs.saySession(car, "拨号键盘");
        shown += "; \"拨号键盘\" -> tab " + layer.viewPager.getCurrentItem();
        SpeechJobs.saySession(car, "通话记录");
        return shown + "; \"通话记录\" -> tab " + layer.viewPager.getCurrentItem() + "; " + told;
    }

    /** The car's page 106: the T9 pad's digits filter the contacts; its call key places the call. */
    public static String t9Dial(Activity home, HeadUnit car) throws Exception {
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MirrorPhoneNewLayer layer = carPage(car, 106);
        ViewGroup pad = layer.dialView.findViewById(net.fennora.sytaren.phone.R.id.layer_rl_dail_layout);
        for (String digit : "5550100".split("")) {
            for (int i = 0; i < pad.getChildCount(); i++) {
                if (digit.contentEquals(((TextView) pad.getChildAt(i)).getText())) {
                    pad.getChildAt(i).performClick();
                }
            }
        }
        List<String> found = new ArrayList<>();
        for (CustomContact c : layer.dialView.searchResults) {
            found.add(c.getName());
        }
        String typed = "tab " + layer.viewPager.getCurrentItem() + ", typed " + layer.dialView.inputEdit.getText() + " finds " + found;
        shadowOf(home.getApplication()).clearNextStartedActivities();
        ((View) pad.getChildAt(pad.getChildCount() - 1)).performClick();
        return typed + "; call key: " + started(home);
    }

    /**
     * The car's page 107: the call log tab lists the calls, repeats folded; a row calls back. Then the
     * phone-side call log page follows a new call through its observer (nothing in the program opens
     * that page: the run adds it to the phone home).
     */
    public static String callLog(Activity home, HeadUnit car) throws Exception {
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        MirrorPhoneNewLayer layer = carPage(car, 107);
        await(() -> !layer.callLogView.callLogs.isEmpty());
        List<String> calls = new ArrayList<>();
        for (CallLogUnit unit : layer.callLogView.callLogs) {
            calls.add(unit.getNumber() + " x" + unit.getCount());
        }
        shadowOf(home.getApplication()).clearNextStartedActivities();
        layer.callLogView.listView.performItemClick(null, 0, 0);
        String car107 = "tab " + layer.viewPager.getCurrentItem() + ": " + calls + ", row 0 calls: " + started(home);

        PhoneCallLogFragment page = new PhoneCallLogFragment();
        ((BaseActivity) home).addFragment(page, null);
        await(() -> page.callLogUnits != null && page.callLogUnits.size() == 1);
        int before = page.callLogUnits == null ? 0 : page.callLogUnits.size();
        call(home.getApplication(), null, "13900000726", 4000L, CallLog.Calls.MISSED_TYPE);
        await(() -> page.callLogUnits.size() == 2);
        String phone = "phone page: " + before + " entry, after a new call " + page.callLogUnits.size() + " (newest "
                + page.callLogUnits.get(0).getNumber() + ")";
        ((BaseActivity) home).popTopFragment();
        ShadowLooper.idleMainLooper();
        return car107 + "; " + phone;
    }

    /**
     * The phone-side dial page (nothing in the program opens it: the run adds it to the phone home):
     * without the contacts permission its permission panel shows; with it, digits filter and dial.
     */
    public static String phoneDialPage(Activity home) throws Exception {
        BaseActivity activity = (BaseActivity) home;
        shadowOf(home.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        PhoneDialFragment denied = new PhoneDialFragment();
        activity.addFragment(denied, null);
        ShadowLooper.idleMainLooper();
        String panel = "without permission the panel " + (denied.permissionView.getVisibility() == View.VISIBLE ? "shows" : "hides");
        activity.popTopFragment();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // a car contacts page an earlier job left (never laid out) would still hear the contacts loads
        CustomContactsHelper.getInstance().setListener(null);
        PhoneDialFragment page = new PhoneDialFragment();
        activity.addFragment(page, null);
        await(() -> page.contacts != null && page.contacts.size() == 2);
        for (int key : new int[]{4, 4, 4}) {
            page.getView().findViewById(PhoneDialFragment.dialButtonIds[key]).performClick();
        }
        await(() -> page.contacts.size() == 1);
        String typed = "typed " + page.inputEditText.getText() + " finds " + page.contacts.get(0).getName();
        shadowOf(home.getApplication()).clearNextStartedActivities();
        page.dialView.performClick();
        String dialled = started(home);
        activity.popTopFragment();
        ShadowLooper.idleMainLooper();
        return panel + "; " + typed + "; dial: " + dialled;
    }

    public static void run(Activity home) throws Exception {
        putContactsAndCalls(home.getApplication());
        // the car names the TXZ engine, for which this build's voice helper registers the voice processors
        SpeechJobs.listen();
        HeadUnit car = SpeechJobs.linkCar(home, ECP_C2P_CLIENT_INFO.ECP_SUPPORT_FUNCTION_VR_TEXT, ECP_C2P_CLIENT_INFO.ECP_SPEECH_ENGINE_TXZ);
        try {
            System.out.println("[phone] voice helper: " + SpeechJobs.voiceHelper(home));
            System.out.println("[phone] car screen: " + (ProjectionJobs.carScreen(home) != null ? "shown" : "not shown"));
            System.out.println("[phone] permission: " + permissionAsked(home, car));
            System.out.println("[phone] contacts: " + contactsTab(home, car));
            System.out.println("[phone] T9 dial: " + t9Dial(home, car));
            System.out.println("[phone] call log: " + callLog(home, car));
            System.out.println("[phone] phone-side dial page: " + phoneDialPage(home));
        } finally {
            ProjectionJobs.carLeaves();
            SpeechJobs.stopListening();
            car.close();
        }
    }
}
