/*
 * Reads the text of a Url element from a login response. parse remembers the last opening tag name
 * and stores text found under Url, so with several Url elements the last one wins. getUrl returns
 * that text, or null.
 */
package net.draranix.xml;

import org.xmlpull.v1.XmlPullParser;

public class LoginParser extends BaseXmlParser
{
	private String[] tags = { "Url" };
	private String url = null;

	public LoginParser(String str) {
		super(str);
	}

	public void parse() {
		String tagName = "";
		this.url = null;
		if (this.parser == null) {
			return;
		}
		if ((this.status == PARSE_STATUS_UNINIT) || (this.status == PARSE_STATUS_ERROR)) {
			return;
		}

		int type = readEventType();

		do
		{
			// Breaking keeps any url read before the read error.
			if (this.status == PARSE_STATUS_UNINIT) {
				break;
			}
			if (type == XmlPullParser.END_DOCUMENT) {
				break;

			}
			else if (type == XmlPullParser.START_DOCUMENT)
			{

			}
			else if (type == XmlPullParser.START_TAG)
			{

				tagName = this.parser.getName();

			}
			else if ((type == XmlPullParser.TEXT) &&
					(tagName.equals(this.tags[0])))
				this.url = this.parser.getText();

			type = readNextType();
		}

		while (true);
	}

	public String getUrl() {
		return this.url;
	}
}
