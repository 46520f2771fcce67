package net.fennora.sytaren.view.home2;

import static org.junit.Assert.assertEquals;

import com.galvato.miaokong.start.HomeJobs;

import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.ec.EcManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Home cards: the title card, the to-custom card whose tap opens the purchase page, and the WeChat
 * card whose tap opens the permission page while WeChat messages cannot be read.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCardsTest {

    @Test
    public void wechatOpensThePermissionPageAndToCustomThePurchasePageUnpaid() {
        EcManager.getManager().preInit(RuntimeEnvironment.getApplication(), "FENNORA_APP_KEY_PLACEHOLDER");
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertEquals("title card: NONE; WeChat WECHAT tap -> DangerousPermissionFragment;"
                + " to-custom tap -> H5PersonalPayFragment; paid: false", HomeJobs.homeCards(activity));
    }
}
