package net.fennora.sytaren.common.httpapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import net.fennora.server.AppServer;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.debug.AppUtil;
import net.fennora.sytaren.common.httpapi.api.SignIn;
import net.fennora.sytaren.common.httpapi.request.SignInRequest;
import net.fennora.sytaren.common.httpapi.response.SignInResponse;
import net.fennora.sytaren.utils.MD5Utils;
import net.fennora.sytaren.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The signed HTTP base against the app-server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class HttpApiBaseTest {

    @Test
    public void signedPostIsAcceptedAndItsAnswerParsed() throws Exception {
        AppServer server = AppServerEnv.get();
        SpUtil.put(MainApplication.getInstance(), "X-TOKEN", "token-1");
        SpUtil.put(MainApplication.getInstance(), "user_id", "user-1");
        SignIn api = new SignIn();
        SignInRequest request = new SignInRequest();
        request.setActions("signIn");
        api.setBody(request);
        AtomicReference<SignInResponse> result = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        api.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<SignInResponse>() {
            @Override
            public void onSuccess(SignInResponse response, String body) {
                result.set(response);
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
        assertEquals(null, failure.get());
        assertEquals("1", result.get().getSign_in());
        assertEquals(5, result.get().getUser_reward_info().getAfter().getCredits());

        String sec = server.lastSign.substring(server.lastSign.indexOf(',') + 1);
        String expected = MD5Utils.Md5("token-1" + AppUtil.getImei(MainApplication.getInstance())
                + "abc123" + "/v3.3.3/sign-in.json" + sec).toUpperCase() + "," + sec;
        assertEquals(expected, server.lastSign);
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
}
