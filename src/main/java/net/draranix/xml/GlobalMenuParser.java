package net.draranix.xml;

import java.util.ArrayList;

public class GlobalMenuParser extends BaseXmlParser
{
	private String[] tags = { "GlobalMenu", "MenuList", "Menu", "IconUrl",
			"NextUrl", "NextKind", "NextAuth", "Badge" };
	private GlobalMenuItem[] menus = null;

	public GlobalMenuParser(String str) {
		super(str);
	}

	/**
	 * Builds one item per Menu element from its IconUrl, NextUrl, NextKind, NextAuth and Badge
	 * text. menus stays null if no Menu closed or on EXCEPTION.
	 */
	public void parse() {
		this.menus = null;
		if (this.parser == null) {
			return;
		}

		if ((this.status == PARSE_STATUS_UNINIT) || (this.status == PARSE_STATUS_ERROR)) {
			return;
		}

		int type = readEventType();
		String msg = "";
		ArrayList al = new ArrayList();
		al.clear();
		GlobalMenuItem vxo = null;

		while (type != 1) {
			// readNextType sets UNINIT on a read error. Returning here leaves menus null.
			if (this.status == PARSE_STATUS_UNINIT) {
				return;
			}
			if (type == 0)
			{

			}
			else if (type == 2)
			{

				msg = this.parser.getName();
				// GlobalMenu and MenuList only wrap Menu elements.
				if ((msg.equals(this.tags[0])) || (msg.equals(this.tags[1])))
				{

				}
				else if (msg.equals(this.tags[2])) {
					vxo = new GlobalMenuItem();
				}

			}
			else if (type == 4)
			{

				if (msg.equals(this.tags[3]))
				{

					if (vxo == null) {
						this.status = PARSE_STATUS_EXCEPTION;
						return;
					}
					vxo.iconUrl = this.parser.getText();

				}
				else if (msg.equals(this.tags[4]))
				{

					if (vxo == null) {
						this.status = PARSE_STATUS_EXCEPTION;
						return;
					}
					vxo.nextUrl = this.parser.getText();

				}
				else if (msg.equals(this.tags[5]))
				{

					if (vxo == null) {
						this.status = PARSE_STATUS_EXCEPTION;
						return;
					}
					vxo.nextKind = this.parser.getText();

				}
				else if (msg.equals(this.tags[6]))
				{

					if (vxo == null) {
						this.status = PARSE_STATUS_EXCEPTION;
						return;
					}
					// Non-numeric text throws NumberFormatException out of parse; GlobalMenuTask
					// catches it and returns null.
					vxo.nextAuth = Integer.valueOf(this.parser.getText());

				}
				else if (msg.equals(this.tags[7]))
				{

					if (vxo == null) {
						this.status = PARSE_STATUS_EXCEPTION;
						return;
					}
					vxo.badge = Integer.valueOf(this.parser.getText());

				}

			}
			else if (type == 3)
			{

				msg = this.parser.getName();
				if (msg.equals(this.tags[2])) {
					al.add(vxo);
				}

			}

			type = readNextType();
		}

		if (al.size() > 0) {
			this.menus = new GlobalMenuItem[al.size()];
			al.toArray(this.menus);
		}
	}

	public GlobalMenuItem[] getMenus() {
		return this.menus;
	}
}
