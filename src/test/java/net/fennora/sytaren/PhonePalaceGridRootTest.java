package net.fennora.sytaren;

import static org.junit.Assert.assertEquals;

import com.galvato.miaokong.start.CoreJobs;
import com.galvato.miaokong.start.HomeJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The palace grid root plays the current list from its start (PlayFromStart) and tells a failed Ximalaya favourites load (XmlyFavouriteObserver). */
@RunWith(RobolectricTestRunner.class)
public class PhonePalaceGridRootTest {

    @Test
    public void playsTheListAndSpeaksTheFavouritesFailure() throws Exception {
        ActivityController<EcActivity> home = CoreJobs.openHome();
        try {
            assertEquals("list played from its start: true (a); Ximalaya favourites: speak: 获取节目失败",
                    HomeJobs.palaceGridRoot(home.get()));
        } finally {
            CoreJobs.closeHome(home);
        }
    }
}
