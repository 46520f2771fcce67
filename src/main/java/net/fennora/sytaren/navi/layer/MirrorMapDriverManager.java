/*
 * Keeps a stack of map-layer drivers that share one host container and moves them through their
 * lifecycle as they are pushed, swapped, cleared and popped. add and startForResult put a new
 * driver on top and hide the old one; replace swaps only the top; replaceAll discards every driver
 * beneath the new one; pop removes the top and passes its result to the driver or host below. Each
 * change is routed through runOnMainThread, waits until the container has a nonzero size, and
 * pushes the driver before adding its view. The new driver is resumed only once its view is
 * attached and its enter animation has ended.
 */
package net.fennora.sytaren.navi.layer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Stack;

import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.anim.Anim;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.layer.helper.MirrorImHelper;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.L;

public class MirrorMapDriverManager {
    /**
     * Supplies the container, the inflation context and the optional IM helper, and receives
     * onLayerResult and onResume once the last driver has been popped.
     */
    @NonNull
    public           MirrorMapDriverHost host;
    /**
     * The top of the stack is the visible, resumed driver; drivers below it stay in their
     * container with visibility GONE until they become top again.
     */
    public           Stack<MirrorBaseDriver> drivers;
    /**
     * Cleared and set to null by onDestroy, after which runOnMainThread no longer posts work from
     * other threads.
     */
    @Nullable public Handler                 mainHandler = new Handler(Looper.getMainLooper());

    public MirrorMapDriverManager(@NonNull MirrorMapDriverHost host) {
        this.host = host;
        this.drivers = new Stack<>();
    }

    /**
     * Same as add(driver, bundle) with an empty Bundle, so the driver sees no arguments.
     */
    public void add(@NonNull MirrorBaseDriver driver) {
        add(driver, new Bundle());
    }

    /**
     * Puts the driver on top of the stack. The previous top is hidden and paused but stays in the
     * stack, so popping the new driver shows it again.
     */
    public void add(@NonNull final MirrorBaseDriver driver, @NonNull final Bundle bundle) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Read when this runnable runs, before the new driver is pushed, so it is the
                // driver that sat on top just before this add.
                final MirrorBaseDriver oldTop = getTop();
                ((MirrorMapDriver) driver).manager = MirrorMapDriverManager.this;
                ((MirrorMapDriver) driver).host = new WeakReference<>(host);
                ((MirrorMapDriver) driver).container = host.getContainer(R.id.fl_map_view);
                // Integer.MAX_VALUE marks a driver that was not started for a result
                final Runnable runnable = () -> attach(driver, bundle, Integer.MAX_VALUE, oldTop);
                // A container that has not been laid out yet reports zero size. Attaching is then
                // deferred to the next global layout pass, and the listener removes itself first
                // so it fires only once.
                if (driver.container.getWidth() > 0 && driver.container.getHeight() > 0) {
                    runnable.run();
                } else {
                    L.d("MirrorMapDriverManager", "waitAttach()");
                    driver.container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            driver.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            runnable.run();
                        }
                    });
                }
            }

            // Order matters: onAttach, then bundle and requestCode are set, then the view is
            // created. The driver is pushed before onViewCreate, and only then is the view added
            // to the container, which is what fires the attach listener below.
            private void attach(final MirrorBaseDriver needAttach, Bundle bundle, int requestCode, final MirrorBaseDriver old) {
                needAttach.onAttach();
                needAttach.bundle = bundle;
                needAttach.requestCode = requestCode;
                needAttach.view = needAttach.onCreateView(LayoutInflater.from(host.getContext()), needAttach.container);
                // onResume is held back until the view is really in the window rather than called
                // straight after addView.
                needAttach.view.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        L.d("MirrorMapDriverManager", needAttach.getClass().getSimpleName() + " onViewAttachedToWindow() ->> ");
                        needAttach.view.removeOnAttachStateChangeListener(this);

                        MirrorImHelper helper = host.getImHelper();
                        if (helper != null) {
                            helper.setCurrentDriver(needAttach);
                        }
                        // Runs after the enter animation, so the old driver stays visible
                        // underneath while the new view animates in. It is then hidden and paused,
                        // but not removed or destroyed.
                        final Runnable runnable = () -> {

                            if (old != null) {
                                old.view.setVisibility(View.GONE);
                                old.onPause();
                            }


                            needAttach.onResume();
                        };
                        final Anim enterAnim = needAttach.getEnterAnim();
                        if (enterAnim == null) {
                            runnable.run();
                        } else {
                            enterAnim.start(needAttach.view, runnable);
                        }
                    }
                });
                // Pushing first means getTop already returns the new driver inside onViewCreate
                // and inside the attach callback.
                drivers.push(needAttach);
                needAttach.onViewCreate(needAttach.view);
                needAttach.container.addView(needAttach.view);

            }
        });

    }

    @Nullable
    public MirrorBaseDriver getTop() {
        // Returns null on an empty stack; every caller checks for this before using the result.
        if (drivers.size() > 0) {
            return drivers.peek();
        }
        return null;
    }

    /**
     * Goes through runOnMainThread so it can be called from any thread; popTop itself does the
     * work on the current thread.
     */
    public void pop() {
        runOnMainThread(this::popTop);
    }

    /**
     * Does nothing on an empty stack. The new top is made visible before the exit animation
     * starts, so it is already showing underneath the driver that leaves.
     */
    public final void popTop() {
        final MirrorBaseDriver oldTop = getTop();
        if (oldTop != null) {
            drivers.pop();
            final MirrorBaseDriver newTop = getTop();
            if (newTop != null) {
                newTop.view.setVisibility(View.VISIBLE);
            }

            // Without an exit animation the view is removed and onExitFinished runs at once. With
            // one, startViewTransition keeps the removed view drawn until onExitFinished calls
            // endViewTransition.
            final Anim exitAnim = oldTop.getExitAnim();
            Runnable runnable = () -> onExitFinished(exitAnim, oldTop);
            if (exitAnim == null) {
                if (oldTop.container != null) {
                    oldTop.container.removeView(oldTop.view);
                }
                runnable.run();
            } else {
                if (oldTop.container != null) {
                    oldTop.container.startViewTransition(oldTop.view);
                }
                exitAnim.start(oldTop.view, runnable);
                oldTop.container.removeView(oldTop.view);

            }
        }
    }

    /**
     * Same as replace(driver, bundle) with an empty Bundle.
     */
    public void replace(@NonNull final MirrorBaseDriver driver) {
        replace(driver, new Bundle());
    }

    /**
     * Swaps the top driver for a new one. With an empty stack it falls back to add, so the new
     * driver then gets requestCode Integer.MAX_VALUE.
     */
    public void replace(final @NonNull MirrorBaseDriver driver, final @NonNull Bundle bundle) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                MirrorBaseDriver oldTop = getTop();
                if (oldTop == null) {
                    add(driver, bundle);
                } else {
                    final MirrorBaseDriver finalOldTop = oldTop;
                    ((MirrorMapDriver) driver).manager = MirrorMapDriverManager.this;
                    ((MirrorMapDriver) driver).host = new WeakReference<>(host);
                    ((MirrorMapDriver) driver).container = host.getContainer(R.id.fl_map_view);
                    // Unlike add, the old top is destroyed here, but only once the new driver has
                    // entered.
                    final Runnable runnable = () -> attachDriver(driver, bundle, finalOldTop);
                    if (driver.container.getWidth() > 0 && driver.container.getHeight() > 0) {
                        runnable.run();
                    } else {
                        L.d("MirrorMapDriverManager", "waitAttach()");
                        driver.container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                driver.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                runnable.run();
                            }
                        });
                    }
                }
            }

            // Same attach order as add; only the completion step differs.
            private void attachDriver(MirrorBaseDriver needAttach, Bundle bundle, MirrorBaseDriver old) {
                needAttach.onAttach();
                needAttach.bundle = bundle;
                needAttach.view = needAttach.onCreateView(LayoutInflater.from(host.getContext()), needAttach.container);
                needAttach.view.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        L.d("MirrorMapDriverManager", needAttach.getClass().getSimpleName() + " onViewAttachedToWindow() ->> ");
                        needAttach.view.removeOnAttachStateChangeListener(this);
                        MirrorImHelper helper = host.getImHelper();
                        if (helper != null) {
                            helper.setCurrentDriver(needAttach);
                        }
                        // Until this runs, both drivers are in the stack. For example, [A, B]
                        // becomes [A, B, C] on push and then [A, C] here, because remove takes B
                        // out wherever it sits. B is paused, then destroyed, before C resumes.
                        final Runnable runnable = () -> {
                            if (old.container != null) {
                                old.container.removeView(old.view);
                            }
                            drivers.remove(old);
                            old.onPause();
                            old.onDestroy();
                            needAttach.onResume();
                        };
                        final Anim enterAnim = needAttach.getEnterAnim();
                        if (enterAnim == null) {
                            runnable.run();
                        } else {
                            enterAnim.start(needAttach.view, runnable);
                        }

                    }
                });
                drivers.push(needAttach);
                needAttach.onViewCreate(needAttach.view);
                needAttach.container.addView(needAttach.view);

            }
        });

    }

    /**
     * Same as replaceAll(driver, bundle) with an empty Bundle.
     */
    public void replaceAll(@NonNull final MirrorBaseDriver driver) {
        replaceAll(driver, new Bundle());
    }

    /**
     * Makes the given driver the only one in the stack. The old drivers are torn down only after
     * its enter animation has finished.
     */
    public void replaceAll(@NonNull final MirrorBaseDriver driver, @Nullable final Bundle bundle) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Holds the LayerManager class lock, so this block does not overlap other code
                // that locks on the same class.
                synchronized (LayerManager.class) {
                    try {
                        // The snapshot is taken before the new driver is pushed, so popAll never
                        // touches it. For example, [A, B] is copied, C is pushed, and popAll then
                        // destroys B and then A, leaving [C].
                        final Stack<MirrorBaseDriver> oldDrivers = new Stack<>();
                        oldDrivers.addAll(drivers);
                        L.d("MirrorMapDriverManager", "[replaceAll] driver：" + driver.TAG() + " mHost:" + host);
                        ((MirrorMapDriver) driver).manager = MirrorMapDriverManager.this;
                        ((MirrorMapDriver) driver).host = new WeakReference<>(host);
                        ((MirrorMapDriver) driver).container = host.getContainer(R.id.fl_map_view);
                        driver.onAttach();
                        driver.bundle = bundle;
                        driver.view = driver.onCreateView(LayoutInflater.from(host.getContext()), driver.container);
                        driver.view.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                            @Override
                            public void onViewAttachedToWindow(View v) {
                                driver.view.removeOnAttachStateChangeListener(this);

                                MirrorImHelper helper = host.getImHelper();
                                if (helper != null) {
                                    helper.setCurrentDriver(driver);
                                }
                                final Runnable runnable = () -> {
                                    popAll(oldDrivers, driver);
                                };
                                final Anim enterAnim = driver.getEnterAnim();
                                if (enterAnim == null) {
                                    runnable.run();
                                } else {
                                    enterAnim.start(driver.view, runnable);
                                }
                            }

                            // The parameter shadows the field, so removal from the real stack
                            // needs MirrorMapDriverManager.this.drivers. Drivers are popped from
                            // the top of the snapshot down, each is removed from its container and
                            // the stack, then paused and destroyed.
                            private void popAll(Stack<MirrorBaseDriver> drivers, MirrorBaseDriver currentDriver) {
                                if (drivers.size() > 0) {
                                    MirrorBaseDriver d;
                                    do {
                                        d = drivers.pop();
                                        d.container.removeView(d.view);
                                        MirrorMapDriverManager.this.drivers.remove(d);
                                        d.onPause();
                                        d.onDestroy();
                                    } while (drivers.size() > 0);
                                }
                                // Runs even when the snapshot was empty, so the new driver is
                                // resumed in every case.
                                currentDriver.onResume();
                            }
                        });
                        drivers.push(driver);
                        driver.onViewCreate(driver.view);
                        driver.container.addView(driver.view);
                    } catch (Exception e) {
                        L.e("MirrorMapDriverManager", e);
                    }
                }

            }
        });
    }

    /**
     * Destroys every driver from bottom to top without calling onPause, empties the stack, then
     * drops any runnables still queued on the main handler.
     */
    public void onDestroy() {
        if (drivers.size() > 0) {
            for (MirrorBaseDriver d : drivers) {
                d.onDestroy();
            }
            drivers.clear();
        }

        if (this.mainHandler != null) {
            this.mainHandler.removeCallbacksAndMessages(null);
            this.mainHandler = null;
        }
    }

    /**
     * With one driver, that driver's answer is returned, so the host can handle back itself. With
     * more, true is always returned and the top is popped if it did not handle back. For example,
     * with [A, B] and B returning false, B is popped and the result is true.
     */
    public synchronized boolean onBackPressed() {
        int size = drivers.size();
        if (size > 0) {
            MirrorBaseDriver top = getTop();
            if (top != null) {
                if (size == 1) {
                    return top.onBackPressed();
                } else {
                    boolean handled = top.onBackPressed();
                    if (!handled) {
                        pop();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same as startForResult(driver, bundle, requestCode) with an empty Bundle.
     */
    public void startForResult(@NonNull MirrorBaseDriver driver, int requestCode) {
        startForResult(driver, new Bundle(), requestCode);
    }

    /**
     * Works like add but records requestCode on the driver, so its result goes to whatever is
     * below it when it is popped.
     */
    public void startForResult(@NonNull final MirrorBaseDriver driver, @NonNull final Bundle bundle, final int requestCode) {
        // Integer.MAX_VALUE is the code that means no result is expected, so it cannot be used as
        // a real request code.
        if (requestCode == Integer.MAX_VALUE) {
            throw new RuntimeException("not use Integer.MAX_VAULE to requestCode");
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final MirrorBaseDriver oldTop = getTop();
                ((MirrorMapDriver) driver).manager = MirrorMapDriverManager.this;
                ((MirrorMapDriver) driver).host = new WeakReference<>(host);
                ((MirrorMapDriver) driver).container = host.getContainer(R.id.fl_map_view);
                final Runnable runnable = () -> attach(driver, bundle, requestCode, oldTop);
                if (driver.container.getWidth() > 0 && driver.container.getHeight() > 0) {
                    runnable.run();
                } else {
                    L.d("MirrorMapDriverManager", "waitAttach()");
                    driver.container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            driver.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            runnable.run();
                        }
                    });
                }
            }

            // Same sequence as add's attach; here requestCode carries the caller's code instead of
            // the sentinel.
            private void attach(final MirrorBaseDriver needAttach, Bundle bundle, int requestCode, final MirrorBaseDriver old) {
                needAttach.onAttach();
                needAttach.bundle = bundle;
                needAttach.requestCode = requestCode;
                needAttach.view = needAttach.onCreateView(LayoutInflater.from(host.getContext()), needAttach.container);
                needAttach.view.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        L.d("MirrorMapDriverManager", needAttach.getClass().getSimpleName() + " onViewAttachedToWindow() ->> ");
                        needAttach.view.removeOnAttachStateChangeListener(this);

                        MirrorImHelper helper = host.getImHelper();
                        if (helper != null) {
                            helper.setCurrentDriver(needAttach);
                        }
                        final Runnable runnable = () -> {

                            if (old != null) {
                                old.view.setVisibility(View.GONE);
                                old.onPause();
                            }
                            needAttach.onResume();
                        };
                        final Anim enterAnim = needAttach.getEnterAnim();
                        if (enterAnim == null) {
                            runnable.run();
                        } else {
                            enterAnim.start(needAttach.view, runnable);
                        }

                    }
                });
                drivers.push(needAttach);
                needAttach.onViewCreate(needAttach.view);
                needAttach.container.addView(needAttach.view);

            }
        });

    }

    /**
     * The result fields are read before the driver is paused and destroyed. If the stack is now
     * empty, the host gets the result (for a real request code) and onResume. Otherwise the new
     * top becomes the IM helper's current driver and gets the result.
     */
    public final void onExitFinished(Anim exitAnim, MirrorBaseDriver layer) {
        if (exitAnim != null) {
            if (layer.container != null) {
                layer.container.endViewTransition(layer.view);
            }
        }
        int requestCode = layer.requestCode;
        int resultCode = layer.resultCode;
        Bundle resultData = layer.resultData;
        layer.onPause();
        layer.onDestroy();
        MirrorBaseDriver nowTop = getTop();
        if (nowTop == null) {
            if (requestCode != Integer.MAX_VALUE) {
                host.onLayerResult(requestCode, resultCode, resultData);
            }
            host.onResume();
        } else {
            MirrorImHelper helper = host.getImHelper();
            if (helper != null) {
                helper.setCurrentDriver(nowTop);
            }
            // A new top whose onLayerResult returns true does not get onResume. For example,
            // requestCode 7 handled by the new top returning true logs the skip; with the sentinel
            // code onLayerResult is not called at all and onResume always runs.
            if (requestCode == Integer.MAX_VALUE || !nowTop.onLayerResult(requestCode, resultCode, resultData)) {
                nowTop.onResume();
            } else {
                L.w("MirrorMapDriverManager", "skip " + nowTop.TAG() + " onResume()");
            }
        }
    }

    /**
     * On the main thread the runnable runs at once, before this method returns. From another
     * thread it is posted; once onDestroy has nulled the handler, it is not run at all.
     */
    public final void runOnMainThread(@NonNull Runnable runnable) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            if (mainHandler != null) {
                mainHandler.post(runnable);
            }
        }
    }

    /**
     * Reaches every driver, hidden ones included, from bottom to top in stack order, so drivers
     * below the top are already themed when they become visible again.
     */
    public void applyTheme(Theme theme) {
        if (drivers.size() > 0) {
            for (MirrorBaseDriver d : drivers) {
                d.onThemeChanged(theme);
            }
        }
    }

    /**
     * Counts hidden drivers too, not only the visible top.
     */
    public int getDriverCount() {
        return drivers.size();
    }

    /**
     * Empty implementations of both callbacks, so the anonymous listeners above need to override
     * only onViewAttachedToWindow.
     */
    public static class OnAttachStateChangeListener implements View.OnAttachStateChangeListener {
        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {

        }
    }
}
