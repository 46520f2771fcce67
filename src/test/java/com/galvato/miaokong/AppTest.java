package com.galvato.miaokong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.apm.insight.MonitorCrash;
import com.bytedance.apm.insight.ApmInsight;

import net.fennora.sytaren.common.base.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** App start: monitoring is set up on every launch and starts only once privacy consent is stored. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    @Test
    public void launchWithoutConsentSetsUpButDoesNotStart() {
        App app = app();
        assertSame(app, MainApplication.getInstance());
        assertTrue(app.hasInit);
        assertFalse(app.hasStart);
        assertFalse(app.monitorCrash.isStarted());
        assertTrue(ApmInsight.getInstance().isInitialised());

        // reports before the start are dropped, not queued
        app.reportFlutterException("dart", "t", "boom", "at x", Collections.emptyMap(), Collections.emptyMap());
        app.startMonitor();
        assertTrue(app.monitorCrash.getReports().isEmpty());
    }

    @Test
    public void consentStartsMonitoringAndReportsCarryDetailAndTags() {
        App app = app();
        app.getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(App.PRIVACY_KEY, true).commit();
        assertTrue(app.hasPrivacyConsent());
        app.startMonitor();
        assertTrue(app.hasStart);
        assertTrue(app.monitorCrash.isStarted());
        assertEquals(true, ApmInsight.getInstance().getStartedWith().getOptions().get("startMonitor"));

        Map<String, String> filters = new LinkedHashMap<>();
        filters.put("page", "home");
        filters.put(" ", "dropped");
        Map<String, String> context = new LinkedHashMap<>();
        context.put("page", "list");
        context.put("empty", "");
        app.reportFlutterException("dart", "title", "boom", "at x", filters, context);
        assertEquals("dart|title|boom\nat x|{page=home, ctx_page=list}", app.monitorCrash.getReports().get(0));
        app.reportFlutterException("dart", "title", "boom", " ", filters, context);
        assertTrue(app.monitorCrash.getReports().get(1).startsWith("dart|title|boom|"));
    }

    @Test
    public void userContextIsTrimmedAndBlankBecomesEmpty() {
        App app = app();
        app.updateUserContext(" dev-1 ", "   ", Collections.singletonMap("car", "x1"), Collections.singletonMap("trip", "7"));
        assertEquals("dev-1", App.currentDeviceId);
        assertNull(App.currentUserId);
        MonitorCrash.Config config = app.monitorCrash.config();
        assertEquals("dev-1", config.getDeviceId());
        assertEquals("", config.getUID());
        assertEquals("dev-1", config.getDynamicParams().getDid());
        assertEquals("x1", app.monitorCrash.getTags().get("car"));
        assertEquals("7", app.monitorCrash.getTags().get("ctx_trip"));
    }
}
