/*
 * Runs doInBackground on a shared cached pool of daemon threads and delivers completion and
 * progress to the main looper through a Handler. execute calls onPreExecute on the caller's
 * thread, then submits a job that skips doInBackground if the task is already cancelled and posts
 * finish. cancel also posts finish, so mFinished ensures only the first of those posts delivers a
 * callback. mCancelled decides whether that callback is onCancelled or onPostExecute.
 */
package com.zalmeto.crm.tools;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 仿照 android.os.AsyncTask, 增加任务标签(tag)
 * onPreExecute 在调用线程(主线程)同步执行, doInBackground 在后台线程执行,
 * onPostExecute / onCancelled / onProgressUpdate 投递到主线程执行
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * The cached pool creates threads as needed and reuses idle ones; daemon threads do not keep
     * the JVM alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    });

    private final int mTaskTag;

    /**
     * Bound explicitly to the main looper, so a task can be constructed on any thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private volatile boolean mCancelled = false;

    /** onPostExecute 或 onCancelled 已经回调过 */
    private volatile boolean mFinished = false;

    private Future<?> mFuture;

    public AsyncTask(int tag) {
        mTaskTag = tag;
    }

    public int getTaskTag() {
        return mTaskTag;
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        mFuture = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                // A cancel before the job starts skips the background work. The null result is
                // still posted, and finish then calls onCancelled.
                if (!mCancelled) {
                    result = doInBackground(params);
                }
                postFinish(result);
            }
        });
        return this;
    }

    /**
     * 取消任务. onCancelled 之后在主线程回调, 不在本方法内回调; 被取消的任务不会再收到 onPostExecute
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Returns false on a repeated cancel or once a callback has already been delivered.
        if (mCancelled || mFinished) {
            return false;
        }
        mCancelled = true;
        if (mFuture != null) {
            // With true, a running doInBackground is interrupted; otherwise it keeps running and
            // has to poll isCancelled.
            mFuture.cancel(mayInterruptIfRunning);
        }
        // Posts finish right away, so onCancelled can run before doInBackground returns; the job's
        // later post is then ignored.
        postFinish(null);
        return true;
    }

    public final boolean isCancelled() {
        return mCancelled;
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        // Progress published after a cancel is dropped here, and any update already queued is
        // dropped when it is delivered.
        if (mCancelled) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mCancelled && !mFinished) {
                    onProgressUpdate(values);
                }
            }
        });
    }

    private void postFinish(final Result result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                finish(result);
            }
        });
    }

    private void finish(Result result) {
        // Two posts can arrive, one from the job and one from cancel, and only the first has any
        // effect. Both run on the main thread, so this check needs no lock.
        if (mFinished) {
            return;
        }
        mFinished = true;
        if (mCancelled) {
            onCancelled();
        } else {
            onPostExecute(result);
        }
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }
}
