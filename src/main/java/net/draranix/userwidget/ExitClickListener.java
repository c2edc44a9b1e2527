/*
 * Handles a dialog button according to the stored top_activity preference. For 4 it stores
 * end=true and finishes the activity. For 1 it runs the given ViewTask through a BackgroundTask,
 * or finishes the activity when no task was given. Any other value does nothing.
 */
package net.draranix.userwidget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import net.draranix.BackgroundTask;
import net.draranix.NetUtils;
import net.draranix.ViewTask;

public class ExitClickListener implements android.content.DialogInterface.OnClickListener {

	private Context context = null;
	private ViewTask task = null;

	public ExitClickListener(Context context) {
		this.context = context;
	}
	
	public ExitClickListener(Context context, ViewTask task) {
		this.context = context;
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		if (NetUtils.getPrefInt(context.getApplicationContext(), "top_activity", 0) == 4) {
			NetUtils.putPrefBoolean(context.getApplicationContext(), "end", true);
			((Activity) context).finish();

		} else if (NetUtils.getPrefInt(context.getApplicationContext(), "top_activity", 0) == 1) {
			
			// The task is disabled before it is handed to the background task.
			if(this.task!=null)
			{
				BackgroundTask bgTask=new BackgroundTask(null);
				task.setEnabled(false);
				bgTask.execute(task);
			}else
				((Activity) context).finish();
			
		}
	}
}
