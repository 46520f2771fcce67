package net.fennora.sytaren.music.xmly;

import static org.junit.Assert.assertEquals;

import androidx.annotation.NonNull;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's Ximalaya API manager: a refused request's failure. */
@RunWith(RobolectricTestRunner.class)
public class XMLYManagerTest {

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
}
