package com.galvato.miaokong.start;

import static com.galvato.miaokong.start.CoreJobs.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;


import net.fennora.custom.home.base.BaseWidgetView;
import net.fennora.custom.home.enums.WidgetSizeType;
import net.fennora.custom.home.utils.CustomHomeViewFactory;
import net.fennora.custom.home.palace_grid.PalaceGridPager;
import net.fennora.sytaren.BackgroundStartActivity;
import net.fennora.sytaren.NiLockFloatManager;
import net.fennora.sytaren.PhonePalaceGridRoot;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.mirror.AppPagesTest;
import net.fennora.sytaren.mirror.MirrorManageAppCard;
import net.fennora.sytaren.mirror.MirrorPalaceGridView;
import net.fennora.sytaren.music.MusicTestSupport;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicServiceManager;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_PAGE_LIST_RESULT;
import net.fennora.sytaren.system.pay.CustomChargeManger;
import net.fennora.sytaren.thirdapp.ThirdAppTest;
import net.fennora.sytaren.thirdapp.entity.AppInfo;
import net.fennora.sytaren.thirdapp.present.AppInfoManager;
import net.fennora.sytaren.thirdapp.present.LandScapeHolder;
import net.fennora.sytaren.thirdapp.ui.mirror.MirrorSetAppOrientationNewLayer;
import net.fennora.sytaren.view.ThirdAppNewSettingOrientationView;
import net.fennora.sytaren.view.NiLockFloatLayout;
import net.fennora.sytaren.view.home.KTHomeAppView;
import net.fennora.sytaren.view.home2.TitleCard;
import net.fennora.sytaren.view.home2.ToCustomCard;
import net.fennora.sytaren.view.home2.WechatCard;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.carlink.HeadUnit;

/**
 * home: the phone home's jobs driven from the running EcActivity: its tabs and back, its palace grid, the
 * widgets, the lock float with the car linked, the mirrored apps' management, the home cards (the
 * to-custom card's purchase unpaid), the background-start trampoline, and the palace grid root's Ximalaya
 * favourites and list play.
 */
public final class HomeJobs {

    public static void run(Activity home) throws Exception {
        System.out.println("[home] phone home: " + phoneHome(home));
        System.out.println("[home] palace grid: " + palaceGrid(home));
        System.out.println("[home] widgets: " + widgets(home));
        System.out.println("[home] lock float: " + lockFloat(home));
        System.out.println("[home] mirror apps: " + mirrorApps(home));
        System.out.println("[home] car pages: " + carPages(home));
        System.out.println("[home] home cards: " + homeCards(home));
        System.out.println("[home] background start: " + backgroundStart(home));
        System.out.println("[home] palace grid root: " + palaceGridRoot(home));
    }

    private static String top() {
        return LayerManager.get().getTop() == null ? "home" : LayerManager.get().getTop().getClass().getSimpleName();
    }

    /** The bottom bar's three tabs switch the layer stack (back within it: the core job). */
    public static String phoneHome(Activity home) {
        StringBuilder seen = new StringBuilder();
        tap(home.findViewById(R.HomeCardIds.v_user));
        seen.append("Me -> ").append(top());
        tap(home.findViewById(R.HomeCardIds.v_navi));
        seen.append("; Navigation -> ").append(top());
        tap(home.findViewById(R.HomeCardIds.v_fennora));
        seen.append("; Connect -> ").append(top());
        return seen.toString();
    }

    /**
     * Nine apps of the phone added for the car: "More apps" turns to the palace grid, which shows them, four
     * by two a page, once the home is back in front; a swipe turns its pages; removed, they leave it.
     */
    public static String palaceGrid(Activity home) {
        AppInfoManager manager = AppInfoManager.getInstance();
        List<AppInfo> added = new ArrayList<>();
        for (int i = 1; i <= 9; i++) {
            ThirdAppTest.installLauncherApp(home, "com.example.app" + i);
        }
        for (AppInfo app : manager.getLocalList()) {
            if (app.getPackage_name().startsWith("com.example.app")) {
                manager.onInsertAction(manager.getPosition(AppInfoManager.BLANK), app, null);
                added.add(app);
            }
        }
        tap(CoreJobs.findText(home.getWindow().getDecorView(), home.getString(R.string.phone_content_more_apps)));
        MirrorPalaceGridView grid = CoreJobs.find(home.getWindow().getDecorView(), MirrorPalaceGridView.class);
        new Instrumentation().callActivityOnPause(home);
        new Instrumentation().callActivityOnResume(home);
        ShadowLooper.idleMainLooper();
        PalaceGridPager pager = CoreJobs.find(grid, PalaceGridPager.class);
        StringBuilder seen = new StringBuilder("More apps -> grid page ").append(grid.isShown()).append(": ")
                .append(pager.getChildCount()).append(" cells on ").append(grid.getPageSize()).append(" pages, first ")
                .append(CoreJobs.find(pager.getChildAt(0), TextView.class).getText());
        swipe(grid, 0.8f, 0.2f);
        seen.append("; swiped left: page ").append(grid.getCurrentItem() + 1);
        swipe(grid, 0.2f, 0.8f);
        seen.append(", right: page ").append(grid.getCurrentItem() + 1);
        for (AppInfo app : added) {
            manager.onDeleteAction(manager.getPosition(app.getPackage_name()), app, null);
        }
        new Instrumentation().callActivityOnPause(home);
        new Instrumentation().callActivityOnResume(home);
        ShadowLooper.idleMainLooper();
        seen.append("; removed: ").append(pager.getChildCount()).append(" cells");
        tap(home.findViewById(R.HomeCardIds.v_fennora));
        return seen.toString();
    }

    /** A finger across the view, from one share of its width to another, at mid height. */
    private static void swipe(View view, float from, float to) {
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        float[] xs = {from, from + (to - from) / 4, from + (to - from) * 3 / 4, to};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(now, now + i * 20L, action, xs[i] * view.getWidth(), y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    /** The staggered home's widgets, registered by their annotations at the start, by slot size, and one built by key. */
    public static String widgets(Activity home) {
        StringBuilder seen = new StringBuilder();
        String key = null;
        for (WidgetSizeType size : WidgetSizeType.values()) {
            List<String> keys = CustomHomeViewFactory.INSTANCE.getWidgetKeyBySizeType(size);
            if (!keys.isEmpty()) {
                seen.append(size).append(' ').append(keys).append("; ");
                key = key == null ? keys.get(0) : key;
            }
        }
        BaseWidgetView widget = key == null ? null : CustomHomeViewFactory.INSTANCE.createWidget(home, key);
        return seen.append(key).append(" built: ").append(widget == null ? "none" : widget.getClass().getSimpleName()).toString();
    }

    /**
     * With the car linked, the lock float's switch in the connect settings shows and hides the float; its
     * button covers the phone, back is held while covered, a tap uncovers it.
     */
    public static String lockFloat(Activity home) throws Exception {
        HeadUnit car = CoreJobs.connect(home, Integer.MIN_VALUE, "12345", "HU-0003");
        NiLockFloatLayout layout = home.findViewById(R.id.ni_float_layout);

        StringBuilder seen = new StringBuilder("car linked, float shown: " + (layout.getVisibility() == View.VISIBLE));
        tap(home.findViewById(R.HomeCardIds.v_user));
        tap(home.findViewById(R.id.item_conn));
        CheckBox lockSwitch = home.findViewById(R.ViewIds.switch_lock_loat_button);
        lockSwitch.setChecked(!lockSwitch.isChecked());
        ShadowLooper.idleMainLooper();
        seen.append("; switch ").append(lockSwitch.isChecked() ? "on" : "off").append(": shown ").append(layout.getVisibility() == View.VISIBLE);
        if (!lockSwitch.isChecked()) {
            lockSwitch.setChecked(true);
            ShadowLooper.idleMainLooper();
            seen.append("; switch on: shown ").append(layout.getVisibility() == View.VISIBLE);
        }
        tap(home.findViewById(R.HomeCardIds.v_fennora));
        layout.vLockButton.performClick();
        seen.append("; lock button: covered ").append(NiLockFloatManager.get().isShowingLockView());
        if (NiLockFloatManager.get().isShowingLockView()) {
            // uncovered, back would leave the home
            home.onBackPressed();
            ShadowLooper.idleMainLooper();
            seen.append(", back held: ").append(NiLockFloatManager.get().isShowingLockView() && !home.isFinishing());
        }
        layout.vLockView.performClick();
        seen.append("; a tap uncovers: ").append(!NiLockFloatManager.get().isShowingLockView());
        CoreJobs.disconnect(home, car);
        seen.append("; car gone, float shown: ").append(layout.getVisibility() == View.VISIBLE);
        return seen.toString();
    }

    /**
     * The apps' management page as its card opens it, then an app of the phone added for the car, its
     * landscape set on the orientation page (a tap on its cell, kept when the page closes), and its removal when
     * it is uninstalled.
     */
    public static String mirrorApps(Activity home) {
        String pkg = "com.example.maps";
        ThirdAppTest.installLauncherApp(home, pkg);
        MirrorManageAppCard.topClick();
        ShadowLooper.idleMainLooper();
        StringBuilder seen = new StringBuilder("card -> ").append(top());
        AppInfoManager manager = AppInfoManager.getInstance();
        AppInfo local = null;
        for (AppInfo app : manager.getLocalList()) {
            if (pkg.equals(app.getPackage_name())) {
                local = app;
            }
        }
        seen.append("; phone app listed: ").append(local != null);
        manager.onInsertAction(manager.getPosition(AppInfoManager.BLANK), local, null);
        seen.append("; added at ").append(manager.getPosition(pkg));

        // the orientation page of the apps added for the car (no entry leads there in this build: README)
        Bundle args = new Bundle();
        args.putParcelableArrayList("addedApp", new ArrayList<>(manager.getAllAppInfos()));
        LayerManager.get().add(new MirrorSetAppOrientationNewLayer(), args);
        // it pages the apps once its size has settled (60 ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        seen.append("; orientation page -> ").append(top());
        ThirdAppNewSettingOrientationView page = CoreJobs.find(home.getWindow().getDecorView(), ThirdAppNewSettingOrientationView.class);
        TextView title = page == null ? null : CoreJobs.findText(page, local.getName());
        if (title != null) {
            tap(((View) title.getParent()).findViewById(R.id.v_click));
        }
        // leaving the page keeps what was picked
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        seen.append("; landscape set: ").append(LandScapeHolder.getInstance().getAppLandScape(pkg, 1));
        home.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        ShadowLooper.idleMainLooper();
        seen.append("; uninstalled: still added ").append(manager.getAppInfo(pkg) != null);
        LayerManager.get().getPhoneImpl().popAll();
        ShadowLooper.idleMainLooper();
        return seen.toString();
    }

    /**
     * With the car linked and its screen up, an app added in the car's apps' management page (a tap on its cell)
     * and removed again (another tap): the car gets the new page list after each (the names of its app pages).
     */
    public static String carPages(Activity home) throws Exception {
        String pkg = "com.example.radio";
        ThirdAppTest.installLauncherApp(home, pkg);
        HeadUnit car = CoreJobs.connect(home, Integer.MIN_VALUE, "12345", "HU-0003");
        try {
            View carScreen = ProjectionJobs.carScreen(home);
            MirrorManageAppCard.topClick();
            String name = null;
            for (AppInfo app : AppInfoManager.getInstance().getLocalList()) {
                name = pkg.equals(app.getPackage_name()) ? app.getName() : name;
            }
            TextView title = null;
            // the page lists the apps once the customisation has come (on a worker thread)
            for (int i = 0; i < 100 && (title = CoreJobs.findText(carScreen, name)) == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            View cell = ((View) title.getParent()).findViewById(R.id.v_click);
            car.received.clear();
            return "app added in the car's manager -> " + pagesAfterTap(cell, car) + "; removed -> " + pagesAfterTap(cell, car);
        } finally {
            LayerManager.get().getCarImpl().popAll();
            ShadowLooper.idleMainLooper();
            ProjectionJobs.carLeaves();
            CoreJobs.disconnect(home, car);
        }
    }

    /** The names in the page list the car gets after a tap (sent 100 ms after the last change), or none. */
    private static String pagesAfterTap(View cell, HeadUnit car) throws Exception {
        tap(cell);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        HeadUnit.Frame pages = car.await(ECP_P2C_PAGE_LIST_RESULT.CMD, 5000);
        return pages == null ? "car got no page list" : "car pages " + AppPagesTest.names(pages);
    }

    /**
     * The home cards: the title card's type; the WeChat card's tap opens the permission page while WeChat
     * messages can't be read; the to-custom card's tap opens the purchase page, and nothing is paid, so the
     * free channel's watermark stays due.
     */
    public static String homeCards(Activity home) {
        StringBuilder seen = new StringBuilder("title card: ").append(new TitleCard(home).getIHomeType());
        WechatCard wechat = new WechatCard(home);
        seen.append("; WeChat ").append(wechat.getIHomeType()).append(" tap -> ").append(tapCard(home, wechat::topClick));
        wechat.onDestroy();
        seen.append("; to-custom tap -> ").append(tapCard(home, new ToCustomCard(home)::topClick))
                .append("; paid: ").append(CustomChargeManger.getInstance().getConnectPro().isPayed());
        return seen.toString();
    }

    /** The page a card's tap puts on top of the home; back closes it. */
    private static String tapCard(Activity home, Runnable topClick) {
        topClick.run();
        ShadowLooper.idleMainLooper();
        Object page = ((BaseActivity) home).getTopFragment();
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        return page == null ? "none" : page.getClass().getSimpleName();
    }

    /** An added app's view on the home launches it through the background-start trampoline. */
    public static String backgroundStart(Activity home) {
        String pkg = "com.example.music";
        ThirdAppTest.installLauncherApp(home, pkg);
        new KTHomeAppView(home, new AppInfo(pkg, "Music")).performClick();
        Intent trampoline = shadowOf(home).getNextStartedActivity();
        BackgroundStartActivity activity = Robolectric.buildActivity(BackgroundStartActivity.class, trampoline).setup().get();
        Intent launched = shadowOf(activity).getNextStartedActivity();
        return "trampoline " + trampoline.getComponent().getShortClassName() + " launched "
                + launched.getComponent().getPackageName() + ", finished: " + activity.isFinishing();
    }

    /**
     * The palace grid root on the phone's stack: the current list played from its start (PlayFromStart), then the
     * Ximalaya favourites asked for without a Ximalaya login (XmlyFavouriteObserver): the failure is spoken.
     */
    public static String palaceGridRoot(Activity home) throws Exception {
        MusicTestSupport.reset();
        MusicPlaying playing = MusicTestSupport.playLocal(60, "a", "b");
        playing.playNext("test");
        MusicTestSupport.await(() -> MusicServiceManager.get().isPlaying());
        playing.playPause("test");
        PhonePalaceGridRoot root = new PhonePalaceGridRoot(LayerManager.get().getPhoneImpl());
        root.playCurrentList(0);
        MusicTestSupport.await(() -> MusicServiceManager.get().isPlaying() && "a".equals(playing.getPlayingAudioInfo().getTitle()));
        String seen = "list played from its start: " + MusicServiceManager.get().isPlaying() + " ("
                + playing.getPlayingAudioInfo().getTitle() + ")";
        playing.playPause("test");
        MusicTestSupport.await(() -> !MusicServiceManager.get().isPlaying());
        ShadowLog.clear();
        root.checkXmlyFavourite();
        MusicTestSupport.await(() -> ShadowLog.getLogsForTag("TTSPresenter").stream().anyMatch(log -> log.msg.startsWith("speak: ")));
        seen += "; Ximalaya favourites: " + ShadowLog.getLogsForTag("TTSPresenter").stream()
                .filter(log -> log.msg.startsWith("speak: ")).map(log -> log.msg).findFirst().orElse("nothing spoken");
        // the spoken failure gives the focus back and the list plays on: it stops here, so no player outlives the job
        MusicTestSupport.reset();
        return seen;
    }
}
