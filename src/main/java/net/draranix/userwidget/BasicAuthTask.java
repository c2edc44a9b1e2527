package net.draranix.userwidget;

import android.net.Uri;
import android.os.AsyncTask;

import java.net.Authenticator;

import net.draranix.NetUtils;

/**
 * Probes params[0]. On a 401 it installs a process-wide default Authenticator that answers java.net
 * connections to the probed host only. The result is always null.
 */
public class BasicAuthTask extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... params) {
		try {
			int code = NetUtils.fetchStatusCode(params[0]);
			NetUtils.logMessage("basic認証判定:" + String.valueOf(code));
			if (code == 401) {
				NetUtils.BasicAuthenticator auth = new NetUtils.BasicAuthenticator(
						"YOUR_BASIC_AUTH_USER", "YOUR_BASIC_AUTH_PASSWORD", Uri.parse(params[0]).getHost());
				Authenticator.setDefault(auth);
			}

		} catch (Exception e) {

		}

		return null;
	}

}
