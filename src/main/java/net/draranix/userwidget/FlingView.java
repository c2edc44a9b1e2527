/*
 * Horizontally paged layout. Touches go to a GestureDetector whose FlingGestureListener drags the
 * content with scrollBy and starts snapping scrolls on flings; onTouchEvent snaps to a page
 * boundary on a release the detector did not claim. One shared Scroller carries each animated
 * scroll, and computeScroll applies its current x on each draw. Page width and total width must be
 * set on the listener before touches arrive, since both paths divide by the page width. The
 * listener also holds a one-shot MenuItemSelector callback fired by a tap or after a long press;
 * any scroll or fling drops it. Below six menu items, scroll and fling do nothing but claim the
 * gesture.
 */
package net.draranix.userwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class FlingView extends LinearLayout {

	private Scroller scroller = null;
	private GestureDetector gestureDetector = null;
	private FlingGestureListener gestureListener = null;
	/**
	 * Set when a touch lands during a running scroll animation, so that touch does not count as a
	 * tap or long-press selection; cleared on the next ACTION_UP.
	 */
	private boolean scrollStopFlag = false;

	public FlingView(Context context) {
		super(context);
		scroller = new Scroller(getContext(), new DecelerateInterpolator());
		gestureListener = new FlingGestureListener(this, scroller);
		gestureDetector = new GestureDetector(getContext(), gestureListener);
	}

	public FlingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(getContext(), new DecelerateInterpolator());
		gestureListener = new FlingGestureListener(this, scroller);
		gestureDetector = new GestureDetector(getContext(), gestureListener);
	}

	@Override
	public void computeScroll() {
		// While an animation runs, moves to the Scroller's current x; y stays 0.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
		}
	}

	
	public FlingGestureListener getGestureDetectorListener() {
		return gestureListener;
	}

	public boolean getScrollStopFlag() {
		return scrollStopFlag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean consumed = gestureDetector.onTouchEvent(event);
		int scrollX = getScrollX();
		int pageWidth = gestureListener.getPageWidth();
		int totalWidth = gestureListener.getTotalWidth();
		// Integer division gives the page under the left edge; for example scrollX 700 and width
		// 320 give index 2.
		int scrollIndex = scrollX / pageWidth;
		// A ceiling division. Example: total 1000 and width 320 give 3 rem 40, so 4 pages.
		int pageNum = totalWidth / pageWidth;
		pageNum = totalWidth % pageWidth > 0 ? pageNum + 1 : pageNum;

		// A negative scroll, dragged past the left edge, is treated as page 0.
		if (scrollIndex < 0) {
			scrollIndex = 0;
		}
		if (scrollIndex > pageNum) {
			scrollIndex = pageNum - 1;
		}

		// A touch during a running animation stops it where it is and marks the gesture as a stop
		// rather than a selection.
		if (scroller.computeScrollOffset() && event.getAction() == MotionEvent.ACTION_DOWN) {
			scroller.forceFinished(true);
			scrollStopFlag = true;
		}

		// A release the detector did not claim, which includes any release that ended a fling,
		// animates to the nearest boundary.
		if (event.getAction() == MotionEvent.ACTION_UP && !consumed) {
			int destScrollX = snapScrollX(pageNum, scrollIndex, pageWidth, scrollX);
			scroller.startScroll(scrollX, 0, destScrollX - scrollX, 0);
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {

			// A pending long-press selection fires here, unless this touch stopped an animation.
			gestureListener.dispatchPendingCallback(scrollStopFlag);

			// A stopped animation is snapped to a boundary here, whether or not the release was
			// consumed.
			if (scrollStopFlag) {
				int destScrollX = snapScrollX(pageNum, scrollIndex, pageWidth, scrollX);
				scroller.startScroll(scrollX, 0, destScrollX - scrollX, 0);
			}

			scrollStopFlag = false;
		}

		// Requests a redraw so computeScroll picks up any scroll just started.
		invalidate();

		return consumed;
	}	

	// Snaps to the nearest page boundary.
	private int snapScrollX(int pageNum, int scrollIndex, int pageWidth, int scrollX) {
		// Example with width 320: scrollX 700 has offset 60, below 160, so it goes to 640. scrollX
		// 820 has index 2 and offset 180, so it goes to 960 if a fourth page exists, else 640.
		if (scrollX % pageWidth < pageWidth / 2) {
			return scrollIndex * pageWidth;
		} else {
			return scrollIndex + 1 < pageNum ? (scrollIndex + 1) * pageWidth : scrollIndex * pageWidth;
		}
	}

	public void setGlobalMenuNum(int menuNum) {
		if (gestureListener != null) {
			gestureListener.setMenuNum(menuNum);
		}
	}
	

	/**
	 * Gesture callbacks for one FlingView. Widths come from the setters and the selector from
	 * setCallback. Scroll and fling clear the selector so a drag never selects an item.
	 */
	public static class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
		private View view = null;
		private Scroller scroller = null;
		private int pageWidth = 0;
		private int totalWidth = 0;
		private MenuItemSelector callback = null;
		/**
		 * Set by onLongPress and consumed by dispatchPendingCallback on the following release.
		 */
		private boolean longPressed = false;
		private int menuNum=0;

		public FlingGestureListener(View view, Scroller scroller) {
			this.view = view;
			this.scroller = scroller;
		}

		public int getPageWidth() {
			return pageWidth;
		}

		public void setPageWidth(int width) {
			pageWidth = width;
		}
		
		public void setCallback (MenuItemSelector cb)
		{
			callback=cb;
		}
		
		/**
		 * Called on each release; it fires the callback once and clears it if a long press
		 * occurred and this touch did not stop an animation.
		 */
		public void dispatchPendingCallback(boolean stopFlag)
		{
			if(stopFlag)
				longPressed=false;
			
			if(longPressed)
			{
				if(callback!=null)
				{
					callback.selectItem();
					callback=null;
				}
				longPressed=false;
			}
		}

		public int getTotalWidth() {
			return totalWidth;
		}
		
		public void setMenuNum (int menuNum)
		{
			this.menuNum=menuNum;
		}
		
		public void setTotalWidth(int totalWidth) {
			this.totalWidth = totalWidth;
		}

		@Override
		public boolean onDown(MotionEvent e) {

			if (scroller.isFinished()) {
				scroller.forceFinished(true);
			}

			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			if(menuNum<6)
				return true;
			
			callback=null;
			int scrollX = view.getScrollX();
			int totalWidth = this.totalWidth;
			int pageWidth = this.pageWidth;
			// Same ceiling page count and clamped index as in onTouchEvent.
			int remainder = totalWidth % pageWidth;
			int pageNum = totalWidth / pageWidth;
			int pageIndex = scrollX / pageWidth;

			if (remainder > 0) {
				pageNum++;
			}
			if (pageIndex < 0) {
				pageIndex = 0;
			}
			if (pageIndex > pageNum) {
				pageIndex = pageNum - 1;
			}

			int destScrollX = 0;
			// A positive velocityX (finger moving right) goes to the current page start; otherwise
			// it goes to the next page, if any.
			if (velocityX > 0) {
				destScrollX = pageIndex * this.pageWidth;
			} else {
				destScrollX = pageIndex + 1 < pageNum ? (pageIndex + 1) * this.pageWidth : pageIndex * this.pageWidth;
			}

			// Starts the snap from the current position; invalidate makes the view redraw and call
			// computeScroll.
			scroller.startScroll(scrollX, 0, destScrollX - scrollX, 0);
			view.invalidate();

			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			longPressed=true;
			super.onLongPress(e);
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		
			if(menuNum<6)
				return true;
			
			// Dragging cancels any pending tap selection; the content moves by distanceX, the
			// distance moved since the previous onScroll.
			callback=null;
			view.scrollBy((int) distanceX, 0);

			super.onScroll(e1, e2, distanceX, distanceY);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			FlingView v=(FlingView)view;
			// A tap selects only if it did not stop a running animation, and clearing the callback
			// makes it fire at most once.
			if(callback!=null && v.getScrollStopFlag()==false)
			{
				callback.selectItem();
				callback=null;
			}
			
			super.onSingleTapUp(e);
			return true;
		}
		
	}
}
