/*
 * Holds one URL string read from a BaseUrl element's text; it starts empty.
 */
package net.draranix.xml;

public class BaseUrlEntry
{
	public String url = "";
}
