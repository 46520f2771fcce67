package net.fennora.sytaren.phone;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galvato.miaokong.Start;
import com.galvato.miaokong.start.PhoneJobs;

import net.fennora.sytaren.EcActivity;
import net.fennora.sytaren.phone.helper.CustomContactsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone-side dial page on the phone home: the permission panel without contacts, then T9 and dialling. */
@RunWith(RobolectricTestRunner.class)
public class PhonePagesTest {

    @Test
    public void dialPageShowsThePermissionPanelThenFiltersAndDials() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a contacts view an earlier test left (never laid out) would still listen for the contacts loaded
        CustomContactsHelper.instance = null;
        EcActivity home = PhoneJobs.openHome(app);
        PhoneJobs.putContactsAndCalls(app);
        try {
            assertEquals("without permission the panel shows; typed 555 finds Anna Lee; dial: android.intent.action.DIAL tel:555",
                    PhoneJobs.phoneDialPage(home));
        } finally {
            Start.stopSdk();
        }
    }
}
