/*
 * Waits on a worker thread until a GameLauncher's total time passes 5500 ms and the launcher
 * reports itself finished, then launches it on the UI thread. On cancel it adds the elapsed time
 * to the launcher's stored time and launches nothing.
 */
package net.draranix;

import android.os.AsyncTask;

/**
 * ゲームを起動するまで判定する処理。
 * 
 *
 */
public class DelayTask extends AsyncTask<StartActivity.GameLauncher, Void, StartActivity.GameLauncher> {
	@Override
	protected StartActivity.GameLauncher doInBackground(StartActivity.GameLauncher... launchers) {
		long start = System.currentTimeMillis();

		boolean timeout = false;
		if(launchers != null && launchers.length > 0) {
			long end;
			while(true) {
				end = System.currentTimeMillis();
				if(isCancelled()) {
					timeout = true;
					launchers[0].setTime(end - start + launchers[0].getTime());
					break;
				}
				// Spins without sleeping; with a stored time of 2000 ms, launching needs more than
				// 3500 ms here plus isFinished.
				if(end - start + launchers[0].getTime() > 5500 && launchers[0].isFinished()) {
					break;
				}
			}
		} else {
			timeout = true;
		}

		if(timeout) {
			return null;
		} else {
			return launchers[0];
		}
	}

	@Override
	protected void onPostExecute(StartActivity.GameLauncher launcher) {
		if(launcher != null) {
			launcher.launch();
		}
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
	}
}
