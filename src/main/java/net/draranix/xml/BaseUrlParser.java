/*
 * Turns XML text into an array of BaseUrlEntry objects, one per BaseUrl element, in document
 * order. The constructor inherited from BaseXmlParser prepares the pull parser. parse then walks
 * its events: it creates an entry at each opening BaseUrl tag, fills its url from the element's
 * text, logs each step through NetUtils and collects the entry at the closing tag. getUrls returns
 * the array, which is null before parse, after an early stop, or when no BaseUrl element closes.
 */
package net.draranix.xml;

import java.util.ArrayList;

import net.draranix.NetUtils;

import org.xmlpull.v1.XmlPullParser;

public class BaseUrlParser extends BaseXmlParser
{
	private String[] tags = { "BaseUrl" };
	private BaseUrlEntry[] urls = null;

	public BaseUrlParser(String str) {
		super(str);
	}

	public void parse() {
		String tagName = "";
		BaseUrlEntry entry = null;

		// Reset first so that a failed or empty run never returns entries from an earlier call.
		this.urls = null;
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
			// readNextType sets UNINIT on a read error. Returning here leaves urls null.
			if (this.status == PARSE_STATUS_UNINIT) {
				return;
			}
			NetUtils.logMessage("BaseUrlXml analysis type： " + type);
			if (type == XmlPullParser.END_DOCUMENT) {
				break;
			}

			switch (type)
			{
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				tagName = this.parser.getName();
				NetUtils.logMessage("BaseUrlXml analysis START_TAG tagName： " + tagName);
				if (tagName.equals(this.tags[0])) {
					entry = new BaseUrlEntry();
				}

				break;
			case XmlPullParser.TEXT:
				NetUtils.logMessage("BaseUrlXml analysis TEXT parser.getText()： " + this.parser.getText());
				if (tagName.equals(this.tags[0])) {
					if (entry == null) {
						// Text under a BaseUrl name with no entry yet sets EXCEPTION and stops
						// here, so urls stays null.
						this.status = PARSE_STATUS_EXCEPTION;
						return;
					}
					entry.url = this.parser.getText();
					NetUtils.logMessage("BaseUrlXml analysis TEXT entry.url： " + entry.url);
				}

				break;
			case XmlPullParser.END_TAG:
				tagName = this.parser.getName();
				if (tagName.equals(this.tags[0]))
					al.add(entry);
				break;
			}
			type = readNextType();
		}

		while (true);
		NetUtils.logMessage("BaseUrlXml analysis al.size()： " + al.size());
		// An empty <BaseUrl/> still adds an entry, and its url is the empty string.
		if (al.size() > 0) {
			this.urls = new BaseUrlEntry[al.size()];
			al.toArray(this.urls);
		}
	}

	public BaseUrlEntry[] getUrls()
	{
		return this.urls;
	}
}
