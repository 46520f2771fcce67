/*
 * Routes Runnables between the Android main thread and shared background pools. A lazily created
 * singleton's constructor stores the InnerThreadPoolExecutor singleton in the static
 * sThreadPoolExecutor, which execute and executeImmediately submit to after checking pool state
 * and the application-exit flag. Delayed work goes through a dedicated HandlerThread: each posting
 * gets a fresh message id, recorded per Runnable so removeExecuteDelay can cancel it until it is
 * handed to the pool. Main-thread work is posted to a lazily created main-looper Handler, or runs
 * inline when the caller is already on the main thread.
 */
package net.fennora.sytaren;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.fennora.sytaren.utils.L;

@SuppressWarnings({"WeakerAccess", "unused", "CanBeFinal"})
public class CBThreadPoolExecutor {

    // Once set, execute and executeImmediately log and drop every new command until
    // setApplicationStart clears the flag.
    public void setApplicationExit() {
        isApplicationExit = true;
    }

    public void setApplicationStart() {
        isApplicationExit = false;
    }

    public static final String TAG = "CBThreadPoolExecutor";
    public static ThreadPoolExecutor sThreadPoolExecutor;
    // Starts at 1, so factory threads are named "CBThreadPool #1", "#2" and so on, numbered across
    // both pools because both use S_THREAD_FACTORY.
    public static final AtomicInteger M_COUNT = new AtomicInteger(1);
    // Socket timeouts and unknown-host failures only print their stack trace; any other uncaught
    // throwable goes to L.e together with the failing thread.
    public static Thread.UncaughtExceptionHandler sThreadUncaughtExceptionHandler = (t, throwable) -> {
        if (throwable instanceof SocketTimeoutException
                || throwable instanceof UnknownHostException) {
            throwable.printStackTrace();
        } else {
            L.e(TAG, t, throwable);
        }
    };

    public static final ThreadFactory S_THREAD_FACTORY = new ThreadFactory() {
        @NonNull
        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(r, "CBThreadPool #" + M_COUNT.getAndIncrement());
            thread.setUncaughtExceptionHandler(sThreadUncaughtExceptionHandler);
            return thread;
        }
    };

    // With an unbounded queue, ThreadPoolExecutor adds threads beyond the core size only when the
    // queue refuses a task, which never happens here, so one worker runs tasks one at a time in
    // submission order.
    @NonNull
    public static final ThreadPoolExecutor sSingleTaskThreadPoolExecutor = new ThreadPoolExecutor(1, 128,
            0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), S_THREAD_FACTORY);

    public static class InnerThreadPoolExecutor extends ThreadPoolExecutor {

        /**
         * 可用的CPU数
         */
        public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
        /**
         * 核心池的大小（即线程池中的线程数目大于这个参数时，提交的任务会被放进任务缓存队列）
         */
        public static final int CORE_POOL_SIZE = CPU_COUNT;
        /**
         * 线程池最大线程数
         */
        public static final int MAXIMUM_POOL_SIZE = Integer.MAX_VALUE;
        /**
         * 线程池中超过corePoolSize数目的空闲线程最大存活时间；可以allowCoreThreadTimeOut(true)使得核心线程有效时间
         */
        public static final int KEEP_ALIVE = 10;
        /**
         * 任务缓存队列及排队策略
         */
        public static final BlockingQueue<Runnable> S_POOL_WORK_QUEUE = new LinkedBlockingQueue<>(128);

        /*
         * 创建线程池
         */
        public InnerThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        }

        @Override
        public void beforeExecute(Thread t, Runnable r) {
            super.beforeExecute(t, r);
            // Runs on the worker thread just before the task, so afterExecute on that same thread
            // reads this task's start time.
            sStartTime.set(System.currentTimeMillis());
        }

        /**
         * Thread-local because several workers time their own tasks at once; a shared field would
         * mix up their start times.
         */
        public static ThreadLocal<Long> sStartTime = new ThreadLocal<>();

        @Override
        public void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);
            Long startTime = sStartTime.get();
            long INTERVAL = 50L;
            // Without a recorded start the cost becomes the full current epoch time, so such a
            // task is always logged as slow.
            final long cost = System.currentTimeMillis() - (startTime == null ? 0 : startTime);
            if (cost > INTERVAL) {
                String name = r.toString();
                // A RunnableWithName is logged by its getName(); any other task by its toString().
                if (r instanceof RunnableWithName) {
                    name = ((RunnableWithName) r).getName();
                }
                L.e(TAG, name + "  cost:" + cost);
            }
        }

        public static InnerThreadPoolExecutor sInnerThreadPoolExecutor;

        @NonNull
        public static synchronized InnerThreadPoolExecutor getInstance() {
            if (sInnerThreadPoolExecutor == null) {
                // The core size equals the CPU count and the queue holds 128 tasks, so with 8 CPUs
                // tasks 1 to 8 start threads, 9 to 136 wait in the queue, and the 137th starts a
                // ninth thread, which is discarded after 10 idle seconds.
                sInnerThreadPoolExecutor = new InnerThreadPoolExecutor(CORE_POOL_SIZE,
                        MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, S_POOL_WORK_QUEUE,
                        S_THREAD_FACTORY);
            }
            return sInnerThreadPoolExecutor;
        }
    }

    // 在主线程中执行任务
    public static Handler mMainHandler;

    // 获取Handler
    @NonNull
    public static synchronized Handler mainHandler() {
        if (mMainHandler == null) {
            // Bound to the main Looper, so posted work runs on the main thread whichever thread
            // posts it.
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        return mMainHandler;
    }

    /**
     * @return true：当前在主线程；false：当前不在主线程
     */
    public static boolean onMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * 主线程中执行任务
     */
    public static void runOnMainThread(@NonNull Runnable r) {
        runOnMainThread(r, 0L);
    }

    /**
     * 延时在主线程中执行任务
     */
    public static void runOnMainThread(@NonNull Runnable r, long delay) {
        // A positive delay is always posted, even from the main thread; zero or a negative delay
        // runs inline on the main thread, otherwise is posted, and a refused post is only logged.
        if (delay > 0) {
            mainHandler().postDelayed(r, delay);
        } else {
            if (onMainThread()) {
                r.run();
            } else {
                if (!mainHandler().post(r)) {
                    L.ps(TAG, "runOnMainThread post fail!");
                }
            }
        }
    }

    /**
     * 移出主线程中即将执行任务
     */
    public static void removeOnMainDelayRunnable(@NonNull Runnable r) {
        // Only cancels pending posts of this exact Runnable; one that already ran inline is
        // unaffected.
        mainHandler().removeCallbacks(r);
    }

    /**
     * 强制开新线程
     */
    public static void runOnNewSubThread(@NonNull Runnable r) {
        runOnSubThread(r, true);
    }

    /**
     * 跑在子线程中
     */
    public static void runOnSubThread(@NonNull Runnable r) {
        runOnSubThread(r, false);
    }

    /**
     * 跑在子线程中
     *
     * @param needNewThread 如果当前线程为子线程，是否需要新开一个线程运行
     */
    public static void runOnSubThread(@NonNull Runnable r, boolean needNewThread) {
        // From the main thread the command always goes to the pool; from any other thread it runs
        // inline on the caller unless needNewThread is true, in which case it is queued to the
        // pool and may reuse an existing worker.
        if (onMainThread()) {
            getThreadPoolExecutor().execute(r);
        } else {
            if (needNewThread) {
                getThreadPoolExecutor().execute(r);
            } else {
                r.run();
            }
        }
    }

    public static CBThreadPoolExecutor sInstance;

    /**
     * 采用单例模式，防止多次初始化线程池和任务队列
     */
    @NonNull
    public static synchronized CBThreadPoolExecutor getThreadPoolExecutor() {
        if (sInstance == null) {
            sInstance = new CBThreadPoolExecutor();
        }
        return sInstance;
    }

    public CBThreadPoolExecutor() {
        // Every instance shares the one inner pool through this static field.
        sThreadPoolExecutor = InnerThreadPoolExecutor.getInstance();
    }

    public static Handler mDelayHandler;

    public static synchronized Handler delayHandler() {
        if (mDelayHandler == null) {
            HandlerThread t = new HandlerThread("DelayHandler");
            // The thread must be started before getLooper, which waits for its Looper to be
            // prepared.
            t.start();
            mDelayHandler = new Handler(t.getLooper()) {
                @Override
                public void dispatchMessage(@NonNull Message msg) {
                    // Ids from mMsgId start at 1, so positive what values are executeDelay
                    // postings; other messages are dispatched normally.
                    if (msg.what > 0) {
                        Runnable r = (Runnable) msg.obj;
                        CBThreadPoolExecutor InternalExecutor = getThreadPoolExecutor();
                        // The map entry is dropped before the task is handed to the pool when it
                        // still belongs to this posting, so removeExecuteDelay after this point
                        // finds nothing to cancel.
                        synchronized (InternalExecutor.mDelayRunnableMap) {
                            Integer id = InternalExecutor.mDelayRunnableMap.get(r);
                            // The id check keeps a newer posting's entry: posting r as id 3 and
                            // again as id 4 leaves r mapped to 4, so when message 3 fires the
                            // entry stays and message 4 can still be cancelled.
                            if (id != null && id == msg.what) {
                                InternalExecutor.mDelayRunnableMap.remove(r);
                            }
                        }
                        // Goes through execute, so tasks due after exit or shutdown are dropped.
                        InternalExecutor.execute(r);
                    } else {
                        super.dispatchMessage(msg);
                    }
                }
            };
        }
        return mDelayHandler;
    }

    @SuppressWarnings("all")
    public final AtomicInteger mMsgId = new AtomicInteger(1);
    @NonNull
    public final Hashtable<Runnable, Integer> mDelayRunnableMap = new Hashtable<>();

    /**
     * 延时任务
     */
    public void executeDelay(@NonNull Runnable command, int delayTime) {
        if (delayTime > 0) {
            Handler handler = delayHandler();
            Message message = handler.obtainMessage(mMsgId.getAndIncrement(), command);
            // The entry is stored before sending so it already exists when the message fires.
            mDelayRunnableMap.put(command, message.what);
            handler.sendMessageDelayed(message, delayTime);
        } else {
            execute(command);
        }
    }

    public void removeExecuteDelay(@NonNull Runnable command) {
        // Cancels only the latest posting of this Runnable, since earlier ids were overwritten in
        // the map.
        Integer msg = mDelayRunnableMap.remove(command);
        if (msg != null) {
            delayHandler().removeMessages(msg);
        }
    }

    public boolean isApplicationExit;

    public static boolean isApplicationExit() {
        // Creates the singleton if needed, so the flag reads false before any instance exists.
        return getThreadPoolExecutor().isApplicationExit;
    }

    public void executeImmediately(Runnable command) {
        if (sThreadPoolExecutor.isShutdown()
                || sThreadPoolExecutor.isTerminating()
                || sThreadPoolExecutor.isTerminated()
                || isApplicationExit) {
            L.e(TAG, "drop by exit:" + command);
            return;
        }
        // Below core-size activity the pool is used; otherwise, for example with 4 CPUs and 4 busy
        // workers, the command gets its own unpooled, untimed thread instead of waiting in the
        // queue.
        if (sThreadPoolExecutor.getActiveCount() < sThreadPoolExecutor.getCorePoolSize()) {
            execute(command);
        } else {
            L.d(TAG, "start new Thread!");
            Thread thread = new Thread(command, "CBThreadPool##");
            thread.setUncaughtExceptionHandler(sThreadUncaughtExceptionHandler);
            thread.start();
        }
    }

    public void execute(@NonNull Runnable command) {
        if (sThreadPoolExecutor.isShutdown()) {
            L.e(TAG, "drop by (sThreadPoolExecutor.isShutdown()) exit:" + command);
        } else if (sThreadPoolExecutor.isTerminating()) {
            L.e(TAG, "drop by (sThreadPoolExecutor.isTerminating()) exit:" + command);
        } else if (sThreadPoolExecutor.isTerminated()) {
            L.e(TAG, "drop by (sThreadPoolExecutor.isTerminated()) exit:" + command);
        } else if (isApplicationExit) {
            L.e(TAG, "drop by (isApplicationExit) exit:" + command);
        } else {
            try {
                // The active count is read only for logging.
                final int activeCount = sThreadPoolExecutor.getActiveCount();
                if (activeCount > 0) {
                    L.v(TAG, "ActiveCount:" + activeCount + ",execute:" + command);
                }
                sThreadPoolExecutor.execute(command);
            } catch (Throwable e) {
                L.e(TAG, e);
            }
        }
    }

    /**
     * 获取单片线程池
     */
    public static ThreadPoolExecutor getSingleTaskThreadPoolExecutor() {
        return sSingleTaskThreadPoolExecutor;
    }
}
