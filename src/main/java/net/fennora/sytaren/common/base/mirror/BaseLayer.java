/*
 * Gives every layer shown in the mirror container a shared lifecycle, theme handling and slide
 * animations. The final onViewCreate drives setup: it calls onCreate, applies the status-bar
 * padding when needed and registers the theme listener. onDestroy unregisters that listener under
 * the same condition. The preparing flag is true from onCreate until onResume, and
 * onResume/onPause open and close page tracking for the layer's tag. Subclasses adjust behaviour
 * by overriding the boolean hooks, and must call super in every @CallSuper method so that the
 * flag, the tracking and the theme listener stay consistent.
 */
package net.fennora.sytaren.common.base.mirror;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.MobclickAgent;
import net.fennora.sytaren.common.R;
import net.fennora.sytaren.common.base.inter.OnImPlayingListener;
import net.fennora.sytaren.common.base.mirror.anim.Anim;
import net.fennora.sytaren.common.base.mirror.anim.TranslateAnim;
import net.fennora.sytaren.common.factory.FontFactory;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.TranslucentStatusUtil;

/**
 * Layer基类
 */
public abstract class BaseLayer extends Layer implements OnImPlayingListener, OnThemeChangedListener {
    /**
     * 容器ID
     */
    @Override
    public int containerId() {
        // Layers are placed into the view with this id unless a subclass overrides it.
        return R.id_2.mirror_container;
    }

    /**
     * Called from onViewCreate once the view is inflated; it sets preparing to true.
     */
    @CallSuper
    public void onCreate(@NonNull View view) {
        L.d("Layer", TAG() + " onCreate() --->> ");
        preparing = true;
    }

    @Override
    @CallSuper
    public void onPostCreate() {
        L.d("Layer", TAG() + " onPostCreate() --->> ");
    }

    @CallSuper
    public void onResumeAttach() {
        L.d("Layer", TAG() + " onResumeAttach() --->> ");
    }

    @Override
    @CallSuper
    public void onResume() {
        // preparing becomes false here, and page tracking starts under TAG(), matching the
        // onPageEnd call in onPause.
        L.d("Layer", TAG() + " onResume() --->> ");
        preparing = false;
        MobclickAgent.onPageStart(TAG());
    }

    @Override
    @CallSuper
    public void onActivityStart() {
        L.d("Layer", TAG() + " onActivityStart() --->> ");
    }

    @Override
    @CallSuper
    public void onActivityResume() {
        L.d("Layer", TAG() + " onActivityResume() --->> ");
    }

    @Override
    @CallSuper
    public void onActivityPause() {
        L.d("Layer", TAG() + " onActivityPause() --->> ");
    }

    @CallSuper
    @Override
    public void onPause() {
        L.d("Layer", TAG() + " onPause() --->> ");
        MobclickAgent.onPageEnd(TAG());
    }

    @Override
    @CallSuper
    public void onActivityStop() {
        L.d("Layer", TAG() + " onActivityStop() --->> ");
    }

    /**
     * Hook that returns false by default; subclasses may override it.
     */
    public boolean goneConnectFloatBar() {
        return false;
    }

    @Override
    @CallSuper
    public void onDestroy() {
        L.d("Layer", TAG() + " onDestroy() --->> ");
        /** 移除主题监听.*/
        if (useThemeListenerBySelf()) {
            L.v("Layer", TAG() + " onDestroy()  useThemeListenerBySelf");
        } else {
            // Removal depends on the same useThemeListenerBySelf check as registration in
            // onViewCreate. That method must therefore return the same value for the layer's whole
            // life, or the listener is left registered or removed twice.
            ThemeManager.get().removeThemeChangeListener(getContext(), this);
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {
        // The font factory is installed on the inflater before inflating, so the inflated views go
        // through it.
        FontFactory.setFactory(getContext(), inflater);
        // Passing false attaches nothing here; the layer system adds the view to its container
        // itself.
        return inflater.inflate(getLayoutId(), viewGroup, false);
    }

    /**
     * Final so that every layer gets this order: onCreate first, then the padding, then theme
     * registration.
     */
    @Override
    public final void onViewCreate(@NonNull View view) {
        L.d("Layer", TAG() + " onViewCreate() " + getContext().getResources().getDisplayMetrics());
        onCreate(view);

        // 应用状态栏高度（仅当 Context 是 Activity 时）
        if (getContext() instanceof Activity && !shouldApplyStatusBarMargin()) {
            // Padding is added only when the context is an Activity and the subclass has not
            // chosen to handle the status bar with its own margin.
            TranslucentStatusUtil.applyStatusBarPadding(view);
        }

        // Layers that manage themes themselves skip both this registration and the background
        // change in onThemeChanged.
        if (useThemeListenerBySelf()) {
            L.v("Layer", TAG() + " onViewCreate() useThemeListenerBySelf");
        } else {
            /** 初始化主题监听.*/
            ThemeManager.get().addThemeChangeListener(getContext(), this);
        }

    }

    @Override
    @CallSuper
    public void onSplitMirrorStart() {
        L.d("Layer", TAG() + " onSplitMirrorStart() --->> ");
    }

    @Override
    @CallSuper
    public void onSplitMirrorStop() {
        L.d("Layer", TAG() + " onSplitMirrorStop() --->> ");
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        // By default every theme change replaces the root view's background with the theme's
        // version of the default layer drawable.
        if (!useThemeListenerBySelf()) {
            /** 主题变更改背景.*/
            getView().setBackground(theme.drawable(getContext(), R.drawable.theme_bg_layer_default));
        }
    }

    /**
     * onThemeChanged 自己维护.
     */
    public boolean useThemeListenerBySelf() {
        return false; /* 默认不自己维护 */
    }

    /**
     * 是否准备中：onCreate 之后为 true，onResume 之后为 false。
     */
    public boolean isPreparing() {
        // True between onCreate and onResume, for example while a freshly created layer waits for
        // its first resume.
        return this.preparing;
    }

    /**
     * 是否准备中。
     */
    public boolean preparing = false;

    @Nullable
    @Override
    public Anim createEnterAnim() {
        // No enter animation is used when the layer is hosted directly in an Activity, or when the
        // owner disables animations.
        if (getContext() instanceof Activity) {
            return null;
        }

        Owner owner = getOwner();
        if (owner instanceof LayerAnimOwner) {
            /**
             * 是否禁用动画.
             */
            if (((LayerAnimOwner) owner).disableAnim()) {
                return null;
            }
        }
        Rect containerSize = getContainerSize();
        // The layer slides in from the right. In a container 1080 px wide the start value is 1080
        // and the end value is 0.
        return new TranslateAnim(/* 右边进入 */ containerSize.width(), /* 原始位置 */ 0, 0, 0);
    }

    @Nullable
    @Override
    public Anim createExitAnim() {
        // The same rules as createEnterAnim decide when no animation is used.
        if (getContext() instanceof Activity) {
            return null;
        }

        Owner owner = getOwner();
        if (owner instanceof LayerAnimOwner) {
            /**
             * 是否禁用动画.
             */
            if (((LayerAnimOwner) owner).disableAnim()) {
                return null;
            }
        }
        Rect containerSize = getContainerSize();

        // This is the mirror of the enter animation: in a 1080 px container the layer moves from 0
        // to 1080 and leaves to the right.
        return new TranslateAnim(/* 原始位置 */ 0, /* 右边移除 */containerSize.width(), 0, 0);
    }

    /**
     * 是否应用状态栏 margin（避免遮挡内容）
     * 返回 true 时不自动添加状态栏 padding，由布局自己添加margin.
     */
    public boolean shouldApplyStatusBarMargin() {
        // Returning true stops onViewCreate from adding status-bar padding.
        return false;
    }

    @Override
    public void onPlayImStart(String mes) {
    }

    @Override
    public void onPlayImEnd() {
    }

    @Override
    public void onPlayImPause() {
    }

    /** The theme's mode (light, dark or by the time of day) was chosen anew. */
    public void onThemeModeChanged(@NonNull net.fennora.sytaren.theme.ThemeMode mode) {
        // Default only logs the new mode; subclasses override it to react.
        L.d("Layer", TAG() + " onThemeModeChanged " + mode);
    }
}
