package net.fennora.sytaren.im.h5;

import static org.junit.Assert.assertEquals;

import com.galvato.miaokong.Start;
import com.galvato.miaokong.start.PhoneJobs;
import com.galvato.miaokong.start.TalkieJobs;

import net.fennora.sytaren.EcActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The H5 bridge as a page's script calls it: getData, setData, getLocation, toast, close. */
@RunWith(RobolectricTestRunner.class)
public class PhoneObjectTest {

    @Test
    public void pageScriptReadsAndStoresDataToastsAndCloses() throws Exception {
        EcActivity home = PhoneJobs.openHome(RuntimeEnvironment.getApplication());
        try {
            assertEquals("biz android, stored Weekend, missing default, location 北京市, toast \"hello rider\", close: page closed",
                    TalkieJobs.h5(home));
        } finally {
            Start.stopSdk();
        }
    }
}
