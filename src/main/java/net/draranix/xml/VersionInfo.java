/*
 * Holds one version string, read from a Version element's text; it starts empty.
 */
package net.draranix.xml;

public class VersionInfo
{
	public String version = "";
}
