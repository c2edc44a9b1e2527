/*
 * Downloads the XML at the first parameter's address on a background thread, parses it with
 * BaseUrlParser and yields the url of the first BaseUrl entry, or null.
 */
package net.draranix.xml;

import android.os.AsyncTask;

import net.draranix.NetUtils;

public class BaseUrlTask extends AsyncTask<String, Void, String>
{
	@Override
	protected String doInBackground(String... param)
	{
		String url = null;
		try {
			String baseUrlXml = NetUtils.downloadString(param[0]);
			BaseUrlParser baseUrlXmlObj = new BaseUrlParser(baseUrlXml);
			baseUrlXmlObj.parse();
			BaseUrlEntry[] urls = baseUrlXmlObj.getUrls();
			NetUtils.logMessage("StartActivity getBaseUrl getStatus： "
					+ baseUrlXmlObj.getStatus());

			// A non-null array always holds at least one entry, so urls[0] exists.
			if (urls != null && baseUrlXmlObj.getStatus() == BaseUrlParser.PARSE_STATUS_SUCCESS) {
				NetUtils.logMessage("StartActivity getBaseUrl urls[0].url： "
						+ urls[0].url);

				url = urls[0].url;
			}
		}
		catch (Exception e) {
		}

		// Any exception, including a download or parse failure, is swallowed, so null is the only
		// failure signal.
		return url;
	}
}
