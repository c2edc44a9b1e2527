/*
 * Lets a signed-in user write and post a short status through TwitterHelper. setupViews fills the
 * text box from a one-shot preference, keeps a 140-character counter and enables posting only for
 * 1 to 140 characters; postTweet sends the text, then finishes on success, switches to the sign-in
 * screen on 401 and otherwise shows error dialog 9. The dialog fields and lifecycle callbacks work
 * together so that a dialog showing when the user leaves is dismissed on pause and shown again on
 * resume.
 */
package net.draranix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import twitter4j.TwitterException;

public class TwitterActivity extends Activity implements DialogInterface.OnDismissListener {
	/**
	 * Hides the soft keyboard attached to the text box before the normal back handling closes the
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
				Activity.INPUT_METHOD_SERVICE);
		inputMethodManager
				.hideSoftInputFromWindow(
						((EditText) findViewById(R.id.TweetEt)).getWindowToken(),
						0);
		super.onBackPressed();
	}

	/**
	 * Only id 9, the post-error dialog, is built; it cannot be cancelled and its one button closes
	 * this screen.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case 9:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle(getResources().getString(
					R.string.twitter_post_error_title));
			builder2.setPositiveButton(getResources().getString(
					R.string.twitter_post_error_ok_btn),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			builder2.setMessage(getResources().getString(R.string.twitter_post_error_msg));
			builder2.setCancelable(false);
			dialog = builder2.create();
			break;
		default:
			break;
		}
		dialog.setOnDismissListener(this);
		return dialog;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		dialogShowing = false;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tweetview);
		setupViews();
	}

	/**
	 * A dialog still showing is dismissed by its recorded id; onResume shows it again only if
	 * onUserLeaveHint set pendingDialog.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (dialogShowing){
			dismissDialog(dialogId);
		}
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		this.dialogId = id;
		dialogShowing = true;
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		this.dialogId = id;
		dialogShowing = true;		
		super.onPrepareDialog(id, dialog, args);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		userLeft = false;
		if (pendingDialog){
			showDialog(dialogId);
			pendingDialog = false;
		}
		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(0);
	}

	/**
	 * The started flag limits creating and connecting the session to the first onStart of this
	 * instance, not every return to the foreground.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (!started) {
			started = true;
			session = new TwitterHelper(this);
			session.connect();
		}
	}

	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		userLeft = true;
		if(dialogShowing){ 
			pendingDialog = true;
		}
	}

	/**
	 * Runs once, on the first focus change; the message carries a Runnable as its callback, so the
	 * handler runs it on the main thread after this callback returns, when the window can take the
	 * keyboard for the text box.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		final Handler handler = new Handler();
		super.onWindowFocusChanged(hasFocus);
		if (!focused) {
			focused = true;
			handler.sendMessage(Message.obtain(handler, new Runnable() {
				@Override
				public void run() {
					EditText focus = (EditText) findViewById(R.id.TweetEt);
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(focus, 0);
				}
			}));
		}
	}

	/**
	 * Shows and returns the characters left out of 140: an empty box gives 140, and 150 characters
	 * give -10.
	 */
	private int updateCounter(int length) {
		TextView counter = (TextView) findViewById(R.id.TweetStrNumTv);
		int numStrs = 140 - length;
		counter.setText(String.valueOf(numStrs));
		return numStrs;
	}

	private void setupViews() {
		// The prefilled text is read and the preference emptied at once, so it fills the box only
		// on this opening.
		String twitterMsgPref = NetUtils.getPrefString(getApplicationContext(),
				"twiiter_msg", "");
		NetUtils.putPrefString(getApplicationContext(), "twiiter_msg", "");
		Button cancelBtn = (Button) findViewById(R.id.TweetCancelBtn);
		// Both touch listeners act on ACTION_UP and return true for every event, so the buttons
		// never receive the touch themselves.
		cancelBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(
							((EditText) findViewById(R.id.TweetEt))
									.getWindowToken(), 0);
					finish();
				}
				return true;
			}
		});
		Button commitBtn = (Button) findViewById(R.id.TweetBtn);
		commitBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					postTweet();
				}
				return true;
			}
		});
		EditText editText = ((EditText) findViewById(R.id.TweetEt));
		editText.setText(twitterMsgPref);
		// Only a non-empty prefill enables posting and updates the counter here; the cursor is
		// then placed after the text.
		if (editText.getText().length() > 0) {
			commitBtn.setEnabled(true);
			updateCounter(editText.getText().length());
			editText.setSelection(editText.getText().length());
		}
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int result = updateCounter(s.length());
				Button commitBtn = (Button) findViewById(R.id.TweetBtn);
				// 140 left means an empty box and below 0 means too long, so posting is allowed
				// from 1 through 140 characters.
				if (result != 140 && result >= 0) {
					commitBtn.setEnabled(true);
				} else {
					commitBtn.setEnabled(false);
				}
			}
		});
	}

	/**
	 * When getStatusCode() returns 401 the session is logged out and the auth screen opens. When it
	 * returns anything else, such as 403, dialog 9 is shown, or only its id is recorded if the user
	 * has left. A post that went through finishes the screen.
	 */
	private void postTweet() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(((EditText) findViewById(R.id.TweetEt)).getWindowToken(), 0);
		
		// error stays false on success and on a 401, so both of those paths finish this screen.
		boolean error = false;
		String message = String.valueOf(((EditText) findViewById(R.id.TweetEt)).getText());
		try {
			session.updateStatus(message);
		} catch (TwitterException e) {
			if (e.getStatusCode() == 401) {
				userLeft = false;
				session.logout();
				openAuthActivity();
				error = false;
			} else {
				error = true;
				if (userLeft){
					dialogId = 9;
					userLeft = false;
				} else {
					showDialog(9);
				}
			}
		}
		if (!error) {
			finish();
		}
	}

	/**
	 * Starts the sign-in screen and closes this one, so back from the sign-in screen does not
	 * return here.
	 */
	private void openAuthActivity() {
		Intent intent = new Intent();
		intent.setClass(TwitterActivity.this, TwitterAuthActivity.class);
		startActivity(intent);
		finish();
	}

	private boolean started = false;

	private boolean focused = false;

	/**
	 * True from onUserLeaveHint until onResume or a failed post clears it.
	 */
	private boolean userLeft = false;

	private TwitterHelper session = null;
	
	/**
	 * Id of the last dialog shown or due; onPause dismisses it and onResume re-shows it by this
	 * id.
	 */
	private int dialogId = 0;
	
	private boolean dialogShowing = false;
	
	private boolean pendingDialog = false;
}
