package net.fennora.sytaren.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.galvato.miaokong.start.ProjectionJobs;

import net.fennora.sytaren.common.base.IBaseActivityImpl;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.sdk_communication.PXCService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.carlink.HeadUnit;

/** Opening music from the car: its page commands show each music container, with the play bar, on the car's screen. */
@RunWith(RobolectricTestRunner.class)
public class MusicContainersTest {
    PXCService pxc;
    HeadUnit car;

    @Before
    public void setUp() throws Exception {
        MusicTestSupport.reset();
        Context app = RuntimeEnvironment.getApplication();
        // the car link with the program's callback, and the phone home's projection listener (EcManager, HomeBaseActivity)
        pxc = PXCService.getInstance(app);
        pxc.setPxcCallback(EcManager.getManager());
        MediaProjectService.getInstance().setMediaProjectListener(IBaseActivityImpl.getInstance(app));
        assertTrue(pxc.startListener(true));
        car = new HeadUnit("127.0.0.1", 10922);
        car.connect();
    }

    @After
    public void tearDown() throws Exception {
        ProjectionJobs.carLeaves();
        car.close();
        pxc.release();
        PXCService.sInstance = null;
        MediaProjectService.getInstance().setMediaProjectListener(null);
    }

    @Test
    public void theCarsPageCommandsOpenEachContainerWithItsPlayBar() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        assertNotNull(ProjectionJobs.carScreen(home));
        // the local list reads the device's audio files, which the user allowed
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        String bar = " with its play bar \"" + home.getString(R.string.no_song) + "\"";
        assertEquals("14 -> LocalMusicFragmentLayer" + bar + "; 13 -> RadioMusicFragmentLayer" + bar
                + "; 11 -> XmlyMusicFragmentLayer" + bar + "; 123 -> QQMusicFragmentLayer" + bar, MusicTestSupport.containersFromCar(car));
    }
}
