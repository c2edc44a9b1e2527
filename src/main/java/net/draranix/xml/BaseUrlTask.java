package net.draranix.xml;

import android.os.AsyncTask;

import net.draranix.NetUtils;

public class BaseUrlTask extends AsyncTask<String, Void, String>
{
	/**
	 * Downloads param[0] and returns the first BaseUrl text. Returns null when nothing was found,
	 * when status is not SUCCESS, or when anything throws.
	 */
	@Override
	protected String doInBackground(String... param)
	{
		String url = null;
		try {
			String baseUrlXml = NetUtils.downloadString(param[0]);
			BaseUrlParser baseUrlXmlObj = new BaseUrlParser(baseUrlXml);
			baseUrlXmlObj.parse();
			BaseUrlEntry[] mObj = baseUrlXmlObj.getUrls();
			NetUtils.logMessage("StartActivity getBaseUrl getStatus： "
					+ baseUrlXmlObj.getStatus());

			// A non-null array always holds at least one entry, so mObj[0] exists.
			if (mObj != null && baseUrlXmlObj.getStatus() == baseUrlXmlObj.PARSE_STATUS_SUCCESS) {
				NetUtils.logMessage("StartActivity getBaseUrl mObj[0].url： "
						+ mObj[0].url);

				url = mObj[0].url;
			}
		}
		catch (Exception e) {
		}

		return url;
	}
}
