/*
 * Shows mirror dialogs as a stack of full-size child views. show, dismiss and dismissAll only post
 * messages, and the weakly referenced Handler performs the actual work later on its looper thread.
 * The container takes touches and focus only while at least one dialog is on the stack, and gives
 * them back once the stack is empty. The stack top is the most recently shown dialog, and it is
 * reported as resumed after the dialog above it is dismissed. Each change is reported to the
 * optional EventListener.
 */
package net.fennora.sytaren.common.base.mirror;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Stack;

import net.fennora.sytaren.common.bluetoothpair.MirrorAutoPairDialog;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.WeakReferenceHandler;

/**
 * 弹窗容器.
 */
public class DialogContainer extends FrameLayout {
    /**
     * Show messages are numbered from this value, which keeps them apart from the dismiss codes 1
     * and 2 used by the Handler.
     */
    public static final int MSG_SHOW = 10;

    /**
     * The order of this stack matches the order in which the dialog views were added; the top is
     * the dialog shown last.
     */
    public final Stack<MirrorDialog> dialogStack;

    public EventListener eventListener;

    /**
     * Holds the container only weakly, so messages still in the queue do not keep it alive.
     */
    public final Handler handler;

    public DialogContainer(@NonNull Context context) {
        this(context, null);
    }

    public DialogContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        L.d("DialogContainer", "init context:" + context);
        // 不可点击
        setClickable(false);
        // While the container is empty and neither clickable nor focusable, touches reach the
        // views beneath it.
        setFocusable(false);
        dialogStack = new Stack<>();
        handler = new Handler(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        L.d("DialogContainer", "onKeyDown  " + "keyCode == " + keyCode);
        // The back key is always consumed, so it never reaches views beyond the container, whether
        // or not a dialog is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 异步显示dialog
     */
    public synchronized int show(@NonNull MirrorDialog dialog) {
        // Each call gets its own message id, so removeShowMessage can cancel one pending show
        // without touching the others.
        Message msg = handler.obtainMessage();
        // For example, the first call posts id 10 and the next posts 11.
        msg.what = messageSeq++;
        msg.obj = dialog;
        handler.sendMessage(msg);
        return msg.what;
    }

    /** 控制一下显示消息id .*/
    public int messageSeq = MSG_SHOW;

    /**
     * Only a show that is still queued can be cancelled; a dialog that is already shown is
     * unaffected.
     */
    public void removeShowMessage(int messageId) {
        handler.removeMessages(messageId);
    }

    public static void showDialog(DialogContainer container, @NonNull MirrorDialog dialog) {
        L.d("DialogContainer", "show() " + dialog + ", top.showCount = " + dialog.getShowCount());
        // A dialog already on the stack is not shown twice. A MirrorAutoPairDialog is also skipped
        // while any view tagged with that class's simple name is in the container.
        if (container.dialogStack.contains(dialog)) {
            L.d("DialogContainer", "return repeat show()->>> top: " + dialog);
            return;
        } else if (dialog instanceof MirrorAutoPairDialog) {
            // 特殊处理一下蓝牙Dialog.
            if (container.findViewWithTag(MirrorAutoPairDialog.class.getSimpleName()) != null) {
                L.d("DialogContainer", "return had shown MirrorAutoPairDialog");
                return;
            }
        }
        View dialogView = dialog.getRootView();
        ViewParent parent = dialogView.getParent();
        // A view that still has a parent is detached first, because ViewGroup.addView throws if
        // the child already has one.
        if (parent instanceof ViewGroup) {
            // 已有父容器则先移除
            L.e("DialogContainer", "repeat show need dismiss and remove stack ->>> top: " + dialog);
            ((ViewGroup) parent).removeView(dialogView);
        }
        // The dialog is pushed before its view is added, so isShowing is already true by the time
        // onShow runs.
        synchronized (container.dialogStack) {
            container.dialogStack.push(dialog);
        }
        // 触屏事件交给我处理
        container.setClickable(true);
        // From now on the container takes touches, so views beneath an open dialog cannot be
        // reached.
        container.setFocusable(true);
        // Each dialog fills the whole container, and later dialogs are drawn above earlier ones.
        container.addView(dialogView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dialog.runShowAnimator();
        dialog.onShow();
        L.e("DialogContainer", "real show()->>> " + dialog);
        if (container.eventListener != null) {
            container.eventListener.onShow(dialog);
        }
    }

    /** 指定dialog是否正在显示 .*/
    public synchronized boolean isShowing(MirrorDialog messageId) {
        // Only checks whether the dialog is on the stack; it can be true for a dialog covered by
        // later ones.
        return dialogStack.size() > 0 && dialogStack.contains(messageId);
    }

    /** 异步 dismiss 指定Dialog .*/
    public synchronized void dismiss(MirrorDialog dialog, int reason) {
        // Code 1 marks a single dismiss, and the reason travels in arg1.
        Message msg = handler.obtainMessage();
        // 1：dismiss 指定Dialog
        msg.what = 1;
        msg.obj = dialog;
        msg.arg1 = reason;
        handler.sendMessage(msg);
    }

    /**
     * dismiss 所有Dialog（异步）.
     */
    public void dismissAll() {
        L.ps("MirrorDialogLayer", "dismissAll()");
        Message msg = handler.obtainMessage();
        // 2：dismiss 所有Dialog
        msg.what = 2;
        // dismissAll always passes reason 1 to every dialog and to the listener.
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }

    /**
     * dismiss所有Dialogs.
     * 内部接口.
     */
    public static void dismissAllDialogs(DialogContainer container, int reason) {
        boolean hasDialog;
        synchronized (container) {
            hasDialog = container.dialogStack.size() > 0;
        }
        if (hasDialog) {
            /** 暂时不可点击操作.*/
            container.setClickable(false);
            container.setFocusable(false);

            L.e("DialogContainer", "dismissAll()->>> ");
            // All views are removed at once with no dismiss animation, unlike dismissDialog.
            container.removeAllViews();
            synchronized (container.dialogStack) {
                // onDismiss is called from the bottom of the stack to the top, and the stack is
                // cleared only after all of them have run.
                for (MirrorDialog mirrorDialog : container.dialogStack) {
                    mirrorDialog.onDismiss(reason);
                    L.d("DialogContainer", mirrorDialog.toString() + " dismiss()->>>");
                }

                synchronized (container.dialogStack) {
                    container.dialogStack.clear();
                }
            }

            // The listener is told once for the whole batch, not once per dialog.
            if (container.eventListener != null) {
                container.eventListener.onDismiss(reason);
            }
        }
    }

    /**
     * dismiss 执行
     * 内部接口.
     */
    public static void dismissDialog(DialogContainer container, @NonNull MirrorDialog dialog, int reason) {
        container.dismissDialog(dialog, reason);
    }

    /**
     * A dialog that is not on the stack (index -1) is ignored, so dismissing one twice has no
     * effect.
     */
    public final void dismissDialog(@NonNull MirrorDialog dialog, int reason) {
        int index = -1;
        try {
            index = dialogStack.indexOf(dialog);
        } catch (Exception e) {
            L.e("DialogContainer", e);
            L.e("DialogContainer", "dismiss() dialog: " + dialog + " mDialogStack.size: " + dialogStack.size());
        }
        try {
            L.d("DialogContainer", "dismiss() " + dialog + " index: " + index);
            if (index != -1) {
                synchronized (dialogStack) {
                    if (dialogStack.size() > 0) {
                        dialogStack.remove(index);
                    }
                }
                View dialogView = dialog.getRootView();
                // startViewTransition keeps the view drawn after the removeView below, until
                // endViewTransition runs once the animation has finished.
                startViewTransition(dialogView);
                dialog.runDismissAnimator(() -> onDismissAnimationEnd(dialogView, dialog, reason));
                // The view leaves the layout right away while its dismiss animation is still
                // playing.
                removeView(dialogView);
            }
        } catch (Exception e) {
            L.e("DialogContainer", e);
        }
    }

    /**
     * Runs when the dismiss animation ends: it finishes the transition, notifies the dialog and
     * listener, and then decides whether the container keeps taking touches.
     */
    public final void onDismissAnimationEnd(View dialogView, MirrorDialog dialog, int reason) {
        endViewTransition(dialogView);
        dialog.onDismiss(reason);
        L.e("DialogContainer", "real dismiss()->>> " + dialog);
        // Event listener
        if (eventListener != null) {
            eventListener.onDismiss(reason);
        }
        MirrorDialog resumeDialog = null;
        // The dialog now on top is the one shown just before the dismissed dialog, if any remain.
        if (dialogStack.size() > 0) {
            resumeDialog = dialogStack.peek();
        }
        // With nothing left on the stack, touches pass through to the views beneath again;
        // otherwise the new top dialog is reported as resumed.
        if (null == resumeDialog) {
            /** 没有任何dialog需要恢复, 重置触屏事件.*/
            setClickable(false);
            setFocusable(false);
            L.e("DialogContainer", "reset()->>>");
        } else {
            // 恢复dialog.
            setClickable(true);
            setFocusable(true);
            L.e("DialogContainer", "resume()->>> " + resumeDialog);
            if (eventListener != null) {
                eventListener.onResume(resumeDialog);
            }
        }
    }

    /**
     * Dialog的消息处理句柄
     */
    public static class Handler extends WeakReferenceHandler<DialogContainer> {
        /**
         * 构造函数，传入DialogContainer，以弱引用持有
         */
        public Handler(DialogContainer dialogContainer) {
            super(dialogContainer);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            DialogContainer dialogContainer = mWeakReferenceInstance.get();
            // If the container has been collected, the message is dropped.
            if (dialogContainer == null) {
                return;
            }
            // Codes 2 and 1 are the dismiss requests. Every other code is a show id from
            // messageSeq and is handled only when the message carries a MirrorDialog.
            switch (msg.what) {
                case 2: {
                    // Dismiss 所有Dialog.
                    dismissAllDialogs(dialogContainer, msg.arg1);
                    break;
                }
                case 1: {
                    // Dismiss 指定Dialog.
                    dismissDialog(dialogContainer, (MirrorDialog)msg.obj, msg.arg1);
                    break;
                }
                default: {
                    if (msg.obj instanceof MirrorDialog) {
                        showDialog(dialogContainer, (MirrorDialog)msg.obj);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Dialog容器监听.
     */
    public interface EventListener {
        void onShow(@NonNull MirrorDialog dialog);

        void onDismiss(int reason);

        void onResume(@NonNull MirrorDialog dialog);
    }

    /**
     * 设置Dialog状态监听
     */
    public void setEventListener(EventListener listener) {
        // Only one listener is kept; setting a new one replaces the old, and null stops all
        // notifications.
        this.eventListener = listener;
    }
}
