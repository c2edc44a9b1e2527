package net.draranix.userwidget;

/**
 * グローバルメニューのタブ1つ分です。type は "web" か "list"、authLevel が1ならログイン中のみ選択できます。
 */
public class MenuTab {
	public String url = "";
	public String title = "";
	public String type = "";
	public int authLevel = 0;
}
