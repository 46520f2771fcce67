package net.fennora.sytaren.phone.layer;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galvato.miaokong.start.PhoneJobs;

import net.fennora.sytaren.EcActivity;
import net.fennora.sytaren.speech.presenter.SpeechTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.carlink.HeadUnit;

/**
 * The car's phone page (pages 105-107 from the stand-in head unit) over the contacts and calls put in
 * the phone's providers: the permission ask, the contacts tab with voice words, the T9 pad, the call log.
 */
@RunWith(RobolectricTestRunner.class)
public class CarPhoneScreenTest {

    private EcActivity home;
    private HeadUnit car;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        home = PhoneJobs.openHome(app);
        PhoneJobs.putContactsAndCalls(app);
        car = SpeechTestSupport.carWithVoice(home);
    }

    @After
    public void tearDown() throws Exception {
        SpeechTestSupport.carLeaves(car);
    }

    /** The four car-page jobs in the order a run drives them, on one start of the program (as Start does). */
    @Test
    public void permissionContactsT9AndCallLogFromTheCarsPageCommands() throws Exception {
        assertEquals("the phone opens net.fennora.sytaren.PermissionRequestActivity asking android.permission.READ_CONTACTS; "
                + "allowed: it closes, the contacts tab lists 4 rows", PhoneJobs.permissionAsked(home, car));
        assertEquals("tab 1: [A] Anna Lee [L] 李四; letter L at row 2; \"拨号键盘\" -> tab 2; \"通话记录\" -> tab 0; "
                + "car told to open its phone", PhoneJobs.contactsTab(home, car));
        assertEquals("tab 2, typed 5550100 finds [Anna Lee]; call key: android.intent.action.DIAL tel:5550100",
                PhoneJobs.t9Dial(home, car));
        assertEquals("tab 0: [5550100 x2], row 0 calls: android.intent.action.DIAL tel:5550100; "
                + "phone page: 1 entry, after a new call 2 (newest 13900000726)", PhoneJobs.callLog(home, car));
    }
}
