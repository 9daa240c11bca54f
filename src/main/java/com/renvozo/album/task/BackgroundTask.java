package com.renvozo.album.task;

import android.os.AsyncTask;

/**
 * A task with a worker part (doInBackground) and a main-thread end (onPostExecute).
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
}
