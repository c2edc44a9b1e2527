/*
 * Reads a list-view document into one ListViewData holding a page title and an array of ListItem
 * rows. parse creates a ListItem at each opening ListView or List tag. It copies PageTitle text
 * into the result's title, and the text of text1, text2, NextUrl, NextKind and NextAuth into the
 * current item. It adds the item to the rows at each closing List tag. getListView always returns
 * the same result object, which parse resets at its start.
 */
package net.draranix.xml;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class ListViewParser extends BaseXmlParser
{
	private String[] tags = { "ListView", "PageTitle", "Lists", "List",
			"text1", "text2", "NextUrl", "NextKind", "NextAuth" };
	private ListViewData result = new ListViewData();

	public ListViewParser(String message) {
		super(message);
	}

	public void parse() {
		// Resetting here means a failed run leaves an empty title and null rows, not earlier data.
		this.result.title = "";
		this.result.lists = null;

		if (this.parser == null) {
			return;
		}
		if ((this.status == PARSE_STATUS_UNINIT) || (this.status == PARSE_STATUS_ERROR)) {
			return;
		}

		ListItem item = null;
		int type = this.readEventType();
		ArrayList list = new ArrayList();
		list.clear();

		String tagName = "";

		while (type != XmlPullParser.END_DOCUMENT) {
			// readNextType sets UNINIT on a read error. Returning here leaves lists null.
			if (this.status == PARSE_STATUS_UNINIT) {
				return;
			}
			if (type == XmlPullParser.START_DOCUMENT) {

			} else if (type == XmlPullParser.START_TAG) {
				tagName = this.parser.getName();

				if (tagName.equals(this.tags[0])) {
					item = new ListItem();
				} else if (tagName.equals(this.tags[3])) {
					item = new ListItem();
				}

			} else if (type == XmlPullParser.TEXT) {
				if (tagName.equals(this.tags[1])) {
					this.result.title = this.parser.getText();
				} else if (tagName.equals(this.tags[4])) {
					item.text1 = this.parser.getText();
				} else if (tagName.equals(this.tags[5])) {
					item.text2 = this.parser.getText();
				} else if (tagName.equals(this.tags[6])) {
					item.nextUrl = this.parser.getText();
				} else if (tagName.equals(this.tags[7])) {
					item.nextKind = this.parser.getText();
				} else if (tagName.equals(this.tags[8])) {
					// Integer.valueOf throws NumberFormatException on non-numeric text, which
					// leaves parse with lists null.
					item.nextAuth = Integer.valueOf(this.parser.getText());
				}

			} else if (type == XmlPullParser.END_TAG) {
				tagName = this.parser.getName();

				if (tagName.equals(this.tags[3])) {
					list.add(item);
				}
			}
			type = this.readNextType();
		}

		if (list.size() > 0) {
			this.result.lists = new ListItem[list.size()];
			list.toArray(this.result.lists);
		}
	}

	public ListViewData getListView() {
		return this.result;
	}


	public static class ListViewData
	{
		public String title = "";
		public ListViewParser.ListItem[] lists = null;
	}


	public static class ListItem
	{
		public String text1 = "";
		public String text2 = "";
		public String nextUrl = "";
		public String nextKind = "";
		/**
		 * Defaults to 0 when no NextAuth element is read.
		 */
		public int nextAuth;
	}
}
