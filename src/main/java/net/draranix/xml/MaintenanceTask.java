/*
 * Downloads the maintenance XML at the first parameter's address in the background and returns the
 * first Maintenance element's message. It returns null when none was parsed, when status is not
 * SUCCESS, or when any exception occurs.
 */
package net.draranix.xml;

import android.os.AsyncTask;

import net.draranix.NetUtils;

public class MaintenanceTask extends AsyncTask<String, Void, String>
{
	@Override
	protected String doInBackground(String... param)
	{
		String message = null;
		try {
			String maintenanceXml = NetUtils
					.downloadString(param[0]);

			MaintenanceParser maintenanceXmlObj = new MaintenanceParser(maintenanceXml);
			maintenanceXmlObj.parse();
			MaintenanceInfo[] maintenances = maintenanceXmlObj.getMaintenances();

			if (maintenances != null && maintenanceXmlObj.getStatus() == MaintenanceParser.PARSE_STATUS_SUCCESS) {
				NetUtils.logMessage("StartActivity getMaintenanceStatus maintenances[0].message： "
						+ maintenances[0].message);

				message = maintenances[0].message;
			}
		}
		catch (Exception e) {
		}

		return message;
	}
}
