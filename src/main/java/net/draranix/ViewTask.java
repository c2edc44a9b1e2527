/*
 * Base class for work handed to BackgroundTask, which calls onStart before the work,
 * runInBackground off the UI thread, then onResult; enabled is only stored here.
 */
package net.draranix;

import android.content.Context;
import android.view.View;

/**
 * BackgroundTaskで実行するタスクの基底クラス。
 * 
 *
 */
public abstract class ViewTask {
	protected boolean enabled = false;
	protected View view = null;
	protected Context context = null;

	public ViewTask(Context c, View v) {
		this.context = c;
		this.view = v;
	}

	/**
	 * タスクの開始処理
	 */
	public abstract void onStart();

	/**
	 * 実際のタスク
	 * このメソッドはUIスレッドではない
	 */
	public abstract void runInBackground();

	/**
	 * タスクの終了処理
	 */
	public abstract void onResult();

	/**
	 * 有効、無効の設定
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
