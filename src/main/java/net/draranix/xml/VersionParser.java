/*
 * Turns XML text into an array of VersionInfo objects, one per Version element, in document order.
 * parse creates an info at each opening Version tag, sets its version from the element's text and
 * collects it at the closing tag, logging each event through NetUtils. getVersions returns the
 * array, which is null before parse, after an early stop, or when no Version element closes.
 */
package net.draranix.xml;

import java.util.ArrayList;

import net.draranix.NetUtils;

import org.xmlpull.v1.XmlPullParser;

public class VersionParser extends BaseXmlParser
{
	private String[] tags = { "Version" };
	private VersionInfo[] versions = null;

	public VersionParser(String str)
	{
		super(str);
	}

	public void parse() {
		String tagName = "";
		VersionInfo info = null;

		// Cleared first so that a failed run never returns versions from an earlier call.
		this.versions = null;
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
			// readNextType sets UNINIT on a read error. Returning here leaves versions null.
			if (this.status == PARSE_STATUS_UNINIT) {
				return;
			}
			NetUtils.logMessage("VersionXml analysis type： " + type);
			if (type == XmlPullParser.END_DOCUMENT) {
				break;
			}

			switch (type)
			{
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				tagName = this.parser.getName();
				NetUtils.logMessage("VersionXml analysis START_TAG tagName： " + tagName);
				if (tagName.equals(this.tags[0])) {
					info = new VersionInfo();
				}

				break;
			case XmlPullParser.TEXT:
				NetUtils.logMessage("VersionXml analysis TEXT parser.getText()： " + this.parser.getText());
				if (tagName.equals(this.tags[0])) {
					// Text under Version with no info yet sets EXCEPTION and stops, so versions
					// stays null.
					if (info == null) {
						this.status = PARSE_STATUS_EXCEPTION;
						return;
					}
					info.version = this.parser.getText();
					NetUtils.logMessage("VersionXml analysis TEXT info.version： " + info.version);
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
		NetUtils.logMessage("VersionXml analysis al.size()： " + al.size());
		// An empty <Version/> still adds an info whose version is the empty string.
		if (al.size() > 0) {
			this.versions = new VersionInfo[al.size()];
			al.toArray(this.versions);
		}
	}

	public VersionInfo[] getVersions()
	{
		return this.versions;
	}
}
