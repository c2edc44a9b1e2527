/*
 * Reads a game list document into an array of Game objects, one per Game element, in document
 * order. parse creates a Game at each opening Game tag, fills title and url from the text of Title
 * and URL elements, and adds the Game at the closing Game tag. GameList and Games tags are passed
 * over. getGames returns null before parse, after an early stop, or when no Game element closes.
 */
package net.draranix.xml;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class GameListParser extends BaseXmlParser
{
	private String[] tags = { "GameList", "Games", "Game", "Title", "URL" };
	private Game[] games = null;

	public GameListParser(String str) {
		super(str);
	}

	public void parse() {
		String tagName = "";
		Game gameObj = null;

		this.games = null;
		if (this.parser == null) {
			return;
		}

		if ((this.status == PARSE_STATUS_UNINIT) || (this.status == PARSE_STATUS_ERROR)) {
			return;
		}

		int type = readEventType();
		ArrayList al = new ArrayList();
		al.clear();
		do
		{
			// readNextType sets UNINIT on a read error; returning here leaves games null.
			if (this.status == PARSE_STATUS_UNINIT) {
				return;
			}
			if (type == XmlPullParser.END_DOCUMENT)
			{
				break;

			}
			else if (type == XmlPullParser.START_DOCUMENT)
			{

			}
			else if (type == XmlPullParser.START_TAG)
			{

				tagName = this.parser.getName();
				if ((tagName.equals(this.tags[0])) || (tagName.equals(this.tags[1])))
				{

				}
				else if (tagName.equals(this.tags[2])) {
					gameObj = new Game();
				}

			}
			else if (type == XmlPullParser.TEXT)
			{

				if (tagName.equals(this.tags[3]))
				{

					if (gameObj == null) {
						this.status = PARSE_STATUS_EXCEPTION;
						return;
					}
					gameObj.title = this.parser.getText();

				}
				else if (tagName.equals(this.tags[4]))
				{

					if (gameObj == null) {
						this.status = PARSE_STATUS_EXCEPTION;
						return;
					}
					gameObj.url = this.parser.getText();
				}

			}
			else if (type == XmlPullParser.END_TAG)
			{

				tagName = this.parser.getName();
				if (tagName.equals(this.tags[2])) {
					al.add(gameObj);
				}

			}

			type = readNextType();
		}

		while (true);
		// A Game closed with no Title or URL child is still added and keeps its empty strings.
		if (al.size() > 0) {
			this.games = new Game[al.size()];
			al.toArray(this.games);
		}
	}

	public Game[] getGames()
	{
		return this.games;
	}
}
