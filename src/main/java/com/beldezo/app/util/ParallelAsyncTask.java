/*
 * Runs doInBackground on a pooled background thread and delivers the result to the main thread.
 * Each task wraps a WorkerCallable in a FutureTask. executeOnExecutor marks the task RUNNING,
 * calls onPreExecute on the caller's thread and hands the future to an executor. The worker posts
 * its result to a lazily created main-looper Handler, which calls finish; finish picks onCancelled
 * or onPostExecute and then sets FINISHED. A task can be executed only once, and all tasks share
 * the static pool, queue and handler.
 */
package com.beldezo.app.util;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 提供给并发量大的后台任务使用，默认情况下，使用内置线程池。
 * 注意避免内存泄露。
 */

public abstract class ParallelAsyncTask<Params, Progress, Result> {

    private static final String LOG_TAG = "ParallelAsyncTask";
    /**
     * Runs submitted runnables one at a time, in submission order, each on the shared thread pool.
     */
    public static final Executor serialExecutor;
    private static MainHandler mainHandler;

    private static final int cpuCount;

    /**
     * The pool keeps cpu count + 1 core threads and grows to at most 2 * cpu count + 1; for
     * example 4 cores give 5 and 9.
     */
    private static final int corePoolSize;

    private static final int maximumPoolSize;

    /**
     * 默认通过线程池执行任务
     */
    public static final Executor threadPoolExecutor;
    /**
     * 默认读线程池中获取线程执行任务
     */
    private static volatile Executor defaultExecutor;

    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;

    /**
     * Goes from PENDING to RUNNING in executeOnExecutor and from RUNNING to FINISHED in finish on
     * the main thread. It is volatile because it is read and written on different threads.
     */
    private volatile Status status = Status.PENDING;

    private static final ThreadFactory threadFactory;
    /**
     * Holds up to 128 runnables. New threads beyond the core size are created only once the queue
     * is full. With the queue full and all maximumPoolSize threads busy, ThreadPoolExecutor's
     * default policy throws RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> workQueue;

    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Set as soon as call starts. done() then posts a result only for a future that never ran,
     * because call posts its own result.
     */
    private final AtomicBoolean taskInvoked = new AtomicBoolean();

    static {
        cpuCount = Runtime.getRuntime().availableProcessors();
        corePoolSize = cpuCount + 1;
        maximumPoolSize = cpuCount * 2 + 1;
        threadFactory = new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "ParallelAsyncTask #" + count.getAndIncrement());
            }
        };
        workQueue = new LinkedBlockingQueue<>(128);
        // Threads above the core count exit after one idle second.
        threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 1, TimeUnit.SECONDS,
                workQueue, threadFactory);
        defaultExecutor = threadPoolExecutor;
        serialExecutor = new SerialExecutor();
    }

    /**
     * Creates the single main-looper handler lazily, under the class lock, so concurrent first
     * posts share one instance.
     */
    private static Handler getHandler() {
        synchronized (ParallelAsyncTask.class) {
            if (mainHandler == null) {
                mainHandler = new MainHandler();
            }
            return mainHandler;
        }
    }

    private final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {
        /**
         * Computes a result, or throws an exception if unable to do so.
         *
         * @return computed result
         */
        @Override
        public Result call() {
            // Must be set before any work runs, so that done() knows the result is, or will be,
            // posted from this thread.
            taskInvoked.set(true);
            Result result = null;
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            //noinspection unchecked
            result = doInBackground(params);
            // Sends any Binder commands still queued on this thread before the result is posted.
            Binder.flushPendingCommands();
            // postResult hands back the same value, so the future's get() also returns it.
            return postResult(result);
        }
    };

    /**
     * done runs on whichever thread completes the future. It only posts a result when call never
     * started.
     */
    private final FutureTask<Result> future = new FutureTask<Result>(worker) {
        @Override
        protected void done() {
            try {
                postResultIfNotCancelled(get());
            } catch (InterruptedException e) {
                Log.w(LOG_TAG, e);
            } catch (ExecutionException e) {
                // An exception from doInBackground is rethrown on the worker thread, keeping the
                // original cause.
                throw new RuntimeException("An error occurred while executing doInBackground()",
                        e.getCause());
            } catch (CancellationException e) {
                // A future cancelled before it ran still posts null, so the task still goes
                // through finish.
                postResultIfNotCancelled(null);
            }
        }
    };

    private void postResultIfNotCancelled(Result result) {
        if (!taskInvoked.get()) {
            postResult(result);
        }
    }

    /**
     * Pairs the result with this task, so the shared static handler knows which instance to
     * finish; the value travels as data[0].
     */
    private Result postResult(Result result) {
        Message message = getHandler().obtainMessage(MESSAGE_POST_RESULT, new AsyncTaskResult<>(this,
                result));
        message.sendToTarget();
        return result;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final ParallelAsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(defaultExecutor, params);
    }

    public final ParallelAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec,
                                                                               Params... params) {
        // Only a PENDING task gets past this check; a second call throws, whether the task is
        // still running or already finished.
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
                default:
                    break;
            }
        }
        status = Status.RUNNING;

        // onPreExecute runs synchronously on the caller's thread before queuing. params are
        // assigned before exec.execute, so the worker sees them.
        onPreExecute();
        worker.params = params;
        exec.execute(future);
        return this;
    }

    /**
     * Called only from MainHandler, so both callbacks run on the main thread. FINISHED is set
     * after the callback returns.
     */
    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        status = Status.FINISHED;
    }

    public enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that the task has finished.
         */
        FINISHED,
    }

    private abstract static class WorkerCallable<Params, Result> implements Callable<Result> {
        /**
         * Carries the execute arguments into call.
         */
        Params[] params;
    }

    /**
     * Bound to the main looper, so every callback it dispatches runs on the UI thread, whichever
     * thread posted the message.
     */
    private static class MainHandler extends Handler {
        public MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            AsyncTaskResult<?> result = (AsyncTaskResult<?>) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // A result message carries one value at data[0], while a progress message
                    // passes the whole array.
                    result.task.finish(result.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.task.onProgressUpdate(result.data);
                    break;
            }
        }
    }

    private static class AsyncTaskResult<Data> {
        final ParallelAsyncTask task;
        final Data[] data;

        AsyncTaskResult(ParallelAsyncTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    /**
     * Wraps each runnable so that its finally block schedules the next one. As a result, at most
     * one runnable from this queue is with the pool at a time.
     */
    private static class SerialExecutor  implements Executor {
        final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        Runnable active;

        public synchronized void execute(final Runnable r) {
            tasks.offer(new Runnable() {
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // Starts the chain only when nothing is active; otherwise the running wrapper's
            // finally block picks up this entry.
            if (active == null) {
                scheduleNext();
            }
        }

        /**
         * Synchronized like execute, so active and the deque always change together.
         */
        protected synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                threadPoolExecutor.execute(active);
            }
        }
    }
}
