/*
 * Reads a response document: parse takes the code attribute of the response element and the text
 * of a cid element. getCode and getCid expose these after parse.
 */
package net.draranix.xml;

import org.xmlpull.v1.XmlPullParser;

public class ResponseParser extends BaseXmlParser
{
	private String code = null;
	private String cid = null;
	private String[] tags = {"response", "code", "cid"};

	public ResponseParser(String xml)
	{
		super(xml);
	}

	/**
	 * Parses the stored code, so "0" gives 0. It returns -1 when no code attribute was seen, and
	 * non-numeric text throws NumberFormatException.
	 */
	public int getCode() {
		if (this.code != null) {
			return Integer.parseInt(code);
		}
		return -1;
	}

	public void parse() {
		code = null;
		cid = null;

		if (this.parser == null) {
			return;
		}
		if ((this.status == PARSE_STATUS_UNINIT) || (this.status == PARSE_STATUS_ERROR)) {
			return;
		}

		int type = readEventType();
		String tagName = "";

		while (this.status != PARSE_STATUS_UNINIT)
		{
			if (type == XmlPullParser.END_DOCUMENT) {
				break;

			}
			else if (type == XmlPullParser.START_TAG)
			{

				tagName = this.parser.getName();
				if (tagName.equals(this.tags[0]))
				{

					// Only the first attribute named code is kept.
					for (int i = 0; i < this.parser.getAttributeCount(); i++) {
						if (this.parser.getAttributeName(i).equals(this.tags[1])) {
							this.code = this.parser.getAttributeValue(i);
							break;
						}
					}

				}

			}
			else if (type == XmlPullParser.TEXT)
			{

				if (tagName.equals(this.tags[2]))
					this.cid = this.parser.getText();

			}

			type = readNextType();
		}
	}

	public String getCid()
	{
		return this.cid;
	}
}
