/*
 * Each instance owns one inner Worker AsyncTask and forwards execute, cancel and isCancelled to
 * it. The worker calls back into the outer methods: doInBackground into downloadFile,
 * onProgressUpdate into updateProgress, and onPostExecute into handleResult. Since an AsyncTask
 * runs only once, each instance can execute only once.
 */
package com.renvozo.album.task;

import android.os.AsyncTask;

/**
 * A task whose progress may be published by other objects (download callbacks): downloadFile runs
 * on a worker thread, updateProgress and handleResult on the main thread. It wraps an AsyncTask,
 * whose own publishProgress only a subclass may call.
 */
public abstract class BaseAsyncTask<Params, Progress, Result>
{
    private final Worker worker = new Worker();

    protected abstract Result downloadFile(Params... params);

    protected void handleResult(Result result)
    {
    }

    protected void updateProgress(Progress... values)
    {
    }

    public final BaseAsyncTask<Params, Progress, Result> execute(Params... params)
    {
        // Uses AsyncTask.execute, so the platform's default executor runs it; a second call throws
        // IllegalStateException from AsyncTask.
        worker.execute(params);
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning)
    {
        return worker.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled()
    {
        return worker.isCancelled();
    }

    public final void publishProgress(Progress... values)
    {
        worker.publish(values);
    }

    private class Worker extends AsyncTask<Params, Progress, Result>
    {
        @Override
        protected Result doInBackground(Params... params)
        {
            return downloadFile(params);
        }

        @Override
        protected void onProgressUpdate(Progress... values)
        {
            updateProgress(values);
        }

        @Override
        protected void onPostExecute(Result result)
        {
            handleResult(result);
        }

        void publish(Progress... values)
        {
            // Inside Worker this resolves to AsyncTask's protected publishProgress, not the outer
            // one, and it delivers values to onProgressUpdate on the main thread.
            publishProgress(values);
        }
    }
}
