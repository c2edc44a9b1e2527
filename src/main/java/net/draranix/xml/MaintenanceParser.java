/*
 * Turns XML text into an array of MaintenanceInfo objects, one per Maintenance element, in
 * document order. parse creates an info at each opening Maintenance tag, sets its message from the
 * element's text and collects it at the closing tag, logging each event type through NetUtils.
 * getMaintenances returns the array, which is null before parse, after an early stop, or when no
 * Maintenance element closes.
 */
package net.draranix.xml;

import java.util.ArrayList;

import net.draranix.NetUtils;

import org.xmlpull.v1.XmlPullParser;

public class MaintenanceParser extends BaseXmlParser
{
	private String[] tags = {"Maintenance"};
	private MaintenanceInfo[] maintenances = null;

	public MaintenanceParser(String str) {
		super(str);
	}

	public void parse() {
		String tagName = "";
		MaintenanceInfo info = null;

		// Cleared first so that a failed run never returns results from an earlier call.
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
			NetUtils.logMessage("MaintenanceXml analysis type： " + type);
			if (type == XmlPullParser.END_DOCUMENT) {
				break;
			}

			switch (type)
			{
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				tagName = this.parser.getName();
				NetUtils.logMessage("MaintenanceXml analysis START_TAG tagName： " + tagName);
				if (tagName.equals(this.tags[0])) {
					info = new MaintenanceInfo();
				}

				break;
			case XmlPullParser.TEXT:
				NetUtils.logMessage("MaintenanceXml analysis TEXT parser.getText()： " + this.parser.getText());
				if (tagName.equals(this.tags[0])) {
					// Text under Maintenance with no info yet sets EXCEPTION and stops, so
					// maintenances stays null.
					if (info == null) {
						this.status = PARSE_STATUS_EXCEPTION;
						return;
					}
					info.message = this.parser.getText();
					NetUtils.logMessage("MaintenanceXml analysis TEXT info.message： " + info.message);
				}

				break;
			case XmlPullParser.END_TAG:
				tagName = this.parser.getName();
				if (tagName.equals(this.tags[0]))
					al.add(info);
				break;
			}
			type = readNextType();
		}
		while (true);
		NetUtils.logMessage("MaintenanceXml analysis al.size()： " + al.size());
		// An empty <Maintenance/> still adds an info whose message is the empty string.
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
