package net.draranix.xml;

import java.util.ArrayList;

import net.draranix.NetUtils;

public class MaintenanceParser extends BaseXmlParser
{
	private String[] tags = {"Maintenance"};
	private MaintenanceInfo[] maintenances = null;

	public MaintenanceParser(String str) {
		super(str);
	}

	/**
	 * Builds one MaintenanceInfo per Maintenance element. maintenances stays null when none closed
	 * or when parsing ends with EXCEPTION.
	 */
	public void parse() {
		String msg = "";
		MaintenanceInfo vxo = null;

		this.maintenances = null;
		if (this.parser == null) {
			return;
		}

		if ((this.status == PARSE_STATUS_UNINIT) || (this.status == PARSE_STATUS_ERROR)) {
			return;
		}

		int type = readEventType();
		ArrayList al = new ArrayList();
		al.clear();

		do {
			// readNextType sets UNINIT on a read error. Returning here leaves maintenances null.
			if (this.status == PARSE_STATUS_UNINIT) {
				return;
			}
			// Codes are XmlPullParser events: 0 START_DOCUMENT, 1 END_DOCUMENT, 2 START_TAG, 3
			// END_TAG, 4 TEXT.
			NetUtils.logMessage("MaintenanceXml analysis type： " + type);
			if (type == 1) {
				break;
			}

			switch (type)
			{
			case 0:
				break;
			case 2:
				msg = this.parser.getName();
				NetUtils.logMessage("MaintenanceXml analysis START_TAG msg： " + msg);
				if (msg.equals(this.tags[0])) {
					vxo = new MaintenanceInfo();
				}

				break;
			case 4:
				NetUtils.logMessage("MaintenanceXml analysis TEXT parser.getText()： " + this.parser.getText());
				if (msg.equals(this.tags[0])) {
					if (vxo == null) {
						this.status = PARSE_STATUS_EXCEPTION;
						return;
					}
					vxo.message = this.parser.getText();
					NetUtils.logMessage("MaintenanceXml analysis TEXT mxo.maintenance： " + vxo.message);
				}

				break;
			case 3:
				msg = this.parser.getName();
				// The entry is stored at the closing tag, and the same object is kept until the
				// next Maintenance start tag.
				if (msg.equals(this.tags[0]))
					al.add(vxo);
				break;
			}
			type = readNextType();
		}
		while (true);
		NetUtils.logMessage("MaintenanceXml analysis al.size()： " + al.size());
		if (al.size() > 0) {
			this.maintenances = new MaintenanceInfo[al.size()];
			al.toArray(this.maintenances);
		}
	}

	public MaintenanceInfo[] getMaintenances()
	{
		return this.maintenances;
	}
}
