package net.fennora.sytaren.phone;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galvato.miaokong.Start;
import com.galvato.miaokong.start.PhoneJobs;

import net.fennora.sytaren.EcActivity;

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
