/*
 * Runs a caller's steps through an AsyncTask, with the steps supplied by a listener. On the main
 * thread, a progress dialog is shown before the listener's pre-execute step. The listener's
 * background step then runs off the main thread. The dialog is dismissed before the listener's
 * post-execute step. The listener must be set before execute(), because each of the four
 * overridden steps calls it without a null check.
 */
package com.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Runs the listener's work in the background, with a progress dialog over the activity.
 */
public class MGAsyncTask extends AsyncTask<Void, Void, Void> {

	public interface OnMGAsyncTaskListener {
		void onAsyncTaskPreExecute(MGAsyncTask task);

		void onAsyncTaskDoInBackground(MGAsyncTask task);

		void onAsyncTaskProgressUpdate(MGAsyncTask task);

		void onAsyncTaskPostExecute(MGAsyncTask task);
	}

	public ProgressDialog dialog;

	private OnMGAsyncTaskListener mCallback;

	public MGAsyncTask(Activity activity) {
		dialog = new ProgressDialog(activity);
	}

	public void setMGAsyncTaskListener(OnMGAsyncTaskListener l) {
		mCallback = l;
	}

	@Override
	protected void onPreExecute() {
		dialog.show();
		mCallback.onAsyncTaskPreExecute(this);
	}

	@Override
	protected Void doInBackground(Void... params) {
		mCallback.onAsyncTaskDoInBackground(this);
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		mCallback.onAsyncTaskProgressUpdate(this);
	}

	@Override
	protected void onPostExecute(Void result) {
		dialog.dismiss();
		mCallback.onAsyncTaskPostExecute(this);
	}
}
