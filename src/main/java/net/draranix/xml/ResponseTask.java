package net.draranix.xml;

import android.os.AsyncTask;

public class ResponseTask extends AsyncTask<String, Void, String>
{
	@Override
	protected String doInBackground(String... param)
	{
		try {
			// param[0] is parsed as XML text itself; nothing is downloaded.
			ResponseParser pxo = new ResponseParser(param[0]);
			pxo.parse();

			if (pxo.getCode() == 0) {
				return pxo.getCid();
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}
}
