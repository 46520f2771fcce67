package net.fennora.sytaren.system.fragment.personal;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import net.fennora.standin.appserver.AppHttpServer;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Message center: the user's news from the server, listed. */
@RunWith(RobolectricTestRunner.class)
public class PersonalMessageCenterFragmentTest {

    /** The message center over the activity: the user's news asked from the server and listed. */
    public static String messages(BaseActivity activity) throws Exception {
        AppHttpServer server = SettingsTestSupport.server();
        try {
            for (int i = 1; i <= 3; i++) {
                server.news.add(new JSONObject().put("newsId", i).put("title", "news " + i)
                        .put("content", "text " + i).put("createdAt", "2026-12-0" + i).put("read", 0));
            }
            PersonalMessageCenterFragment page = new PersonalMessageCenterFragment();
            activity.addFragment(page, null);
            SettingsTestSupport.await(() -> page.getView() != null);
            RecyclerView list = page.getView().findViewById(R.id.rv_message);
            SettingsTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
            return "asked the server " + server.received.get("cms/list").size() + "x; rows listed: "
                    + (list.getAdapter() == null ? 0 : list.getAdapter().getItemCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void newsAreListed() throws Exception {
        assertEquals("asked the server 1x; rows listed: 3", messages(Robolectric.buildActivity(BaseActivity.class).setup().get()));
    }
}
