package net.draranix.xml;

import java.util.ArrayList;

public class GameListParser extends BaseXmlParser
{
	private String[] tags = { "GameList", "Games", "Game", "Title", "URL" };
	private Game[] games = null;

	public GameListParser(String str) {
		super(str);
	}

	/**
	 * Builds one Game per Game element from its Title and URL text. games stays null if no Game
	 * closed or on EXCEPTION.
	 */
	public void parse() {
		String msg = "";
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
			// readNextType sets UNINIT on a read error. Returning here leaves games null.
			if (this.status == PARSE_STATUS_UNINIT) {
				return;
			}
			if (type == 1)
			{
				break;

			}
			else if (type == 0)
			{

			}
			else if (type == 2)
			{

				msg = this.parser.getName();
				// GameList and Games are only wrappers and carry no data.
				if ((msg.equals(this.tags[0])) || (msg.equals(this.tags[1])))
				{

				}
				else if (msg.equals(this.tags[2])) {
					gameObj = new Game();
				}

			}
			else if (type == 4)
			{

				if (msg.equals(this.tags[3]))
				{

					if (gameObj == null) {
						this.status = PARSE_STATUS_EXCEPTION;
						return;
					}
					gameObj.title = this.parser.getText();

				}
				else if (msg.equals(this.tags[4]))
				{

					if (gameObj == null) {
						this.status = PARSE_STATUS_EXCEPTION;
						return;
					}
					gameObj.url = this.parser.getText();
				}

			}
			else if (type == 3)
			{

				msg = this.parser.getName();
				if (msg.equals(this.tags[2])) {
					al.add(gameObj);
				}

			}

			type = readNextType();
		}

		while (true);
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
