package net.fennora.sytaren.phone.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerHost;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.common.base.mirror.Owner;
import net.fennora.sytaren.phone.model.LetterCustomContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The car's phone page (page 105): its contacts tab lists the phone's contacts; it takes its voice words. */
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

    private static LayerManagerImpl carStack(Activity activity) {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        LayerManagerImpl[] impl = new LayerManagerImpl[1];
        Owner owner = new Owner() {
        };
        impl[0] = new LayerManagerImpl(new LayerHost() {
            @NonNull public LayerManagerImpl getLayerManager() { return impl[0]; }
            @NonNull public ViewGroup getContainer(int id) { return container; }
            @NonNull public Context getContext() { return activity; }
            @NonNull public Owner getOwner() { return owner; }
            public void visible() { }
            public void gone() { }
            public void onResume(@Nullable Layer popped) { }
            public void onPause(@NonNull Layer top) { }
            public void onBackPressed() { }
            public void onLayerAdd(@NonNull Layer top) { }
            public void onLayerPop(@NonNull Layer popped) { }
        });
        return impl[0];
    }

    @Test
    public void contactsTabListsThePhonesContactsSorted() throws InterruptedException {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        MirrorPhoneNewLayer layer = new MirrorPhoneNewLayer();
        Bundle args = new Bundle();
        args.putInt(MirrorPhoneNewLayer.KEY_PAGE_TYPE, 105);
        carStack(activity).add(layer, args);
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

        // voice words the page takes, and one it leaves to others
        assertTrue(layer.mvwSuccess("拨号键盘", null));
        assertTrue(layer.mvwSuccess("通话记录", null));
        assertFalse(layer.mvwSuccess("播放音乐", null));
    }
}
