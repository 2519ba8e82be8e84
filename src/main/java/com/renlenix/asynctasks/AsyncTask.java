package com.renlenix.asynctasks;

import java.util.ArrayDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

/**
 * The project's own AsyncTask, with the behaviour of android.os.AsyncTask (background work,
 * then onPostExecute or onCancelled on the main thread), plus executeOnOwnNewSingleThreadExecutor.
 */
public abstract class AsyncTask<Params, Progress, Result> {
    public enum Status { PENDING, RUNNING, FINISHED }

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger m_count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "RenlenixAsyncTask #" + m_count.getAndIncrement());
        }
    };

    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(10), THREAD_FACTORY);

    /** Runs the tasks one at a time, in order, on the thread pool. */
    public static final Executor SERIAL_EXECUTOR = new Executor() {
        private final ArrayDeque<Runnable> m_tasks = new ArrayDeque<Runnable>();
        private Runnable m_active;

        @Override
        public synchronized void execute(final Runnable r) {
            m_tasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    }
                    finally {
                        scheduleNext();
                    }
                }
            });
            if (m_active == null)
                scheduleNext();
        }

        private synchronized void scheduleNext() {
            if ((m_active = m_tasks.poll()) != null)
                THREAD_POOL_EXECUTOR.execute(m_active);
        }
    };

    private static Handler s_handler;

    private final FutureTask<Result> m_future;
    private Params[] m_params;
    private volatile Status m_status = Status.PENDING;
    private final AtomicBoolean m_cancelled = new AtomicBoolean();
    private final AtomicBoolean m_taskInvoked = new AtomicBoolean();

    private static synchronized Handler getHandler() {
        if (s_handler == null)
            s_handler = new Handler(Looper.getMainLooper());
        return s_handler;
    }

    public AsyncTask() {
        m_future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                m_taskInvoked.set(true);
                Result result = null;
                try {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    result = doInBackground(m_params);
                }
                catch (Throwable t) {
                    m_cancelled.set(true);
                    throw t instanceof Exception ? (Exception) t : new RuntimeException(t);
                }
                finally {
                    postResult(result);
                }
                return result;
            }
        }) {
            @Override
            protected void done() {
                // Cancelled before doInBackground ran: onCancelled is still delivered.
                if (!m_taskInvoked.get())
                    postResult(null);
            }
        };
    }

    private void postResult(final Result result) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                finish(result);
            }
        });
    }

    private void finish(Result result) {
        if (m_status == Status.FINISHED)
            return;
        if (isCancelled())
            onCancelled(result);
        else
            onPostExecute(result);
        m_status = Status.FINISHED;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    @SuppressWarnings("unchecked")
    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    public final Status getStatus() {
        return m_status;
    }

    public final boolean isCancelled() {
        return m_cancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        m_cancelled.set(true);
        return m_future.cancel(mayInterruptIfRunning);
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return m_future.get();
    }

    public final Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return m_future.get(timeout, unit);
    }

    @SuppressWarnings("unchecked")
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    /** Runs on the main thread: onPreExecute now, then doInBackground on the executor. */
    @SuppressWarnings("unchecked")
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        if (m_status != Status.PENDING)
            throw new IllegalStateException("Cannot execute task: the task is " + (m_status == Status.RUNNING ? "already running." : "finished."));
        m_status = Status.RUNNING;
        onPreExecute();
        m_params = params;
        executor.execute(m_future);
        return this;
    }

    /** Runs the task on a thread of its own, which ends with it. */
    @SuppressWarnings("unchecked")
    public final AsyncTask<Params, Progress, Result> executeOnOwnNewSingleThreadExecutor(Params... params) {
        ExecutorService executor = Executors.newSingleThreadExecutor(THREAD_FACTORY);
        executeOnExecutor(executor, params);
        executor.shutdown();
        return this;
    }

    @SuppressWarnings("unchecked")
    protected final void publishProgress(final Progress... values) {
        if (isCancelled())
            return;
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(values);
            }
        });
    }
}
