package net.fennora.sytaren.common.httpapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galvato.miaokong.start.CoreJobs;

import net.fennora.server.AppServer;
import net.fennora.sytaren.EcActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The signed HTTP base against the app-server stand-in on loopback: the car link's connect config, an unknown API. */
@RunWith(RobolectricTestRunner.class)
public class HttpApiBaseTest {

    @Test
    public void carLinkAsksTheSignedConnectConfig() throws Exception {
        ActivityController<EcActivity> home = CoreJobs.openHome();
        try {
            String[] seen = CoreJobs.connectConfig(home.get());
            assertEquals("chA project-connect-config signed as computed: true, answer kept: ALLOW;"
                    + " chB project-connect-config signed as computed: true, answer kept: REFUSE", seen[0]);
            assertEquals("chA: first link taken: false, next link taken: true; chB: first link taken: false, next link taken: false;", seen[1]);
        } finally {
            CoreJobs.closeHome(home);
        }
    }

    @Test
    public void errorAnswerReachesListenerAndErrorListener() throws Exception {
        AppServerEnv.get();
        AtomicReference<Integer> errorCode = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(2);
        HttpApiBase<Object, Object> api = new HttpApiBase<Object, Object>() {
            @Override
            public String getApiName() {
                return "no-such-api";
            }

            @Override
            public Class<Object> getClazz() {
                return Object.class;
            }

            @Override
            public HttpErrorListener getHttpErrorListener() {
                return (url, code, message) -> {
                    errorCode.set(code);
                    done.countDown();
                };
            }
        };
        api.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<Object>() {
            @Override
            public void onSuccess(Object o, String body) {
                done.countDown();
            }

            @Override
            public void onFailure(Throwable error, String body) {
                failure.set(error);
                done.countDown();
            }
        });
        api.post();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNotNull(failure.get());
        assertEquals(AppServer.CODE_UNKNOWN_API, ((HttpApiBase.JsonHttpResponseException) failure.get()).getCode());
        assertEquals(Integer.valueOf(AppServer.CODE_UNKNOWN_API), errorCode.get());
    }

    @Test
    public void asyncPostTellsTheListenerWhenTheServerCannotBeReached() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        List<String> failures = new ArrayList<>();
        HttpApiBase<Object, Object> api = new HttpApiBase<Object, Object>() {
            @Override
            public String getApiName() {
                return "project-connect-config";
            }

            @Override
            public Class<Object> getClazz() {
                return Object.class;
            }

            @Override
            public String getBaseUrl() {
                return "http://127.0.0.1:" + closedPort;
            }
        };
        api.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<Object>() {
            @Override
            public void onSuccess(Object o, String body) {
                failures.add("success " + body);
            }

            @Override
            public void onFailure(Throwable error, String body) {
                failures.add(error.getClass().getSimpleName());
            }
        });
        api.asyncPost();
        assertEquals(List.of("ConnectException"), failures);
    }
}
