package net.draranix;

/**
 * 画面の遷移とダイアログの状態を保持するクラスです。
 * ページのインデックスは PageStack のもの (0: マイページ, 1: メニューと検索のリンク先, 2以降: グローバルメニュー)。
 */
public class NavState {
	public boolean paused = false;
	public int dialogId = 0;
	public boolean pendingReshow = false;
	public int pendingDialogId = 0;
	public boolean dialogPending = false;
	public boolean pageLoaded = false;
	public boolean clearHistory = false;
	public boolean loggedIn = false;
	public boolean busy = false;
	public boolean awaitingSession = false;
	public int currentIndex = 0;
	public int previousIndex = 0;
	public boolean menuOpen = false;
	public boolean pageSwitched = false;
	public boolean searchOpen = false;
	public boolean searchFocused = false;
}
