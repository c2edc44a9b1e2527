/*
 * Decides on the splash screen whether the app goes on to its game screens. onCreate resolves the
 * base URL, sets a default language and waits for the latest version and the maintenance flag; a
 * forced-update or maintenance dialog can end the app, and only if neither blocks does InitTask
 * start. InitTask downloads and parses the game list into the shared GameLauncher, then marks it
 * finished or first asks the notification question. Its pending, retry and dialog-id fields, set
 * by lifecycle callbacks, let a dialog that is due or showing while the user is away reappear on
 * resume.
 */
package net.draranix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.net.Authenticator;
import java.util.concurrent.ExecutionException;

import net.draranix.userwidget.BasicAuthTask;
import net.draranix.userwidget.ExitClickListener;
import net.draranix.xml.BaseUrlTask;
import net.draranix.xml.GameListParser;
import net.draranix.xml.Game;
import net.draranix.xml.MaintenanceTask;
import net.draranix.xml.VersionTask;

public class StartActivity extends Activity implements DialogInterface.OnDismissListener {

	/**
	 * Holds the parsed games and a finished flag that InitTask and PushChoiceListener set;
	 * launch() turns the number of games into the next screen. The context must be an Activity,
	 * because launch casts it in order to finish it.
	 */
	public static class GameLauncher {

		public GameLauncher(Context context) {
			this.context = context;
		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public void setFinished(boolean finished) {
			this.finished = finished;
		}

		public void setGames(Game[] games) {
			this.games = games;
		}

		public boolean isFinished() {
			return finished;
		}

		/**
		 * Two or more games open the portal with the whole array; a single game opens its page
		 * directly, with "lang.html" in its URL turned into "ja/", so ".../lang.html" becomes
		 * ".../ja/". With no games set nothing happens. overridePendingTransition is called right
		 * after finish, where the platform applies it to this exit.
		 */
		public void launch() {

			Intent intent = new Intent();

			if (games != null){
				if(games.length > 1){
					intent.setClass(context, PortalActivity.class);
					intent.putExtra("GameListXmlObject", games);
				} else {
					intent.setClass(context, MyPageActivity.class);
					intent.putExtra("MyPageUrl", games[0].url.replace("lang.html", "ja/"));
				}

				context.startActivity(intent);
				((Activity) context).finish();
				((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

			}
		}

		private Game[] games = null;
		
		private Context context = null;

		/**
		 * Set once the game list is in hand and, on the first run, the notification choice is
		 * made; launch() itself does not read it.
		 */
		private boolean finished = false;

		private long time = 0;

	}

	/**
	 * Loads the game list off the main thread and, in onResult, either reports failure or hands
	 * the games to the launcher. The enabled flag, which comes from ViewTask, marks failure here:
	 * it is set when the status check returns -1 or no games could be parsed.
	 */
	public class InitTask extends ViewTask {
		public InitTask(Context context, View view, String baseUrl, GameLauncher launcher) {
			super(context, view);
			this.baseUrl = baseUrl;
			this.view = view;
			this.launcher = launcher;
			// Created in the constructor, which runs from onCreate on the main thread, so the
			// runnables that onResult posts run on that thread and may show dialogs.
			handler = new Handler();
		}

		@Override
		public void onStart() {
		}
		
		@Override
		public void runInBackground() {

			// ベーシック認証設定
			int statusCode = NetUtils.fetchStatusCode(this.baseUrl);

			NetUtils.logMessage("basic認証判定:"+String.valueOf(statusCode));
			
			// On 401 a process-wide default Authenticator is installed, so later java.net requests
			// to the same host can answer the challenge. A status of -1 skips the download and is
			// treated as failure.
			if (statusCode == 401){
				Authenticator.setDefault(new NetUtils.BasicAuthenticator("YOUR_USERNAME", "YOUR_PASSWORD", Uri.parse(this.baseUrl).getHost()));
			}	else if(statusCode == -1){
				this.enabled = true;
				return;
			}
			
			// Reached for every status except -1, including 401 once the authenticator has been
			// installed.
			String xml = NetUtils.downloadString(this.baseUrl);
			
			GameListParser parser = new GameListParser(xml);		
			parser.parse();
	
			// Games are taken only when the parser reports status 1; any other status leaves games
			// null, which is then handled like a failed fetch.
			if(parser.getStatus() == 1){
				// ゲームXMLの解析
				games = parser.getGames();
				
			}

			if (games == null){
				this.enabled = true;
			}

		}

		@Override
		public void onResult() {

			// Set by onBackPressed, so a result that arrives after the user backs out shows
			// nothing and leaves the launcher untouched.
			if (cancelled){
				return;
			}

			// On failure, if the user is still in the app, the maintenance flag is read again to
			// pick dialog 4 for maintenance or dialog 0 for a network error; if the user has left,
			// dialog 0 is queued for onResume without that check.
			if (this.enabled){
				if (!this.pending){
					handler.post(new Runnable(){
						
						public void run() {
							MaintenanceTask task = new MaintenanceTask() {
								// The maintenance state is read in the background, and the dialog
								// shown when it arrives; one that could not be read counts as a
								// network error.
								@Override
								protected void onPostExecute(String is_maintenance) {
									if("1".equals(is_maintenance)){
										((Activity) InitTask.this.context).showDialog(4);
									} else {
										((Activity) InitTask.this.context).showDialog(0);
									}
								}
							};
							task.execute(NetUtils.getPrefString(StartActivity.this.getApplicationContext(), "host_url", "")+"maintenance.xml");
						}});
				} else {
					this.retry = true;
					this.dialogId = 0;					
				}
				this.pending = false;
			} else {
				// On success the games are handed over first, so they are in place before the
				// launcher is marked finished, here or later by PushChoiceListener.
				launcher.setGames(games);
				// The "init" preference records that the first-run notification question has been
				// asked; once it is set, later starts skip dialog 1 and finish the launcher at
				// once.
				if(NetUtils.getPrefBoolean(context.getApplicationContext(), "init", false)){
					this.pending = false;
					launcher.setFinished(true);
				} else {
					// Stored before the dialog appears, so the question is not asked again even if
					// this run ends before it is answered.
					NetUtils.putPrefBoolean(context.getApplicationContext(), "init", true);
					if (!this.pending){
						handler.post(new Runnable(){
							public void run() {
								// The Bundle is empty; onCreateDialog(int, Bundle) reads nothing
								// from it.
								Bundle bundle = new Bundle();
								((Activity) InitTask.this.context).showDialog(1, bundle);
					}});
				} else {
					// The user has left, so onResume will show dialog 1 from dialogId and the
					// retry flag.
					this.retry = true;
					this.dialogId = 1;
				}
				this.pending = false;
				}
			}
		}
		public void setDialogId(int dialogId) {
			this.dialogId = dialogId;
		}
		public int getDialogId() {
			return dialogId;
		}
		public void setPending(boolean pending) {
			this.pending = pending;
		}
		public boolean isRetry() {
			return retry;
		}
		public void setRetry(boolean retry) {
			this.retry = retry;
		}
		public void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}

		private String baseUrl = "";
		private Game[] games = null;
		private GameLauncher launcher = null;
		/**
		 * Id of the managed dialog that is showing or due; onPrepareDialog overwrites it on every
		 * show, and onPause and onResume use it to dismiss and re-show.
		 */
		private int dialogId = 0;
		/**
		 * True between onUserLeaveHint and the next onResume, while the user is away; results that
		 * arrive in that window are queued instead of shown.
		 */
		private boolean pending = false;
		/**
		 * Tells onResume to show dialogId again; set when a result was queued or when a dialog was
		 * showing as the user left.
		 */
		private boolean retry = false;
		private Handler handler = null;
		private boolean cancelled = false;
	};

	/**
	 * Reads this package's versionName from the PackageManager; the version code is only logged.
	 */
	private String getAppVersion() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo("net.draranix",
					PackageManager.GET_INSTRUMENTATION);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		int pVersionCode = packageInfo.versionCode;
		String pVersionName = packageInfo.versionName;
		NetUtils.logMessage("StartActivity getVersion versionCode:"+pVersionCode);
		NetUtils.logMessage("StartActivity getVersion versionName:"+pVersionName);
		
		return pVersionName;
	}
	
	/**
	 * Blocks the calling thread until VersionTask finishes and returns null if it fails or is
	 * interrupted; a null result skips the update check in onCreate. The URL is built from the
	 * host_url preference that onCreate stores before calling this.
	 */
	private String fetchLatestVersion() {
		String xml = null;
		
		VersionTask task = new VersionTask();
		String url = NetUtils.getPrefString(StartActivity.this.getApplicationContext(), "host_url", "")+"version-android.xml";
		
		try {
			xml = task.execute(url).get();
		} catch (ExecutionException e) {
			e.printStackTrace();
			xml = null;
		} catch (InterruptedException e) {
			e.printStackTrace();
			xml =  null;
		}
		
		return xml;
	}

	/**
	 * Marks InitTask cancelled before leaving, so a late result neither shows a dialog nor marks
	 * the launcher finished.
	 */
	@Override
	public void onBackPressed() {
		initTask.setCancelled(true);
		super.onBackPressed();
	}
	
	private DelayTask resumeTask = null;
	private InitTask initTask = null;

	/**
	 * True while a dialog shown through showDialog is up; onPrepareDialog sets it and onDismiss
	 * clears it. The update and maintenance dialogs built in onCreate call onDismiss but never set
	 * it.
	 */
	private boolean dialogShowing = false;

	/**
	 * True when the app's first or second version segment is behind the latest; it makes the
	 * update dialog uncancelable, makes its button end the app, and keeps InitTask from starting.
	 */
	private boolean force_version_up = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		String baseUrlXmlUrl = getString(R.string.get_base_url_xml);
		String baseUrl = "";
		String host_url = "";
		
		// BaseUrlTask is waited on, so onCreate blocks until it returns; on failure neither
		// preference is written, and later steps use whatever host_url an earlier run stored, or
		// "" on a first run.
		try{
			BaseUrlTask baseUrlTask = new BaseUrlTask();
		
			baseUrl = baseUrlTask.execute(baseUrlXmlUrl).get();
			NetUtils.putPrefString(getApplicationContext(), "base_url", baseUrl);
			
			// host_url is the base URL with "mb/" appended; games.xml, version-android.xml and
			// maintenance.xml are all read under it.
			host_url = baseUrl + "mb/";
			NetUtils.putPrefString(getApplicationContext(), "host_url", host_url);
			
		} catch (ExecutionException e) {
		} catch (InterruptedException e) {
		}
		
		// Runs only while no language has been saved, so a choice stored later is kept on every
		// start.
		String setLanguage = NetUtils.getPrefString(getApplicationContext(), "language", "");
		//初期言語設定
		if (setLanguage.equals("")) {
			NetUtils.logMessage("DEFAULT_LANGUAGE_SET_UP");	
			String currentLanguage = NetUtils.getLanguage();
			// ja以外は英語にする
			if (!currentLanguage.equals("ja")){
				currentLanguage = "en";
			}
			NetUtils.putPrefString(getApplicationContext(), "language", currentLanguage);
		}
		
		setContentView(R.layout.splash);
		
		launcher = new GameLauncher(this);
		
		// Reset on each start; the dialogs in this class set "end" to true just before they finish
		// the app.
		NetUtils.putPrefBoolean(getApplicationContext(), "end", false);
		NetUtils.putPrefInt(getApplicationContext(), "top_activity", 1);

		String url = NetUtils.getPrefString(getApplicationContext(), "host_url", "")+"games.xml";
		NetUtils.logMessage("url:"+url);
		
		try {
			BasicAuthTask basicAuthTask = new BasicAuthTask();				
			// BasicAuthTask runs against games.xml and is waited on before the version and
			// maintenance requests go out.
			basicAuthTask.execute(url).get();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		AsyncTask<ViewTask, Void, ViewTask> task = new BackgroundTask(null);
		
		String latestVersion = fetchLatestVersion();
		String appVersion = getAppVersion();
		
		String is_maintenance = fetchMaintenanceXml();

		force_version_up = false;
		
		if (latestVersion != null && appVersion != null){
			
			// The dot segments are compared as numbers; the dialog appears only when the app's
			// version is lower than the latest.
			if (compareVersions(appVersion, latestVersion) < 0) {
				NetUtils.logMessage("StartActivity onCreate latestVersion):"+latestVersion);
				NetUtils.logMessage("StartActivity onCreate appVersion):"+appVersion);
				// 現在のアプリケーションバージョンの方が低い場合
				String[] latest_app_versions = latestVersion.split("\\.");
				String[] app_versions = appVersion.split("\\.");
				//version番号上位の比較
				NetUtils.logMessage("new version exists.");
				
				if (latest_app_versions.length > 0 && app_versions.length > 0) {
					if (versionPart(app_versions, 0) < versionPart(latest_app_versions, 0)) {
						force_version_up = true;
						NetUtils.logMessage("mager version up.");
					} else if (versionPart(app_versions, 1) < versionPart(latest_app_versions, 1)){
						force_version_up = true;
						NetUtils.logMessage("minor version up.");
					} else {
						NetUtils.logMessage("debug version up.");
					}
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(
						R.string.version_dialog_title))
						.setMessage(
								getResources().getString(
										R.string.version_dialog_msg))
						.setPositiveButton(
								getResources().getString(
										R.string.version_dialog_ok_btn),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										String hl = "";
										String language = NetUtils.getPrefString(
												getApplicationContext(), "language", "");
										// The store page opens in Japanese only when the saved
										// language is "ja", and in English otherwise.
										if (language.equals("ja")) {
											hl = "ja";
										} else {
											hl = "en";
										}
										Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=net.draranix&hl=" + hl);
										Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										StartActivity.this.startActivityForResult(intent, 0);
										// A forced update ends the app after opening the store; an
										// optional one keeps this screen and its start going.
										if(force_version_up == true){
											NetUtils.putPrefBoolean(getApplicationContext(), "end", true);
											finish();
										}
									}
								});

				// Without this a forced dialog could be dismissed with back, leaving a splash that
				// never starts InitTask.
				if (force_version_up == true) {
					builder.setCancelable(false);
				}
				Dialog dlg = builder.create();
				// ダイアログが閉じられた時に呼び返されるリスナをセット
				dlg.setOnDismissListener(this);
				dlg.show();
			}
		}
		
		// Shown even on top of the update dialog when both apply; it cannot be cancelled and its
		// only button ends the app.
		if ("1".equals(is_maintenance)){
			NetUtils.logMessage("maintenance notice.");
			AlertDialog.Builder builder = new AlertDialog.Builder(
					StartActivity.this);
			builder.setTitle(getResources().getString(
					R.string.maintenance_dialog_title))
					.setMessage(
							getResources().getString(
									R.string.maintenance_dialog_msg))
					.setPositiveButton(
							getResources().getString(
									R.string.maintenance_dialog_ok_btn),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									NetUtils.putPrefBoolean(
											getApplicationContext(),
											"end", true);
									finish();
								}
							});
			builder.setCancelable(false);
			Dialog dlg = builder.create();
			// ダイアログが閉じられた時に呼び返されるリスナをセット
			dlg.setOnDismissListener(this);
			dlg.show();
		}

		// Created even when it will not run, because onResume, onPause, onPrepareDialog and
		// onBackPressed all call into it.
		initTask = new InitTask(this, null, url, launcher);	
		
		// InitTask starts only when no update is forced and maintenance is exactly "0", or could
		// not be read, in which case InitTask reports what fails; otherwise the splash waits on the
		// dialog shown above.
		if ((!force_version_up == true) && (is_maintenance == null || is_maintenance.equals("0"))){
		task.execute(initTask);
		}
	}
	
	private GameLauncher launcher = null;

	@Override
	protected Dialog onCreateDialog(int id) {
		return null;
	}

	/**
	 * Builds each managed dialog once per id; the Activity keeps and reuses it, and
	 * onPrepareDialog runs on every show. Dialog 0 leaves through ExitClickListener or finishes on
	 * cancel, dialog 1 stores the notification choice, and dialogs 3 and 4 end the app.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {

		Dialog dialog = null;

		switch (id) {
		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(
					R.string.net_error_title_dialog));
			builder.setPositiveButton(getResources().getString(
					R.string.net_error_ok_dialog), new ExitClickListener(
 					this,initTask));
			builder.setMessage(getResources().getString(R.string.net_error_msg_dialog));
			builder.setCancelable(true);
			// Cancelling with back also finishes, so the network error dialog cannot leave the
			// splash waiting with nothing to do.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			dialog = builder.create();
			break;
		case 1:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle(getResources().getString(
					R.string.push_title_dialog));
			// Both buttons use the same listener type, which tells them apart by which; cancelling
			// is off, so one of them must be chosen and the launcher then gets marked finished.
			builder2.setPositiveButton(getResources().getString(
					R.string.push_ok_dialog), new PushChoiceListener(this,launcher));
			builder2.setNegativeButton(getResources().getString(
					R.string.push_cancel_dialog), new PushChoiceListener(this,launcher));
			builder2.setMessage(getResources().getString(R.string.push_msg_dialog));
			builder2.setCancelable(false);
			dialog = builder2.create();
			break;
		case 3:
			AlertDialog.Builder builder3 = new AlertDialog.Builder(StartActivity.this);
			builder3.setTitle(getResources().getString(
					R.string.version_dialog_title))
					.setMessage(
							getResources().getString(
									R.string.version_dialog_msg))
					.setPositiveButton(
							getResources().getString(
									R.string.version_dialog_ok_btn),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									NetUtils.putPrefBoolean(
											getApplicationContext(),
											"end", true);
									finish();
								}
							});
			builder3.setCancelable(false);
			dialog = builder3.create();
			break;
			
		case 4:
			AlertDialog.Builder builder4 = new AlertDialog.Builder(
					StartActivity.this);
			builder4.setTitle(getResources().getString(
					R.string.maintenance_dialog_title))
					.setMessage(
							getResources().getString(
									R.string.maintenance_dialog_msg))
					.setPositiveButton(
							getResources().getString(
									R.string.maintenance_dialog_ok_btn),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									NetUtils.putPrefBoolean(
											getApplicationContext(),
											"end", true);
									finish();
								}
							});
			builder4.setCancelable(false);
			dialog = builder4.create();
			break;
		}

		// ダイアログが閉じられた時に呼び返されるリスナをセット

		dialog.setOnDismissListener(this);

		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		dialogShowing = false;
	}
	
	/**
	 * A managed dialog still showing is dismissed by the id InitTask recorded; onResume brings it
	 * back only if onUserLeaveHint set retry. The delay task is cancelled and dropped so that
	 * onResume starts a fresh one.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (dialogShowing){
			dismissDialog(initTask.getDialogId());			
		}
		if (resumeTask != null){
			resumeTask.cancel(true);
			resumeTask = null;
		}
	}

	/**
	 * Both overloads record the id on InitTask, because the retry path in onResume re-shows the
	 * dialog by that id.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		initTask.setDialogId(id);
		dialogShowing = true;
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		initTask.setDialogId(id);	
		dialogShowing = true;
		super.onPrepareDialog(id, dialog, args);
	}

	/**
	 * Order matters: pending is cleared before any queued dialog is shown, so results arriving
	 * from now on show their dialog directly.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initTask.setPending(false);
		if (initTask.isRetry()){
			showDialog(initTask.getDialogId());
			initTask.setRetry(false);
		}
		if (resumeTask == null){
			resumeTask = new DelayTask();
			// On the pool: it waits for the launcher, while the tasks that InitTask's result and
			// its retry run need the serial executor.
			resumeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, launcher);
		}
		// Clears the app's notification with id 0 whenever this screen comes to the front.
		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(0);
	}

	/**
	 * The delay task and launcher are released only when the activity is finishing; a plain stop
	 * keeps the launcher for the next onResume.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (isFinishing()){
			resumeTask = null;
			launcher = null;
		}
	}

	/**
	 * Runs before onPause when the user leaves, for example with Home, so retry is decided while
	 * dialogShowing is still true.
	 */
	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		initTask.setPending(true);
		if (dialogShowing){
			initTask.setRetry(true);
		}
	}

	/**
	 * The number of the dot segment at index, or 0 when the version has none; what follows the
	 * leading digits is ignored, so "2-beta" counts as 2.
	 */
	private static int versionPart(String[] parts, int index) {
		String digits = index < parts.length ? parts[index].replaceAll("\\D.*", "") : "";
		return digits.equals("") ? 0 : Integer.parseInt(digits);
	}

	/**
	 * Below zero when version a is lower than b, dot segment by dot segment, as numbers.
	 */
	private static int compareVersions(String a, String b) {
		// Example: "1.9" against "1.10" gives 9 - 10 = -1, so lower, where a string comparison
		// would say higher; "1.2" against "1.2.1" reads the missing third segment as 0 and also
		// gives -1.
		String[] aParts = a.split("\\.");
		String[] bParts = b.split("\\.");
		for (int i = 0; i < Math.max(aParts.length, bParts.length); i++) {
			int diff = versionPart(aParts, i) - versionPart(bParts, i);
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	/**
	 * Like fetchLatestVersion, it waits for MaintenanceTask and returns null on failure; onCreate
	 * shows the maintenance dialog for "1" and lets InitTask run for "0" or null.
	 */
	private String fetchMaintenanceXml() {
		String xml = null;
		
		MaintenanceTask task = new MaintenanceTask();
		String url = NetUtils.getPrefString(StartActivity.this.getApplicationContext(), "host_url", "")+"maintenance.xml";
		
		try {
			xml = task.execute(url).get();
		} catch (ExecutionException e) {
			e.printStackTrace();
			xml = null;
		} catch (InterruptedException e) {
			e.printStackTrace();
			xml =  null;
		}
		
		return xml;
	}

	/**
	 * Saves the first-run notification answer under both "push" and "old_push", then marks the
	 * launcher finished; any other button value only marks the launcher finished.
	 */
	private static class PushChoiceListener implements DialogInterface.OnClickListener {

		public PushChoiceListener(Context context,GameLauncher launcher) {
			this.context = context;
			this.launcher = launcher;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				NetUtils.putPrefBoolean(context.getApplicationContext(), "push",
						true);
				NetUtils.putPrefBoolean(context.getApplicationContext(),
						"old_push", true);
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				NetUtils.putPrefBoolean(context.getApplicationContext(), "push",
						false);
				NetUtils.putPrefBoolean(context.getApplicationContext(),
						"old_push", false);
			}
			launcher.setFinished(true);
		}

		private Context context = null;
		
		private GameLauncher launcher = null;
	}
}
