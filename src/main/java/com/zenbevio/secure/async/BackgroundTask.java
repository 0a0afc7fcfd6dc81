/*
 * Runs doInBackground on pool threads and sends the result to a static Handler, which calls finish
 * and then onPostExecute, or onCancelledWithResult if the task was cancelled. The Handler binds to
 * the Looper of the thread that first initializes this class, and that thread receives all finish
 * and progress callbacks. By default tasks go through a serial executor that queues them and hands
 * them to a shared thread pool. Status moves from PENDING to RUNNING to FINISHED, and each
 * instance may execute only once.
 */
package com.zenbevio.secure.async;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask {

    public static enum Status {
        PENDING, RUNNING, FINISHED,
    }

    /**
     * Queues wrapped runnables and starts one on the pool only when active is null; scheduleNext
     * is the only place in this class that changes active, so advancing after a task depends on
     * the SerialRunnable wrapper.
     */
    private static class SerialExecutor implements Executor {
        final TaskQueue tasks = new TaskQueue();
        Runnable active;

        /**
         * Synchronized together with execute, so the poll and the assignment to active cannot
         * interleave with a new offer.
         */
        protected synchronized void scheduleNext() {
            if ((active = (Runnable) tasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(active);
            }
        }

        @Override
        public synchronized void execute(final Runnable r) {
            tasks.offer(new SerialRunnable(this, r));
            if (active == null) {
                scheduleNext();
            }
        }
    }
    private static final ThreadFactory threadFactory = new TaskThreadFactory();
    /**
     * With 5 core threads and a queue of 10, the sixteenth concurrent submission starts a sixth
     * thread. Above 128 threads with a full queue, ThreadPoolExecutor's default policy throws
     * RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(10);
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS, workQueue, threadFactory);

    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();
    private static final InternalHandler handler = new InternalHandler();

    private static volatile Executor defaultExecutor = SERIAL_EXECUTOR;
    /**
     * Volatile because a pool thread may read it while executeOn or finish writes it from another
     * thread.
     */
    private volatile Status status = Status.PENDING;

    private final AtomicBoolean cancelled = new AtomicBoolean();

    final AtomicBoolean taskInvoked = new AtomicBoolean();

    private final WorkerCallable worker;
    private final FutureTask future;

    public BackgroundTask() {
        worker = new TaskWorker(this);

        future = new WorkerFuture(this, worker);
    }

    private void deliverResult(final Object result) {
        if (!taskInvoked.get()) {
            postResult(result);
        }
    }

    /**
     * The status check makes a second call fail: IllegalStateException while RUNNING or after
     * FINISHED.
     */
    public final BackgroundTask executeOn(final Executor exec, final Object... params) {
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException(
                            "Cannot execute task: the task has already been executed (a task can be executed only once)");
                default:
                    break;
            }
        }

        status = Status.RUNNING;

        // Runs on the calling thread before the task is queued, so a subclass can set up UI here.
        onPreExecute();

        // Params are stored on the worker before the future is handed to the executor, so the
        // worker sees them when it runs.
        worker.params = params;
        exec.execute(future);
        return this;
    }

    /**
     * Runs on the handler thread; FINISHED is set only after the chosen callback returns.
     */
    private void finish(final Object result) {
        if (isCancelled()) {
            onCancelledWithResult(result);
        } else {
            onPostExecute(result);
        }
        status = Status.FINISHED;
    }

    /**
     * Wraps the result as the first param of a message with code 1 and returns the same result
     * unchanged.
     */
    final Object postResult(final Object result) {
        @SuppressWarnings("unchecked")
        final Message message = handler.obtainMessage(1, new TaskMessage(this, result));
        message.sendToTarget();
        return result;
    }

    public final BackgroundTask execute(final Object... params) {
        return executeOn(defaultExecutor, params);
    }

    protected abstract Object doInBackground(Object... params);

    protected void onPreExecute() {

    }

    protected void onPostExecute(final Object result) {

    }

    protected void onProgressUpdate(final Object... values) {
    }

    protected void onCancelled() {

    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * The flag is set before the future is cancelled, so finish sees it and calls
     * onCancelledWithResult; the return value is FutureTask.cancel's, which is false if the task
     * already completed.
     */
    public final boolean cancel(final boolean mayInterruptIfRunning) {
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    protected void onCancelledWithResult(final Object result) {
        onCancelled();
    }

    private static class InternalHandler extends Handler {
        @SuppressWarnings({
                "unchecked", "rawtypes"
        })
        @Override
        public void handleMessage(final Message msg) {
            // Code 1 finishes the task with the first param, code 2 passes all params to
            // onProgressUpdate, and other codes are ignored.
            final TaskMessage result = (TaskMessage) msg.obj;
            switch (msg.what) {
                case 1:
                    result.task.finish(result.params[0]);
                    break;
                case 2:
                    result.task.onProgressUpdate(result.params);
                    break;
            }
        }
    }

    private static class TaskMessage {
        final BackgroundTask task;
        final Object[] params;

        TaskMessage(final BackgroundTask task, final Object... params) {
            this.task = task;
            this.params = params;
        }
    }

    /**
     * Carries the arguments from executeOn to the callable that runs doInBackground.
     */
    abstract static class WorkerCallable<Result> implements Callable<Result> {
        Object[] params;
    }
}
