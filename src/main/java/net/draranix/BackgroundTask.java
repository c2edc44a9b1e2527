/*
 * Runs a ViewTask through AsyncTask: onStart before the work, runInBackground on a worker thread,
 * then onResult afterwards on the UI thread.
 */
package net.draranix;

import android.os.AsyncTask;

/**
 * 裏でなんか処理をする処理。
 * コールバックや初期化なので
 * コンストラクタに適切なメンバを渡すことに注意。
 * 
 *
 */
public class BackgroundTask extends AsyncTask<ViewTask, Void, ViewTask> {
	private ViewTask task = null;

	/**
	 * コンストラクタ
	 */
	public BackgroundTask(ViewTask task) {
		this.task = task;
	}

	@Override
	protected ViewTask doInBackground(ViewTask... tasks) {
		if(tasks != null && tasks.length > 0) {
			tasks[0].runInBackground();

			return tasks[0];
		}
		return null;
	}

	@Override
	protected void onPostExecute(ViewTask task) {
		if(task != null) {
			task.onResult();
		}
	}

	@Override
	protected void onPreExecute() {
		// onStart goes to the constructor's task, while the other two calls go to the task given
		// to execute.
		if(task != null) {
			task.onStart();
		}
	}
}
