package net.fennora.sytaren.view.home2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvato.miaokong.start.HomeJobs;

import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.home.IHomeType;
import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.permission.DangerousPermissionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Home cards: the title card, the to-custom card whose tap opens the purchase page, and the WeChat
 * card whose tap opens the permission page while WeChat messages cannot be read.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCardsTest {

    @Test
    public void toCustomTapOpensThePurchasePageUnpaid() {
        EcManager.getManager().preInit(RuntimeEnvironment.getApplication(), "FENNORA_APP_KEY_PLACEHOLDER");
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertEquals(IHomeType.NONE, new TitleCard(activity).getIHomeType());
        assertEquals("purchase page: H5PersonalPayFragment; paid: false", HomeJobs.toCustom(activity));
    }

    @Test
    public void wechatTapWithoutNotificationAccessOpensThePermissionPage() {
        EcManager.getManager().preInit(RuntimeEnvironment.getApplication(), "FENNORA_APP_KEY_PLACEHOLDER");
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        WechatCard card = new WechatCard(activity);
        assertEquals(IHomeType.WECHAT, card.getIHomeType());
        card.topClick();
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(activity.getTopFragment()), activity.getTopFragment() instanceof DangerousPermissionFragment);
        card.onDestroy();
    }
}
