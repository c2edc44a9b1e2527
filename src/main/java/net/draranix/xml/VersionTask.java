/*
 * Downloads the version XML at the first parameter's address in the background and returns the
 * first Version element's text. It returns null when none was parsed, when status is not SUCCESS,
 * or when any exception occurs.
 */
package net.draranix.xml;

import android.os.AsyncTask;

import net.draranix.NetUtils;

public class VersionTask extends AsyncTask<String, Void, String>
{
	@Override
	protected String doInBackground(String... param)
	{
		String version = null;
		try {
			String localVersionXml = NetUtils
					.downloadString(param[0]);

			VersionParser versionXmlObj = new VersionParser(localVersionXml);
			versionXmlObj.parse();
			VersionInfo[] versions = versionXmlObj.getVersions();

			if (versions != null && versionXmlObj.getStatus() == VersionParser.PARSE_STATUS_SUCCESS) {
				NetUtils.logMessage("StartActivity readFile versions[0].version： "
						+ versions[0].version);

				version = versions[0].version;
			}
		}
		catch (Exception e) {
		}

		return version;
	}
}
