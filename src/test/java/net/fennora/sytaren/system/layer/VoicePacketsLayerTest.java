package net.fennora.sytaren.system.layer;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.fennora.standin.appserver.AppHttpServer;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Voice packs: the server's packs are listed; a tap on download fetches one, which then offers "use". */
@RunWith(RobolectricTestRunner.class)
public class VoicePacketsLayerTest {

    /** Two packs on the server; the voice-pack page opened by open on the phone stack; the first one downloaded. */
    public static String voicePacks(Runnable open) throws Exception {
        AppHttpServer server = SettingsTestSupport.server();
        try {
            server.voicePackets.add(new JSONObject().put("name", "Xiaoyan")
                    .put("download_url", server.putFile("xiaoyan.bin", new byte[30_000])));
            server.voicePackets.add(new JSONObject().put("name", "Xiaofeng")
                    .put("download_url", server.putFile("xiaofeng.bin", new byte[20_000])));
            open.run();
            VoicePacketsLayer page = (VoicePacketsLayer) LayerManager.get().getPhoneImpl().getTop();
            SettingsTestSupport.await(() -> page.beans.size() == 2);
            RecyclerView list = page.getView().findViewById(R.id.rc_packets);
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            SettingsTestSupport.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_action));
            SettingsTestSupport.await(() -> page.beans.get(0).getStatus() == 4);
            File file = page.xfVoicePacketsPresenter.getPacketFile(page.beans.get(0).getDownload_url());
            String seen = "packs listed: " + page.beans.size() + "; " + page.beans.get(0).getName() + " after download: status "
                    + page.beans.get(0).getStatus() + ", file " + file.length() + " bytes";
            file.delete();
            return seen;
        } finally {
            LayerManager.get().getPhoneImpl().pop();
            server.stop();
        }
    }

    @Test
    public void packFromTheServerIsDownloaded() throws Exception {
        SettingsTestSupport.phoneStack(Robolectric.buildActivity(BaseActivity.class).setup().get());
        assertEquals("packs listed: 2; Xiaoyan after download: status 4, file 30000 bytes", voicePacks(() -> LayerManager.get().getPhoneImpl().add(new VoicePacketsLayer())));
    }
}
