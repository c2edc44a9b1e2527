/*
 * Holds a game's title and URL text, both starting empty.
 */
package net.draranix.xml;

import java.io.Serializable;

public class Game implements Serializable
{
	public String title = "";
	public String url = "";
}
