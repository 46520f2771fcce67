package net.fennora.sytaren.phone;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;

import androidx.annotation.Nullable;

import net.fennora.sytaren.phone.helper.CustomContactsHelper;
import net.fennora.sytaren.utils.L;

/**
 * Watches the system contacts while it runs and reloads the phone's contact list when they change.
 */
public class ContactIntentService extends Service {
    public static final String TAG = "ContactIntentService";

    public final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            L.d(TAG, "contacts changed");
            CustomContactsHelper.getInstance().loadContactsByForce(true);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer);
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
