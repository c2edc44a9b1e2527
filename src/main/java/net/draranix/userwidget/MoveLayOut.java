/*
 * Layout that slides its content by a fraction of its own size. setMoveParams sets the ratios and
 * duration. moveForward and moveBackward start scrolls of plus or minus width*xRatio and
 * height*yRatio from the current position, for example 480*0.5=240 px. computeScroll applies each
 * step and notifies the listener. Width and height are assigned only in onWindowFocusChanged, so a
 * move before the window first gains focus travels 0.
 */
package net.draranix.userwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class MoveLayOut extends LinearLayout {

	private Scroller scroller = null;

	private int duration = 0;
	private float xRatio = 0;
	private float yRatio = 0;
	private int width = 0;
	private int height = 0;

	/**
	 * Set when a move starts; cleared in computeScroll only when a listener has received
	 * onMoveEnd.
	 */
	private boolean animating = false;
	private MoveLayOutAnimationListener listener = null;

	public MoveLayOut(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	public void moveForward() {
		scroller.startScroll(scroller.getCurrX(), scroller.getCurrY(), (int)(width * xRatio), (int)(height * yRatio),
				duration);
		invalidate();

		if (listener != null) {
			listener.onMoveStart();
		}

		animating = true;
	}

	public void setMoveParams(float xRatio, float yRatio, int duration) {

		duration = duration < 0 ? 0 : duration;
		
		this.xRatio = xRatio;
		this.yRatio = yRatio;
		this.duration = duration;
	}

	public void moveBackward() {
		scroller.startScroll(scroller.getCurrX(), scroller.getCurrY(), -(int)(width * xRatio), -(int)(height * yRatio),
				duration);
		invalidate();

		if (listener != null) {
			listener.onMoveStart();
		}

		animating = true;
	}

	@Override
	public void computeScroll() {

		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();

			if (listener != null) {
				listener.onMoveProgress();
			}
		} else {
			if (animating) {
				if (listener != null) {
					listener.onMoveEnd();
					animating = false;
				}
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		width = super.getWidth();
		height = super.getHeight();
	}

	public void setOnMoveLayoutAnimationListener(MoveLayOutAnimationListener l) {
		this.listener = l;
	}
}
