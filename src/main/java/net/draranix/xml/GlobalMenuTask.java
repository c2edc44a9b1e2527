/*
 * Downloads the menu XML at the first parameter's address in the background and parses it with
 * GlobalMenuParser. It returns the items only when parsing ended with SUCCESS and found at least
 * one Menu.
 */
package net.draranix.xml;

import android.os.AsyncTask;

import net.draranix.NetUtils;

public class GlobalMenuTask extends AsyncTask<String, Void, GlobalMenuItem[]>
{
	@Override
	protected GlobalMenuItem[] doInBackground(String... param)
	{
		GlobalMenuItem[] ret = null;
		try {
			String xmlString = NetUtils.downloadString(param[0]);

			GlobalMenuParser globalMenuXmlObj = new GlobalMenuParser(xmlString);
			globalMenuXmlObj.parse();

			GlobalMenuItem[] entries = globalMenuXmlObj.getMenus();
			if (entries != null && globalMenuXmlObj.getStatus() == GlobalMenuParser.PARSE_STATUS_SUCCESS) {
				ret = entries;
			} else {
				NetUtils.logMessage("JAVASCRIPT_GLOBALMENU_ERROR");
			}
		} catch (Exception e) {
		}

		// Null on any failure, exceptions included.
		return ret;
	}
}
