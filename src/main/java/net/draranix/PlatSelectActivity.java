/*
 * Shows the platform-selection page in a WebView, loading the URL from the "PlatSelectUrl" extra
 * after applying the saved language. It shares one NavState with its ActivityWebViewClient. The
 * network-error dialog (id 0) is tracked through the managed-dialog callbacks: onPrepareDialog
 * records the shown id and sets dialogShowing, onDismiss clears it, and onPause dismisses a
 * showing dialog. onUserLeaveHint marks the dialog for re-showing, and onResume shows it again.
 * Resuming also clears notification id 0 and finishes the activity when the "end" preference is
 * true.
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
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.draranix.userwidget.ActivityWebViewClient;

public class PlatSelectActivity extends Activity implements DialogInterface.OnDismissListener{

    /**
     * The same instance is handed to ActivityWebViewClient, so dialogId, paused and pendingReshow
     * are shared between it and this activity.
     */
    private NavState dialogState = null;
    /**
     * True from onPrepareDialog until onDismiss.
     */
    private boolean dialogShowing = false;

    /*
      Back Key Push
    */
    @Override
    public void onBackPressed() {
        // The WebView sits inside the PlatWebView container; back walks its history first and
        // leaves the activity only when there is none.
        final WebView wv = (WebView) findViewById(R.id.PlatWebView).findViewById(R.id.webView);
        if (wv.canGoBack()) {
            wv.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // SharedPreferencesから値を取得
        // Falls back to "en". The locale is set before inflating so the layout picks up the chosen
        // strings.
        final String lang = NetUtils.getPrefString(getApplicationContext(), "language", "en");
        NetUtils.setLocale(getApplicationContext(), lang);

        // Viewを設定
        final LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.platselect, null);
        setContentView(view);

        // 3 marks this screen in the shared "top_activity" preference; OptionActivity writes 7.
        NetUtils.putPrefInt(getApplicationContext(), "top_activity", 3);

        dialogState = new NavState();

        final Intent intent = getIntent();
        final String platSelectUrl = intent.getStringExtra("PlatSelectUrl");

        ImageView iv = (ImageView) findViewById(R.id.WebViewIv);
        // The client gets the root view and the shared dialogState, so the error handling it does
        // feeds the dialog tracking below.
        new ViewBinder(getApplicationContext()).loadPage(platSelectUrl, view, new ActivityWebViewClient(view, this, dialogState));

        iv.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the overlay image, so taps never reach
                // the views beneath it.
                return true;
            }
        });
        final ImageView bg = (ImageView) findViewById(R.id.PlatBgLoadIv);
        bg.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        Button about_Btn = (Button) findViewById(R.id.PlatReNetBtn);
        about_Btn.setOnClickListener(new AboutClickListener(view));
    }

    private static class AboutClickListener implements View.OnClickListener {

        private View rootView = null;

        public AboutClickListener(View v) {
            rootView = v;
        }

        public void onClick(View v) {

            final WebView wv = (WebView) rootView.findViewById(R.id.webView);
            final ImageView bg = (ImageView) rootView.findViewById(R.id.PlatBgLoadIv);

            // Acts only while the background overlay is hidden; a second tap while it is shown
            // does nothing.
            if(bg.getVisibility() == View.INVISIBLE) {

                bg.setVisibility(View.VISIBLE);
                LinearLayout bg_text = (LinearLayout) rootView.findViewById(R.id.PlatBgLoadLayout);
                bg_text.setVisibility(View.VISIBLE);

                NetUtils.logMessage("about_Btn:" + "https://portal.example/about.html");
                // Loads the about page unless the WebView already shows it, in which case it
                // reloads; getUrl is null before the first load.
                if (wv.getUrl() == null || !wv.getUrl().equals("https://portal.example/about.html")) {
                    wv.loadUrl("https://portal.example/about.html");
                } else {
                    wv.reload();
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        // Id 0 is the network-error dialog, and because it is not cancelable only its OK button
        // closes it.
        if (id == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PlatSelectActivity.this);
            builder.setTitle(getResources().getString(R.string.net_error_title_dialog));
            builder.setPositiveButton(getResources().getString(R.string.net_error_ok_dialog), null);
            builder.setMessage(getResources().getString(R.string.net_error_msg_dialog));
            builder.setCancelable(false);
            dialog = builder.create();
        }
        // Routes the dismissal to onDismiss so dialogShowing is cleared.
        dialog.setOnDismissListener(this);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        NetUtils.logMessage("onDismiss:DISMISS");
        dialogShowing = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dialogShowing) {
            NetUtils.logMessage("onPause:DIALOG_DISMISS");
            // The dialog is dismissed on every pause, but it is re-shown in onResume only if
            // onUserLeaveHint set pendingReshow.
            dismissDialog(dialogState.dialogId);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        dialogState.dialogId = id;
        dialogShowing = true;
        // The base implementation of the three-argument overload calls this two-argument one, so
        // both record the same id and flag.
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        NetUtils.logMessage("onPrepareDialog:SHOW");
        dialogState.dialogId = id;
        dialogShowing = true;
        super.onPrepareDialog(id, dialog, args);
    }

    @Override
    public void onResume() {
        super.onResume();
        dialogState.paused = false;
        if (dialogState.pendingReshow) {
            NetUtils.logMessage("onResume:DIALOG_RE_SHOW");
            // Trace: the error dialog is up, the user presses Home, onUserLeaveHint sets
            // pendingReshow, and onPause dismisses the dialog; on return, showDialog brings it
            // back and onPrepareDialog sets dialogShowing again.
            showDialog(dialogState.dialogId);
            dialogState.pendingReshow = false;
        }
        final NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the notification FCMService posts under id 0.
        manager.cancel(0);

        if (NetUtils.getPrefBoolean(getApplicationContext(), "end", false)) {
            // The "end" flag is read on every resume, so once it is true this screen closes as
            // soon as it comes back.
            finish();
        }
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Fires when the user leaves by choice, such as Home, and not for interruptions like an
        // incoming call, so only those exits schedule a re-show.
        dialogState.paused = true;
        if (dialogShowing) {
            NetUtils.logMessage("onUserLeaveHint:DIALOG_HOME");
            dialogState.pendingReshow = true;
        }
    }
}
