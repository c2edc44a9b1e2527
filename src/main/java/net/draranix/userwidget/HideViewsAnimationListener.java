/*
 * Animation-end handler that makes up to two views invisible, looked up by id under rootView only
 * when the animation ends. An id of 0 or less skips that view, so one listener can hide just an
 * image, just a layout, or both.
 */
package net.draranix.userwidget;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class HideViewsAnimationListener implements Animation.AnimationListener {

	private View rootView = null;
	private int imageId = 0;
	private int layoutId = 0;

	public HideViewsAnimationListener(View rootView, int imageId, int layoutId) {
		this.rootView = rootView;
		this.imageId = imageId;
		this.layoutId = layoutId;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		LinearLayout lay = layoutId > 0 ? (LinearLayout) rootView.findViewById(layoutId) : null;
		ImageView iv = imageId > 0 ? (ImageView) rootView.findViewById(imageId) : null;

		if (lay != null) {
			lay.setVisibility(View.INVISIBLE);
		}
		if (iv != null) {
			iv.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
