package net.fennora.sytaren.system.layer;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.Bundle;

import net.fennora.standin.appserver.AppHttpServer;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.SettingsTestSupport;
import net.fennora.sytaren.system.model.PhotoUpImageItem;
import net.fennora.sytaren.utils.Accounts;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** Avatar: a picture is clipped and uploaded as the user's avatar; the user's profile keeps it. */
@RunWith(RobolectricTestRunner.class)
public class ImageClipLayerTest {

    /** A picture picked for the avatar, clipped and saved: the server holds the new avatar and the page closes. */
    public static String clipAvatar() throws Exception {
        AppHttpServer server = SettingsTestSupport.server();
        try {
            // the signed-in user, known to this server
            server.users.put(Accounts.getToken(MainApplication.getInstance()), new JSONObject().put("user_id", "u1"));
            File picture = new File(MainApplication.getInstance().getCacheDir(), "me.png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            LayerManagerImpl phone = LayerManager.get().getPhoneImpl();
            PhotoUpImageItem item = new PhotoUpImageItem();
            item.setImagePath(picture.getAbsolutePath());
            Bundle args = new Bundle();
            args.putParcelable("IMAGE_CLIP_FLAG", item);
            phone.add(new ImageClipLayer(), args);
            ShadowLooper.idleMainLooper();
            ImageClipLayer clip = (ImageClipLayer) phone.getTop();
            clip.getView().findViewById(R.id.rl_right).performClick();
            JSONObject user = server.users.get(Accounts.getToken(MainApplication.getInstance()));
            SettingsTestSupport.await(() -> user.has("avatar"));
            boolean closed = SettingsTestSupport.await(() -> phone.getTop() != clip);
            return "avatar on the server: " + user.has("avatar") + " ("
                    + server.received.get("edit-user-info").size() + " edit); clip page closed: " + closed;
        } finally {
            server.stop();
        }
    }

    @Test
    public void clippedPictureBecomesTheAvatar() throws Exception {
        SettingsTestSupport.phoneStack(Robolectric.buildActivity(BaseActivity.class).setup().get());
        Accounts.setToken(MainApplication.getInstance(), "token-1");
        assertEquals("avatar on the server: true (1 edit); clip page closed: true", clipAvatar());
    }
}
