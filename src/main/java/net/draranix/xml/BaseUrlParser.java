package net.draranix.xml;

import java.util.ArrayList;

import net.draranix.NetUtils;

public class BaseUrlParser extends BaseXmlParser
{
	private String[] tags = { "BaseUrl" };
	private BaseUrlEntry[] urls = null;

	public BaseUrlParser(String str) {
		super(str);
	}

	/**
	 * Builds one entry per BaseUrl element. urls stays null when no BaseUrl closed or when parsing
	 * stops with EXCEPTION.
	 */
	public void parse() {
		String msg = "";
		BaseUrlEntry vxo = null;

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
			// Codes are XmlPullParser events: 0 START_DOCUMENT, 1 END_DOCUMENT, 2 START_TAG, 3
			// END_TAG, 4 TEXT.
			if (type == 1) {
				break;
			}

			switch (type)
			{
			case 0:
				break;
			case 2:
				msg = this.parser.getName();
				NetUtils.logMessage("BaseUrlXml analysis START_TAG msg： " + msg);
				if (msg.equals(this.tags[0])) {
					vxo = new BaseUrlEntry();
				}

				break;
			case 4:
				NetUtils.logMessage("BaseUrlXml analysis TEXT parser.getText()： " + this.parser.getText());
				if (msg.equals(this.tags[0])) {
					if (vxo == null) {
						this.status = PARSE_STATUS_EXCEPTION;
						return;
					}
					vxo.url = this.parser.getText();
					NetUtils.logMessage("BaseUrlXml analysis TEXT vxo.version： " + vxo.url);
				}

				break;
			case 3:
				msg = this.parser.getName();
				// The entry is stored at the closing tag, and the same object is kept until the
				// next BaseUrl start tag.
				if (msg.equals(this.tags[0]))
					al.add(vxo);
				break;
			}
			type = readNextType();
		}

		while (true);
		NetUtils.logMessage("BaseUrlXml analysis al.size()： " + al.size());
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
