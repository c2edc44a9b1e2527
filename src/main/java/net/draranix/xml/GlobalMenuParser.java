/*
 * Reads a global menu document into an array of GlobalMenuItem objects, one per Menu element, in
 * document order. parse starts an item at each opening Menu tag and copies the text of IconUrl,
 * NextUrl and NextKind into it. It converts NextAuth and Badge with Integer.valueOf, then adds the
 * item at the closing Menu tag. GlobalMenu and MenuList are passed over. getMenus returns null
 * before parse, after an early stop, or when no Menu element closes.
 */
package net.draranix.xml;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class GlobalMenuParser extends BaseXmlParser
{
	private String[] tags = { "GlobalMenu", "MenuList", "Menu", "IconUrl",
			"NextUrl", "NextKind", "NextAuth", "Badge" };
	private GlobalMenuItem[] menus = null;

	public GlobalMenuParser(String str) {
		super(str);
	}

	public void parse() {
		this.menus = null;
		if (this.parser == null) {
			return;
		}

		if ((this.status == PARSE_STATUS_UNINIT) || (this.status == PARSE_STATUS_ERROR)) {
			return;
		}

		int type = readEventType();
		String tagName = "";
		ArrayList al = new ArrayList();
		al.clear();
		GlobalMenuItem item = null;

		while (type != XmlPullParser.END_DOCUMENT) {
			// readNextType sets UNINIT on a read error. Returning here leaves menus null.
			if (this.status == PARSE_STATUS_UNINIT) {
				return;
			}
			if (type == XmlPullParser.START_DOCUMENT)
			{

			}
			else if (type == XmlPullParser.START_TAG)
			{

				tagName = this.parser.getName();
				if ((tagName.equals(this.tags[0])) || (tagName.equals(this.tags[1])))
				{

				}
				else if (tagName.equals(this.tags[2])) {
					item = new GlobalMenuItem();
				}

			}
			else if (type == XmlPullParser.TEXT)
			{

				if (tagName.equals(this.tags[3]))
				{

					// A field's text with no Menu opened yet sets EXCEPTION and stops, so menus
					// stays null.
					if (item == null) {
						this.status = PARSE_STATUS_EXCEPTION;
						return;
					}
					item.iconUrl = this.parser.getText();

				}
				else if (tagName.equals(this.tags[4]))
				{

					if (item == null) {
						this.status = PARSE_STATUS_EXCEPTION;
						return;
					}
					item.nextUrl = this.parser.getText();

				}
				else if (tagName.equals(this.tags[5]))
				{

					if (item == null) {
						this.status = PARSE_STATUS_EXCEPTION;
						return;
					}
					item.nextKind = this.parser.getText();

				}
				else if (tagName.equals(this.tags[6]))
				{

					if (item == null) {
						this.status = PARSE_STATUS_EXCEPTION;
						return;
					}
					// Non-numeric text such as "abc" makes Integer.valueOf throw
					// NumberFormatException, which leaves parse with menus null. GlobalMenuTask
					// catches it and returns null.
					item.nextAuth = Integer.valueOf(this.parser.getText());

				}
				else if (tagName.equals(this.tags[7]))
				{

					if (item == null) {
						this.status = PARSE_STATUS_EXCEPTION;
						return;
					}
					// This uses the same conversion as NextAuth, so the text "3" gives 3.
					item.badge = Integer.valueOf(this.parser.getText());

				}

			}
			else if (type == XmlPullParser.END_TAG)
			{

				tagName = this.parser.getName();
				if (tagName.equals(this.tags[2])) {
					al.add(item);
				}

			}

			type = readNextType();
		}

		if (al.size() > 0) {
			this.menus = new GlobalMenuItem[al.size()];
			al.toArray(this.menus);
		}
	}

	public GlobalMenuItem[] getMenus() {
		return this.menus;
	}
}
