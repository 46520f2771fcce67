package com.example.amap_flutter_search;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** The amap_flutter_search channel as Dart calls it, over the served AMap search SDK. */
@RunWith(RobolectricTestRunner.class)
public class AmapFlutterSearchPluginTest {
    private final List<Object> answers = new ArrayList<>();
    private FlutterEngine engine;

    private void call(String method, Map<String, Object> args) {
        engine.getDartExecutor().send("amap_flutter_search", new MethodCall(method, args), new MethodChannel.Result() {
            public void success(Object r) { answers.add(r); }
            public void error(String code, String msg, Object d) { answers.add("error " + code); }
            public void notImplemented() { answers.add("notImplemented"); }
        });
    }

    @Test
    public void emptyKeywordIsAnsweredWithTheErrorCode() throws Exception {
        engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        engine.getPlugins().add(new AmapFlutterSearchPlugin());
        Map<String, Object> privacy = new HashMap<>();
        privacy.put("hasContains", true);
        privacy.put("hasShow", true);
        privacy.put("hasAgree", true);
        call("updatePrivacyStatement", privacy);
        Map<String, Object> key = new HashMap<>();
        key.put("android", "test-key");
        call("setApiKey", key);
        call("getPlatformVersion", null);
        assertEquals(1, answers.size());
        assertEquals("Android 15", answers.get(0));

        Map<String, Object> args = new HashMap<>();
        args.put("keyword", "");
        call("searchKeyword", args);
        for (int i = 0; i < 100 && answers.size() < 2; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("error 1001", answers.get(1));
    }
}
