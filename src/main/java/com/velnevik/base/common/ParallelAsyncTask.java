package com.velnevik.base.common;

import android.os.AsyncTask;

/**
 * An AsyncTask whose tasks run side by side: execute() hands the work to
 * AsyncTask.THREAD_POOL_EXECUTOR instead of the serial executor, so a slow request does not hold
 * up the next one. The callbacks are those of AsyncTask and run on the same threads.
 */
public abstract class ParallelAsyncTask<Params, Progress, Result> {

	/**
	 * The AsyncTask that does the work. Each of its callbacks forwards to the method of the same
	 * name here, so subclasses override those methods and never see Task.
	 */
	private final Task task = new Task();

	/** Starts the task on the thread pool; call it on the UI thread, once. */
	@SafeVarargs
	public final ParallelAsyncTask<Params, Progress, Result> execute(Params... params) {
		// AsyncTask throws IllegalStateException when a task that is already running or finished
		// is executed again, so a second execute() fails.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		return task.cancel(mayInterruptIfRunning);
	}

	public final boolean isCancelled() {
		return task.isCancelled();
	}

	/** Called from doInBackground; onProgressUpdate then runs on the UI thread. */
	@SafeVarargs
	protected final void publishProgress(Progress... values) {
		task.publish(values);
	}

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onPostExecute(Result result) {
	}

	/** Runs on the UI thread after cancel(); by default it calls onCancelled(). */
	protected void onCancelled(Result result) {
		// Subclasses that override only the no-argument form are still told of the cancel.
		onCancelled();
	}

	protected void onCancelled() {
	}

	private class Task extends AsyncTask<Params, Progress, Result> {
		@Override
		protected void onPreExecute() {
			ParallelAsyncTask.this.onPreExecute();
		}

		@Override
		protected Result doInBackground(Params... params) {
			return ParallelAsyncTask.this.doInBackground(params);
		}

		@Override
		protected void onProgressUpdate(Progress... values) {
			ParallelAsyncTask.this.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Result result) {
			ParallelAsyncTask.this.onPostExecute(result);
		}

		@Override
		protected void onCancelled(Result result) {
			ParallelAsyncTask.this.onCancelled(result);
		}

		@SafeVarargs
		final void publish(Progress... values) {
			// publishProgress is protected in AsyncTask, so the outer class can't call it on task
			// directly; this package-private method passes the call through.
			publishProgress(values);
		}
	}
}
