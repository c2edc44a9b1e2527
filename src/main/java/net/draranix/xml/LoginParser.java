package net.draranix.xml;

public class LoginParser extends BaseXmlParser
{
	private String[] tags = { "Url" };
	private String url = null;

	public LoginParser(String str) {
		super(str);
	}

	/**
	 * Keeps the text of the last Url element seen. url is null if none appears or setup failed.
	 */
	public void parse() {
		String msg = "";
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
			// A read error sets UNINIT and ends the loop.
			if (this.status == PARSE_STATUS_UNINIT) {
				break;
			}
			if (type == 1) {
				break;

			}
			else if (type == 0)
			{

			}
			else if (type == 2)
			{

				msg = this.parser.getName();

			}
			else if ((type == 4) &&
					(msg.equals(this.tags[0])))
				this.url = this.parser.getText();

			type = readNextType();
		}

		while (true);
	}

	public String getUrl() {
		return this.url;
	}
}
