package net.draranix.xml;

import java.util.ArrayList;

import net.draranix.NetUtils;

public class VersionParser extends BaseXmlParser
{
	private String[] tags = { "Version" };
	private VersionInfo[] versions = null;

	public VersionParser(String str)
	{
		super(str);
	}

	/**
	 * Builds one VersionInfo per Version element. versions stays null when none closed or when
	 * parsing ends with EXCEPTION.
	 */
	public void parse() {
		String msg = "";
		VersionInfo vxo = null;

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
			// Codes are XmlPullParser events: 0 START_DOCUMENT, 1 END_DOCUMENT, 2 START_TAG, 3
			// END_TAG, 4 TEXT.
			NetUtils.logMessage("VersionXml analysis type： " + type);
			if (type == 1) {
				break;
			}

			switch (type)
			{
			case 0:
				break;
			case 2:
				msg = this.parser.getName();
				NetUtils.logMessage("VersionXml analysis START_TAG msg： " + msg);
				if (msg.equals(this.tags[0])) {
					vxo = new VersionInfo();
				}

				break;
			case 4:
				NetUtils.logMessage("VersionXml analysis TEXT parser.getText()： " + this.parser.getText());
				if (msg.equals(this.tags[0])) {
					if (vxo == null) {
						this.status = PARSE_STATUS_EXCEPTION;
						return;
					}
					vxo.version = this.parser.getText();
					NetUtils.logMessage("VersionXml analysis TEXT vxo.version： " + vxo.version);
				}

				break;
			case 3:
				msg = this.parser.getName();
				// The entry is stored at the closing tag, and the same object is kept until the
				// next Version start tag.
				if (msg.equals(this.tags[0]))
					al.add(vxo);
				break;
			}
			type = readNextType();
		}
		while (true);
		NetUtils.logMessage("VersionXml analysis al.size()： " + al.size());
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
