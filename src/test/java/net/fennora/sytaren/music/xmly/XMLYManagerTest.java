package net.fennora.sytaren.music.xmly;

import static org.junit.Assert.assertEquals;

import androidx.annotation.NonNull;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.music.xmly.request.XMLYRequest;

import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's Ximalaya API manager: a refused request's failure, a request's boxed fields as parameters. */
@RunWith(RobolectricTestRunner.class)
public class XMLYManagerTest {

    /** A request with boxed fields, set. */
    static class PageRequest extends XMLYRequest {
        public Integer page = 2;
        public Boolean free = true;

        @NonNull
        @Override
        public String file() {
            return "/albums/list";
        }
    }

    @Test
    public void aRefusedRequestFailsOnce() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        List<Integer> failures = new ArrayList<>();
        ((XMLYOkHttp3Manager) XMLYManager.get()).execute(new Request.Builder().url("http://127.0.0.1:" + port + "/").build(),
                new IXMLYManager.Callback() {
                    @Override
                    public void success(@NonNull String result) {
                    }

                    @Override
                    public void failure(int code, String message) {
                        failures.add(code);
                    }
                });
        assertEquals("[-1001]", failures.toString());
    }

    @Test
    public void boxedFieldsAreSentUnderTheirNames() {
        assertEquals("{free=true, page=2}", XMLYOkHttp3Manager.convertParams(new PageRequest()).toString());
    }
}
