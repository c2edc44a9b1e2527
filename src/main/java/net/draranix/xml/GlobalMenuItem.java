package net.draranix.xml;

/**
 * GlobalMenu XML の Menu 要素1つ分です。
 */
public class GlobalMenuItem
{
	public String iconUrl = "";
	public String nextUrl = "";
	public String nextKind = "";
	public int nextAuth = 0;
	public int badge = 0;
	public String title = "";
}
