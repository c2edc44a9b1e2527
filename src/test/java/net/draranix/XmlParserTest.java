/*
 * Checks the XML parsers in net.draranix.xml: each one is built with a document string, parse() is
 * called, and the results are read from getters, with getStatus telling success, failure and no
 * input apart. The tests cover well-formed documents, whitespace between elements, and broken or
 * missing input, and check ResponseTask, which gives the cid from a response document.
 */
package net.draranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import net.draranix.xml.BaseUrlParser;
import net.draranix.xml.BaseXmlParser;
import net.draranix.xml.GameListParser;
import net.draranix.xml.GlobalMenuItem;
import net.draranix.xml.GlobalMenuParser;
import net.draranix.xml.ListViewParser;
import net.draranix.xml.ResponseParser;
import net.draranix.xml.ResponseTask;
import net.draranix.xml.VersionParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {

	@Test
	public void goodDocumentsGiveTheirEntries() throws Exception {
		// The newline and tab between elements must not count as an entry.
		GameListParser games = new GameListParser("<GameList>\n\t<Games><Game><Title>A</Title><URL>http://a/</URL></Game>"
				+ "<Game><Title>B</Title><URL>http://b/</URL></Game></Games></GameList>");
		games.parse();
		assertEquals(BaseXmlParser.PARSE_STATUS_SUCCESS, games.getStatus());
		assertEquals(2, games.getGames().length);
		assertEquals("http://b/", games.getGames()[1].url);

		GlobalMenuParser menu = new GlobalMenuParser("<GlobalMenu><MenuList><Menu><IconUrl>i</IconUrl><NextUrl>n</NextUrl>"
				+ "<NextKind>list</NextKind><NextAuth>1</NextAuth><Badge>12</Badge></Menu></MenuList></GlobalMenu>");
		menu.parse();
		GlobalMenuItem item = menu.getMenus()[0];
		// All five menu fields are joined into one string so that a single assertion checks them;
		// badge 12 appears in its number form.
		assertEquals("i n list 1 12", item.iconUrl + " " + item.nextUrl + " " + item.nextKind + " " + item.nextAuth + " " + item.badge);

		ListViewParser list = new ListViewParser("<ListView><PageTitle>News</PageTitle><Lists><List><text1>a</text1>"
				+ "<text2>b</text2><NextUrl>u</NextUrl><NextAuth>0</NextAuth></List></Lists></ListView>");
		list.parse();
		assertEquals("News", list.getListView().title);
		assertEquals("u", list.getListView().lists[0].nextUrl);

		ResponseParser response = new ResponseParser("<response code=\"0\"><cid>42</cid></response>");
		response.parse();
		assertEquals(0, response.getCode());
		assertEquals("42", response.getCid());
		// get() waits for the task's background work and gives the cid, here "42".
		assertEquals("42", new ResponseTask().execute("<response code=\"0\"><cid>42</cid></response>").get());
	}

	@Test
	public void spacesAndCarriageReturnsBetweenElementsKeepTheValues() {
		// Single spaces between elements must leave the URL unchanged.
		BaseUrlParser base = new BaseUrlParser("<BaseUrlList> <BaseUrl>http://a/</BaseUrl> </BaseUrlList>");
		base.parse();
		assertEquals("http://a/", base.getUrls()[0].url);

		// CR LF line breaks between elements must also leave the value unchanged.
		VersionParser version = new VersionParser("<VersionList>\r\n<Version>1.2.0</Version>\r\n</VersionList>");
		version.parse();
		assertEquals("1.2.0", version.getVersions()[0].version);

		GameListParser games = new GameListParser("<GameList> <Games> <Game> <Title>A</Title> <URL>http://a/</URL> </Game> </Games> </GameList>");
		games.parse();
		assertEquals("A http://a/", games.getGames()[0].title + " " + games.getGames()[0].url);
	}

	@Test
	public void brokenDocumentsGiveNoEntries() {
		// A Title outside any Game is an error: the status is EXCEPTION and the list is null.
		GameListParser orphan = new GameListParser("<GameList><Title>A</Title></GameList>");
		orphan.parse();
		assertEquals(BaseXmlParser.PARSE_STATUS_EXCEPTION, orphan.getStatus());
		assertNull(orphan.getGames());

		// A null document is never parsed, so the status stays UNINIT.
		GameListParser missing = new GameListParser(null);
		missing.parse();
		assertEquals(BaseXmlParser.PARSE_STATUS_UNINIT, missing.getStatus());
		assertNull(missing.getGames());

		GameListParser unclosed = new GameListParser("<GameList><Games><Game><Title>A</Title>");
		unclosed.parse();
		// An unclosed document gives no list; its status is not checked here.
		assertNull(unclosed.getGames());

		GlobalMenuParser badge = new GlobalMenuParser("<GlobalMenu><Menu><Badge>many</Badge></Menu></GlobalMenu>");
		// A Badge that is not a number throws NumberFormatException out of parse() rather than
		// setting an error status.
		assertThrows(NumberFormatException.class, badge::parse);

		ListViewParser empty = new ListViewParser("<ListView><PageTitle>News</PageTitle></ListView>");
		empty.parse();
		// A ListView without Lists still parses its title but leaves lists null.
		assertNull(empty.getListView().lists);

		ResponseParser noCode = new ResponseParser("<error/>");
		noCode.parse();
		// A response with no code attribute gives -1.
		assertEquals(-1, noCode.getCode());
	}
}
