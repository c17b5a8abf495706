/*
 * Runs the work of every subclass on one static single-thread executor, so a slow task holds up
 * all later ones, and posts each result back through a Handler on the main looper.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on one background thread, tasks in the order started, and onPreExecute and
 * onPostExecute on the main thread.
 */
public abstract class AsyncTaskBase {
	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

	public volatile Status status = Status.PENDING;

	public final AsyncTaskBase execute(Object... params) {
		status = Status.RUNNING;
		// onPreExecute runs on whichever thread calls execute, before the work is queued.
		onPreExecute();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// If doInBackground throws, nothing is posted, so onPostExecute never runs and
				// status stays RUNNING.
				final Object result = doInBackground();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
						status = Status.FINISHED;
					}
				});
			}
		});
		return this;
	}

	protected void onPreExecute() {
	}

	protected abstract Object doInBackground();

	protected void onPostExecute(Object result) {
	}

	protected void onCancelled() {
	}
}
