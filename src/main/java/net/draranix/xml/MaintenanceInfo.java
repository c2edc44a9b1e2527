/*
 * Holds one maintenance message, read from a Maintenance element's text; it starts empty.
 */
package net.draranix.xml;

public class MaintenanceInfo
{
	public String message = "";
}
