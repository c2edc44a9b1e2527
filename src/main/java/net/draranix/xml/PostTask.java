/*
 * Runs NetUtils.httpPost in the background with the first two parameters and UTF-8. It returns the
 * result, or null on any exception, including fewer than two parameters.
 */
package net.draranix.xml;

import android.os.AsyncTask;

import net.draranix.NetUtils;

public class PostTask extends AsyncTask<String, Void, String>
{
	@Override
	protected String doInBackground(String... param)
	{
		try
		{
			return NetUtils.httpPost(param[0], param[1], "UTF-8");
		}

		catch (Exception e)
		{
		}return null;
	}
}
