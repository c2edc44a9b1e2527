/*
 * Parses the XML string given as the first parameter and returns its cid when code is 0.
 * Otherwise, or on any exception, it returns null.
 */
package net.draranix.xml;

import android.os.AsyncTask;

public class ResponseTask extends AsyncTask<String, Void, String>
{
	@Override
	protected String doInBackground(String... param)
	{
		try {
			ResponseParser parser = new ResponseParser(param[0]);
			parser.parse();

			if (parser.getCode() == 0) {
				return parser.getCid();
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}
}
