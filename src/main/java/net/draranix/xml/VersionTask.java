package net.draranix.xml;

import android.os.AsyncTask;

import net.draranix.NetUtils;

public class VersionTask extends AsyncTask<String, Void, String>
{
	/**
	 * Downloads param[0] and returns the first Version text. Returns null when none was found,
	 * when status is not SUCCESS, or when anything throws.
	 */
	@Override
	protected String doInBackground(String... param)
	{
		String infoMsg = null;
		try {
			String localVersionXml = NetUtils
					.downloadString(param[0]);

			VersionParser versionXmlObj = new VersionParser(localVersionXml);
			versionXmlObj.parse();
			VersionInfo[] vObj = versionXmlObj.getVersions();

			if (vObj != null && versionXmlObj.getStatus() == versionXmlObj.PARSE_STATUS_SUCCESS) {
				NetUtils.logMessage("StartActivity readFile vObj[0].version： "
						+ vObj[0].version);

				infoMsg = vObj[0].version;
			}
		}
		catch (Exception e) {
		}

		return infoMsg;
	}
}
