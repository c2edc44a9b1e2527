/*
 * Shows one dialog picked by the "gcm_id" extra when the screen first starts: a message dialog for
 * id 5, or one of three error dialogs for 512, 513 and 514. The message dialog shows the "gcm_msg"
 * text and either closes the screen or opens the activity named by "ActivityName"; each error
 * dialog only closes it. onNewIntent swaps in a newer intent, so the open message dialog and the
 * launch both follow the latest message. Leaving the app finishes the screen.
 */
package net.draranix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class PushActivity extends Activity {
	/**
	 * Dialog id from the intent; it is 5 when the extra is missing, so the message dialog is the
	 * default.
	 */
	private int gcmId = 0;
	/**
	 * Guards onStart so the dialog is requested only once per instance.
	 */
	private boolean dialogShown = false;
	/**
	 * Set when dialog 5 is built; only after that can onNewIntent update the text.
	 */
	private TextView messageView = null;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return null;
	}
	
	private void launchTargetActivity() {
		// getIntent returns the latest intent stored by onNewIntent, so this opens the screen
		// named by the newest message.
		Intent intent = getIntent();
		String activityName = intent.getStringExtra("ActivityName");
		NotificationManager notifyMgr = (NotificationManager)this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notifyMgr.cancel(0);
		this.finish();
		Intent activityIntent = new Intent();
		// The name is resolved as a class inside this app's package.
		activityIntent.setClassName(this, activityName);
		startActivity(activityIntent);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent == null)
			return;
		// The display button opens the screen that the newest message names.
		setIntent(intent);
		
		String message = intent.getStringExtra("gcm_msg");
		
		// Before the dialog exists there is no view to update; the text is then read from the
		// intent when dialog 5 is built.
		if (this.messageView != null)
		    this.messageView.setText(message);
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		AlertDialog dialog = null;
		AlertDialog.Builder builder;
		
		switch(id) {
		// push message dialog
		case 5:
		    builder = new AlertDialog.Builder(this);
		    builder.setTitle(getResources().getString(R.string.app_name));
		    Intent intent = getIntent();
		    String message = intent.getStringExtra("gcm_msg");
		    LayoutInflater inflater = getLayoutInflater();
		    View v = inflater.inflate(R.layout.pushview, null);
		    builder.setView(v);
		    this.messageView = (TextView)v.findViewById(R.id.PushTv);
		    // The Activity caches the dialog once created, so later messages reach it only through
		    // messageView.
		    this.messageView.setText(message);		    
		    
		    builder.setCancelable(false);
		    builder.setPositiveButton(getResources().getString(R.string.push_dialog_close), new DialogInterface.OnClickListener() {						
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PushActivity.this.finish();								
				}
			});
		    builder.setNegativeButton(getResources().getString(R.string.push_dialog_display), new DialogInterface.OnClickListener() {										
				@Override
				public void onClick(DialogInterface dialog, int which) {		
					// Dismissed before launching, so the dialog is closed when this activity
					// finishes.
					dialog.dismiss();
					launchTargetActivity();
				}
			});
		    dialog = builder.create();
			
		    break;
		// push server error dialog
		case 514:
			builder = new AlertDialog.Builder(this);
		    builder.setTitle(getResources().getString(R.string.app_name));		    
		    builder.setMessage(getResources().getString(R.string.push_error_server));
		    builder.setCancelable(false);
		    // Cases 514, 513 and 512 differ only in their message string; each one closes the
		    // screen from its single button.
		    builder.setNegativeButton(getResources().getString(R.string.push_error_ok_btn), new DialogInterface.OnClickListener() {						
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					PushActivity.this.finish();				
				}
			});
		    
		    dialog = builder.create();
			
			break;
		// push support error dialog
		case 513:
			builder = new AlertDialog.Builder(this);
		    builder.setTitle(getResources().getString(R.string.app_name));		   
		    builder.setMessage(getResources().getString(R.string.push_error_support));
		    builder.setCancelable(false);
		    builder.setNegativeButton(getResources().getString(R.string.push_error_ok_btn), new DialogInterface.OnClickListener() {						
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					PushActivity.this.finish();					
				}
			});
		    
		    dialog = builder.create();
			
			break;
		// push account error dialog
		case 512:
			builder = new AlertDialog.Builder(this);
		    builder.setTitle(getResources().getString(R.string.app_name));		    
		    builder.setMessage(getResources().getString(R.string.push_error_account));
		    builder.setCancelable(false);
		    builder.setNegativeButton(getResources().getString(R.string.push_error_ok_btn), new DialogInterface.OnClickListener() {						
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					PushActivity.this.finish();					
				}
			});
		    
		    dialog = builder.create();
			
			break;
		
		}
		
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Read only here; onNewIntent does not change it.
		this.gcmId = intent.getIntExtra("gcm_id", 5);
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
    }
	
	@Override
	public void onStart() {
		super.onStart();
		// onStart runs again after the activity returns from being stopped, and the flag keeps a
		// second showDialog from being issued.
		if (!this.dialogShown) {
			this.dialogShown = true;
			showDialog(this.gcmId);
		}
	}
	
	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();		
		// Leaving via home closes the screen along with its dialog.
		finish();
	}
	
}
