/*
 * Shared base for the XML readers: the constructor turns a string into a namespace-aware
 * XmlPullParser, and subclasses drive it through readEventType and readNextType. All of them share
 * status, which starts at SUCCESS. The constructor sets it to UNINIT or ERROR on failures, the
 * read helpers set UNINIT, and subclass parse methods check it before and during their loops and
 * set EXCEPTION themselves. Callers read the outcome with getStatus after parse.
 */
package net.draranix.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import net.draranix.NetUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class BaseXmlParser
{
	public final static int PARSE_STATUS_SUCCESS = 1;
	public final static int PARSE_STATUS_EXCEPTION = 2;
	public final static int PARSE_STATUS_ERROR = 3;
	public final static int PARSE_STATUS_UNINIT = 0;

	/**
	 * Starts at SUCCESS, so a parser that meets no failure reports success without any explicit
	 * step.
	 */
	protected int status = PARSE_STATUS_SUCCESS;
	protected XmlPullParser parser = null;

	public BaseXmlParser(String str) {
		// A null string leaves parser null and status UNINIT; every subclass checks both before
		// parsing.
		if (str == null) {
			this.status = PARSE_STATUS_UNINIT;
			return;
		}

		// Stripping tabs and newlines, and readNextType skipping what whitespace is left between
		// elements, keep indentation out of TEXT events, which would otherwise be written into the
		// last-named field.
		str = str.replace("\t", "");
		str = str.replace("\n", "");

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			this.parser = factory.newPullParser();
		}
		catch (XmlPullParserException e) {
			NetUtils.logMessage("BaseXmlコンストラクタ XmlPullParserException エラー");
			this.status = PARSE_STATUS_UNINIT;
		}

		try {
			// Closing a ByteArrayInputStream has no effect, so the parser can still read from it
			// after close.
			InputStream in = new ByteArrayInputStream(str.getBytes());
			this.parser.setInput(in, "UTF-8");
			in.close();
		}
		catch (UnsupportedEncodingException e) {
			NetUtils.logMessage("文字エンコーティングがサポートされていない");
			NetUtils.logMessage(e.toString());
			this.status = PARSE_STATUS_ERROR;
		}
		catch (IOException e) {
			NetUtils.logMessage("入出力エラー");
			NetUtils.logMessage(e.toString());
			this.status = PARSE_STATUS_UNINIT;
		}
		catch (XmlPullParserException e) {
			this.status = PARSE_STATUS_ERROR;
		}
	}

	protected int readEventType() {
		try {
			return this.parser.getEventType();
		}
		catch (XmlPullParserException e) {
			NetUtils.logMessage("getEventType関数　XmlPullParserException");
			this.status = PARSE_STATUS_UNINIT;
		}
		// -1 matches no XmlPullParser event, so callers fall through to their UNINIT check on the
		// next pass.
		return -1;
	}

	protected int readNextType()
	{
		String msg = "getNextType関数 入出力エラー";
		try
		{
			int type = this.parser.next();
			// Spaces or a carriage return alone between elements are indentation, not a value.
			while (type == XmlPullParser.TEXT && this.parser.isWhitespace()) {
				type = this.parser.next();
			}
			return type;
		}
		catch (XmlPullParserException e) {
			msg = "getNextType関数 XmlPullParserException";
			this.status = PARSE_STATUS_UNINIT;
		}
		catch (IOException e)
		{
			this.status = PARSE_STATUS_UNINIT;
		}
		NetUtils.logMessage(msg);
		return -1;
	}
	public int getStatus() {
		return this.status;
	}
}
