/*
 * Drives a Facebook share panel inside the given view and posts its text to the user's feed. The
 * constructor attaches the panel's listeners, then restoreSession reuses the token and expiry kept
 * in preferences, or starts authorization when they give no valid session. With a session,
 * showPendingMessage fills the text field and shows the panel, and sharing posts that text through
 * AsyncFacebookRunner. The host activity must pass its results to onActivityResult so
 * authorization can complete.
 */
package net.draranix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebookに投稿するためのダイアログ。
 * 
 *
 */
public class FacebookDialog {
	private Facebook session = null;
	private AsyncFacebookRunner requester = null;
	private boolean loginInProgress = false;
	private Context context = null;
	private View view = null;

	/**
	 * One mutable holder shared by reference with the listeners and the post callback, so a change
	 * made in any of them shows in isFlagSet.
	 */
	private FlagHolder flagHolder = new FlagHolder();

	public FacebookDialog(Context c, View v) {
		this.context = c;
		this.view = v;
		
		session = new Facebook(AppConfig.getFacebookAppId());
		requester = new AsyncFacebookRunner(session);

        FrameLayout fl = (FrameLayout)view.findViewById(R.id.FaceBookDialogFrameLayout);
        fl.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager)context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return true;
			}
        });

        ImageView iv = (ImageView)view.findViewById(R.id.FaceBookDialogCloseIv);
        // The close icon and the cancel button behave the same: they hide the keyboard and the
        // panel and clear the flag.
        iv.setOnClickListener(new CancelClickListener(context.getApplicationContext(), view, flagHolder));
		
		Button b = (Button)view.findViewById(R.id.FaceBookDialogCancelBtn);
		b.setOnClickListener(new CancelClickListener(context.getApplicationContext(), view, flagHolder));

		b = (Button)view.findViewById(R.id.FaceBookDialogShaerBtn);
		b.setOnClickListener(new ShareClickListener(c, view, requester, flagHolder));
		
		restoreSession();
	}
	
	private void restoreSession() {
		String token = NetUtils.getPrefString(context.getApplicationContext(), "f_token", "");
		Long expire = NetUtils.getPrefLong(context.getApplicationContext(), "f_expires", 0L);
		// An empty stored token or a zero expiry is the cleared state written after errors, and is
		// not applied to the session.
		if(token != null && !token.equals("")) {
			session.setAccessToken(token);
		}
		
		if(expire != 0) {
			session.setAccessExpires(expire);
		}
		
		if(session.isSessionValid()) {
			showPendingMessage();
			return;
		}
		
		if(session != null && !loginInProgress) {
			loginInProgress = true;
			// Asks for publish_stream; the result reaches this listener only after the activity
			// forwards it through onActivityResult.
			session.authorize((Activity)context, new String[]{"publish_stream"}, new Facebook.DialogListener() {
				@Override
				public void onComplete(Bundle values) {
					// The panel is shown before the new token and expiry are saved for the next
					// restoreSession.
					showPendingMessage();

					String token = session.getAccessToken();
					Long expireTime = session.getAccessExpires();

					NetUtils.putPrefString(context.getApplicationContext(), "f_token", token);
					NetUtils.putPrefLong(context.getApplicationContext(), "f_expires", expireTime);
				}

				@Override
				public void onCancel() {
					flagHolder.flag = false;
				}

				@Override
				public void onFacebookError(FacebookError e) {
					((Activity)context).showDialog(3);

					// Both error paths write the empty token and zero expiry, which restoreSession
					// treats as no stored session.
					NetUtils.putPrefString(context.getApplicationContext(), "f_token", "");
					NetUtils.putPrefLong(context.getApplicationContext(), "f_expires", 0L);
				}

				@Override
				public void onError(DialogError e) {
					((Activity)context).showDialog(3);

					NetUtils.putPrefString(context.getApplicationContext(), "f_token", "");
					NetUtils.putPrefLong(context.getApplicationContext(), "f_expires", 0L);
				}
			});
		}
	}

	private static class CancelClickListener implements View.OnClickListener {
		private Context context = null;
		private View view = null;
		private FlagHolder flagHolder = null;

		public CancelClickListener(Context c, View v, FlagHolder flagHolder) {
			this.context = c;
			this.view = v;
			this.flagHolder = flagHolder;
		}

		@Override
		public void onClick(View v) {
			EditText et = (EditText)view.findViewById(R.id.FaceBookDialogEt);
			InputMethodManager imm = (InputMethodManager)context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

			FrameLayout fl = (FrameLayout)view.findViewById(R.id.FaceBookDialogBackLayout);
			fl.setVisibility(View.INVISIBLE);

			this.flagHolder.flag = false;
		}
	}
	
	private static class ShareClickListener implements View.OnClickListener {
		private View view = null;
		private Context context = null;
		private AsyncFacebookRunner requester = null;
		private FlagHolder flagHolder = null;
		
		public ShareClickListener(Context c, View v, AsyncFacebookRunner requester, FlagHolder flagHolder) {
			this.requester = requester;
			this.view = v;
			this.context = c;
			this.flagHolder = flagHolder;
		}
		
		@Override
		public void onClick(View v) {
			EditText et = (EditText)view.findViewById(R.id.FaceBookDialogEt);
			InputMethodManager imm = (InputMethodManager)context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

			// The text is sent as typed, empty text included; the callback, not this listener,
			// hides the panel after a successful post.
			CharSequence message = et.getText();
			Bundle params = new Bundle();
			params.putString("message", message.toString());

            requester.request("me/feed", params, "POST", new FacebookPostCallback(context, flagHolder, view), null);
		}
	}
	
	private static class FacebookPostCallback implements AsyncFacebookRunner.RequestListener {
		private Context context = null;
		private Handler handler = null;
		/**
		 * Set just before each posted dialog call and read when the Runnable runs, so the dialog
		 * shows the latest value passed in.
		 */
		private int errorType = 0;
		private FlagHolder flagHolder = null;
		private View view = null;
		
		public FacebookPostCallback(Context c, FlagHolder flagHolder, View view) {
			this.context = c;
			this.flagHolder = flagHolder;
			this.view = view;
			// The Handler binds to the looper of the thread that builds the callback, the UI
			// thread when built from a click, so posted Runnables touch views there whatever
			// thread calls the listener methods.
			handler = new Handler();
		}

        /**
         * JSONレスポンスからFacebookのエラーコードを取得する。
         * @param json json
         */
        private int parseErrorCode(String json) {
            int code = 0;

            try {
                JSONObject obj = new JSONObject(json);
                JSONObject error = obj.getJSONObject("error");
                code = Integer.valueOf(error.getString("code"));
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply with no error object lands here and yields 0, which onComplete treats as
                // success.
                code = 0;
            }

            return code;
        }

		/**
		 * Posted so the view change runs on the handler's thread; the flag is cleared together
		 * with hiding the panel.
		 */
		private void hideBackLayout() {
			handler.post(new Runnable() {

				@Override
				public void run() {
					FrameLayout fl = (FrameLayout)view.findViewById(R.id.FaceBookDialogBackLayout);
					fl.setVisibility(View.INVISIBLE);
					flagHolder.flag = false;
				}
				
			});
		}

		private void showErrorDialog(int errorType) {
			this.errorType = errorType;
			handler.post(new Runnable(){

				@Override
				public void run() {
					((Activity)context).showDialog(FacebookPostCallback.this.errorType);
				}
				
			});
		}

		@Override
		public void onComplete(String json, Object state) {
            int code = parseErrorCode(json);
            // Only codes 100 and 506 count as failures here; any other code, 0 included, hides the
            // panel as after success.
            if(code == 100 || code == 506){
                showErrorDialog(2);
            } else {
                hideBackLayout();
            } 
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			// Network and URL failures all show dialog 4 and leave the panel and the flag
			// unchanged.
			showErrorDialog(4);
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			showErrorDialog(4);
		}

		@Override
		public void onIOException(IOException e, Object state) {
			showErrorDialog(4);
		}
	}
	
	/**
	 * A boxed boolean so the static nested listeners can share and change one value with the
	 * dialog.
	 */
	private static class FlagHolder {
		public boolean flag = false;
	}
	
	/**
	 * Reads the saved message and clears its preference before showing it, so one saved message
	 * fills the field only once.
	 */
	private void showPendingMessage() {
		String message = NetUtils.getPrefString(context.getApplicationContext(), "facebook_msg", "");
		NetUtils.putPrefString(context.getApplicationContext(), "facebook_msg", "");

		EditText et = (EditText)view.findViewById(R.id.FaceBookDialogEt);
		et.setText(message);

		FrameLayout fl = (FrameLayout)view.findViewById(R.id.FaceBookDialogBackLayout);
		fl.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The library finishes authorization here, which is what calls the listener set up in
	 * restoreSession.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		session.authorizeCallback(requestCode, resultCode, data);
	}
	
	public void extendAccessTokenIfNeeded(Context c) {
		session.extendAccessTokenIfNeeded(c, null);
	}

	public void setFlagSet(boolean flag) {
		this.flagHolder.flag = flag;
	}
	
	public boolean isFlagSet() {
		return this.flagHolder.flag;
	}
}
