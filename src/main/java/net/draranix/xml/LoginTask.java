/*
 * Downloads the login XML at the first parameter's address in the background. It returns the Url
 * text that LoginParser found, or null when none was found or any exception occurs.
 */
package net.draranix.xml;

import android.os.AsyncTask;

import net.draranix.NetUtils;

public class LoginTask extends AsyncTask<String, Void, String>
{
	@Override
	protected String doInBackground(String... param)
	{
		try {
			String loginXml = NetUtils.downloadString(param[0]);

			LoginParser loginXmlObj = new LoginParser(loginXml);
			loginXmlObj.parse();

			NetUtils.logMessage("LoginXmlTask loginXmlObj.getUrl()： " + loginXmlObj.getUrl());
			if (loginXmlObj.getUrl() == null) {
				return null;
			} else {
				return loginXmlObj.getUrl();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
