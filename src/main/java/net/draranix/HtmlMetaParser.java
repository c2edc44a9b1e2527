/*
 * Pulls share texts and a login marker out of raw HTML with regular expressions rather than a
 * parser. parseShareMeta collects, in page order, the quoted content of meta tags whose name
 * mentions facebook or twitter. The getters return one of these by position after turning &lt; and
 * &gt; back into < and >. parseLoginState reads the content of a renet-logined meta tag into the
 * flag isLoggedIn reports. Tags are found only within one line, since the patterns' dot does not
 * match a line break.
 */
package net.draranix;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTML中のmetaを解析する処理。
 * 
 *
 */
public class HtmlMetaParser {
	/**
	 * Facebook向け文字列の配列
	 */
	private String[] facebookStrings = null;

	/**
	 * Twitter向け文字列の配列
	 */
	private String[] twitterStrings = null;
	
	private boolean parsing = false;
	private boolean loggedIn = false;
	
	/**
	 * Facebook向け文字列を返す。
	 */
	public String getFacebookString(int position) {
		if(facebookStrings == null) {
			return "";
		}
		// Positions must not be negative; a position past the end gives an empty string.
		if(facebookStrings.length <= position) {
			return "";
		}

		// The decoded text is written back into the array, so later calls for the same position
		// decode it again.
		facebookStrings[position] = replaceEntities(facebookStrings[position], "&lt;", "<");
		facebookStrings[position] = replaceEntities(facebookStrings[position], "&gt;", ">");

		NetUtils.logMessage("HtmlString getFacebookString facebookStrArray[index]:" + facebookStrings[position]);
		
		return facebookStrings[position];
	}

	/**
	 * Both arguments use regex syntax, not literal text; the entity strings passed here contain no
	 * special characters.
	 */
	public String replaceEntities(String val, String replace, String with) {
		Pattern p = Pattern.compile(replace);
		Matcher m = p.matcher(val);
		return m.replaceAll(with);
	}

    /**
	 * metaを解析する。
	 */
	public void parseShareMeta(String html) {
        parsing = true;
        // A page without share meta tags leaves nothing of the page before.
        facebookStrings = null;
        twitterStrings = null;

        // Lazy patterns keep each match inside one tag; for example name="twitter:title"
        // content="Hi" gives the name part name="twitter:title", the content part content="Hi",
        // then the value "Hi", stored as Hi.
        Pattern tagSearch = Pattern.compile("(<meta.*?(facebook|twitter).*?>)");
        Pattern nameSearch = Pattern.compile("(name.*?=.*?\".*?\")");
        Pattern contentSearch = Pattern.compile("(content.*?=.*?\".*?\")");
        Pattern valueSearch = Pattern.compile("(\".*?\")");

        Matcher tagSearcher = tagSearch.matcher(html);

        List<String> facebookStrList = new ArrayList();
        List<String> twitterStrList = new ArrayList();

        while(tagSearcher.find()){
            if(tagSearcher.groupCount()==0){
                continue;
            }
            String input = tagSearcher.group(1);
            Matcher nameSearcher = nameSearch.matcher(input);
            Matcher contentSearcher = contentSearch.matcher(input);

            if(nameSearcher.find() && contentSearcher.find()){
                String name = nameSearcher.group(1);
                // A name containing both words goes to the Facebook list only; a tag matched only
                // because its content mentions a service is skipped here.
                if(name.indexOf("facebook")!=-1){
                    Matcher fbValueSearcher = valueSearch.matcher(contentSearcher.group(1));
                    if(fbValueSearcher.find()){
                        String content = fbValueSearcher.group(1);
                        // Strips the surrounding quotes; no entity decoding happens until a getter
                        // is called.
                        facebookStrList.add(content.substring(1, content.length()-1));
                    }
                } else if(name.indexOf("twitter")!=-1){
                    Matcher twValueSearcher = valueSearch.matcher(contentSearcher.group(1));
                    if(twValueSearcher.find()){
                        String content = twValueSearcher.group(1);
                        twitterStrList.add(content.substring(1, content.length()-1));
                    }
                }
            }
        }
		// An empty list leaves the array null, which the getters answer with an empty string.
		if(twitterStrList.size()>0){
			twitterStrings = new String[twitterStrList.size()];
			twitterStrList.toArray(twitterStrings);
		}
		if(facebookStrList.size()>0){
			facebookStrings = new String[facebookStrList.size()];
			facebookStrList.toArray(facebookStrings);
		}

		parsing = false;
	}
	
	public boolean isParsing() {
		return parsing;
	}

	/**
	 * Twitter向け文字列を返す
	 */
	public String getTwitterString(int index) {
		if(twitterStrings == null) {
			return "";
		}
		if(twitterStrings.length <= index) {
			return "";
		}
		
		twitterStrings[index] = replaceEntities(twitterStrings[index], "&lt;", "<");
		twitterStrings[index] = replaceEntities(twitterStrings[index], "&gt;", ">");

		NetUtils.logMessage("HtmlString getTwitterString twitterStrArray[index]:" + twitterStrings[index]);
		
		return twitterStrings[index];
	}

	/**
	 *  ログイン状態を解析する。
	 */
	public void parseLoginState(String html) {
        Pattern tagSearch = Pattern.compile("(<meta.*?(renet-logined).*?>)");
        Pattern nameSearch = Pattern.compile("(name.*?=.*?\".*?\")");
        Pattern contentSearch = Pattern.compile("(content.*?=.*?\".*?\")");
        Pattern valueSearch = Pattern.compile("(\".*?\")");

        Matcher tagSearcher = tagSearch.matcher(html);

        String loginState = "";

        while(tagSearcher.find()){
            if(tagSearcher.groupCount()==0){
                continue;
            }
            String input = tagSearcher.group(1);
            Matcher nameSearcher = nameSearch.matcher(input);
            Matcher contentSearcher = contentSearch.matcher(input);
            if(nameSearcher.find() && contentSearcher.find()) {
                String name = nameSearcher.group(1);
                if (name.indexOf("renet-logined") != -1) {
                    Matcher valueSearcher = valueSearch.matcher(contentSearcher.group(1));
                    if (valueSearcher.find()) {
                        String content = valueSearcher.group(1);
                        // When several tags match, the last one wins.
                        loginState = content.substring(1, content.length() - 1);
                    }
                }
            }
        }

		// No tag or an empty value means logged out; a value other than true or false leaves the
		// previous state.
		if(loginState==null || loginState.equals("")) {
			loggedIn = false;
		} else {
			if(loginState.equals("true")) {
				loggedIn = true;
			} else if(loginState.equals("false")) {
				loggedIn = false;
			}
		}
	}
	
	public boolean isLoggedIn() {
		return loggedIn;
	}
}
