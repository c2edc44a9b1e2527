/*
 * Holds the two menu icon bitmap arrays and a display scale, shared by the menu click handler and
 * the WebView clients, which index both arrays by page index minus 2.
 */
package net.draranix.userwidget;

import android.graphics.Bitmap;

/**
 * メニューアイコンホルダ.
 *
 */
public class MenuIconHolder {

	/**
	 * 押されていないアイコン.
	 */
	private Bitmap[] iconsOff = null;

	/**
	 * 押されたアイコン.
	 */
	private Bitmap[] iconsOn = null;

	/**
	 * スケール.
	 */
	private float scale = 0;

	/**
	 * スケールをセットする。
	 * @param scale スケール
	 */
	public void setScale(float scale) {
		// The scale stays 0 until set; MenuItemSelector scales icon heights by it only when it is
		// below 2.
		this.scale = scale;
	}

	/**
	 * アイコンオンをセット.
	 * @param bmps アイコンビットマップ
	 */
	public void setIconsOn(Bitmap[] bmps) {
		iconsOn = bmps;
	}

	/**
	 * アイコンオンをゲット.
	 * @return アイコンビットマップ
	 */
	public Bitmap[] getIconsOn() {
		return iconsOn;
	}

	/**
	 * アイコンオフをセット.
	 * @param bmps アイコンビットマップ
	 */
	public void setIconsOff(Bitmap[] bmps) {
		iconsOff = bmps;
	}

	/**
	 * アイコンオフをゲット.
	 * @return アイコンビットマップ
	 */
	public Bitmap[] getIconsOff() {
		return iconsOff;
	}

	/**
	 * スケールをゲットする。
	 * @return スケール
	 */
	public float getScale() {
		return scale;
	}
}
