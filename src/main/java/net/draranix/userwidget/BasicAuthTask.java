package net.draranix.userwidget;

import android.os.AsyncTask;

/**
 * Probes params[0]. On a 401 it installs a process-wide default Authenticator that answers java.net
 * connections to the probed host only. The result is always null.
 */
public class BasicAuthTask extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... params) {
		try {
			int code = net.draranix.NetUtils.fetchStatusCode(params[0]);
			net.draranix.NetUtils.logMessage("basic認証判定:" + String.valueOf(code));
			if (code == 401) {
				net.draranix.NetUtils.BasicAuthenticator auth = new net.draranix.NetUtils.BasicAuthenticator(
						"YOUR_BASIC_AUTH_USER", "YOUR_BASIC_AUTH_PASSWORD", android.net.Uri.parse(params[0]).getHost());
				java.net.Authenticator.setDefault(auth);
			}

		} catch (Exception e) {

		}

		return null;
	}

}
