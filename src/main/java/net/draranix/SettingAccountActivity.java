/*
 * Lets the user edit the account id and password kept in preferences under "id" and "password":
 * onCreate loads them into two text fields and onBackPressed writes both fields back before the
 * screen closes.
 */
package net.draranix;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

public class SettingAccountActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_account);
		
        String accountId = NetUtils.getPrefString(this.getApplicationContext(), "id", "");
        String accountPass = NetUtils.getPrefString(this.getApplicationContext(), "password", "");
        
        EditText textView = (EditText)findViewById(R.id.SettingIdEt);
        // An empty stored value leaves the field as the layout defines it.
        if (!accountId.equals(""))
            textView.setText(accountId);
        
        textView = (EditText)findViewById(R.id.SettingPwEt);
        if (!accountPass.equals(""))
            textView.setText(accountPass);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Clears the notification with id 0 whenever this screen returns.
		NotificationManager notifyMgr = (NotificationManager)this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notifyMgr.cancel(0);
	}
	
	@Override
	public void onBackPressed() {		
		EditText textView = (EditText)findViewById(R.id.SettingIdEt);
		// Only the back key saves, before super.onBackPressed finishes the activity; empty fields
		// are stored as empty strings.
		NetUtils.putPrefString(this.getApplicationContext(), "id", String.valueOf(textView.getText()));
		
		textView = (EditText)findViewById(R.id.SettingPwEt);
		NetUtils.putPrefString(this.getApplicationContext(), "password", String.valueOf(textView.getText()));
		
		super.onBackPressed();
	}
}
