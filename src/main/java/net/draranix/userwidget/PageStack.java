/*
 * Keeps up to 128 page views in a ViewAnimator found by id in rootView and steps through them as a
 * history. addPage appends views and titles, and showPage jumps to a page and records it as
 * displayedPosition. goForward and goBack then move position through the pages that follow,
 * counting net steps in historyCount. Pages below basePosition stay fixed: setBasePosition and
 * reset put position back on it, and removeAllPages drops only the pages from it upward. The
 * status bar title is saved per position on each step forward and written back on each step back.
 */
package net.draranix.userwidget;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewAnimator;

import net.draranix.NetUtils;
import net.draranix.R;

public class PageStack {
    private Context context = null;
    /**
     * Parallel arrays indexed by page number, each sized 128. savedTitles[i] holds the status bar
     * title that goForward read just after showing page i.
     */
    private View[] views = null;
    private String[] titles = null;
    private String[] savedTitles = null;
    private View rootView = null;
    /**
     * Number of filled slots and the index the next addPage writes to.
     */
    private int pageCount = 0;
    /**
     * Cursor moved by goForward and goBack.
     */
    private int position = 0;
    /**
     * Page last chosen by showPage, 0 until then.
     */
    private int displayedPosition = 0;
    /**
     * Lowest page the history can return to.
     */
    private int basePosition = 0;
    /**
     * Net count of forward steps since the last reset.
     */
    private int historyCount = 0;

    public PageStack(View view, Context context) {
        views = new View[128];
        titles = new String[128];
        savedTitles = new String[128];
        rootView = view;
        this.context = context;
    }

    /**
     * bringChildToFront moves the view to the end of the animator's child list, so displaying the
     * last index shows exactly that view.
     */
    private void showView(View view) {
        ViewAnimator animator = (ViewAnimator) rootView.findViewById(R.id.MyPageAnim);
        animator.bringChildToFront(view);
        animator.setDisplayedChild(animator.getChildCount() - 1);
    }

    /**
     * Writes the saved title into whichever of the two title views exist in rootView.
     */
    private void restoreTitle(int index) {
		TextView text = (TextView) rootView.findViewById(R.id.MenuStatusBarTitle);
		if (text != null) {
			text.setText(savedTitles[index]);
		}
		text = (TextView) rootView.findViewById(R.id.LoginStatusBarTitle);
		if (text != null) {
			text.setText(savedTitles[index]);
		} 
	}

    /**
     * When both title views exist, the second read overwrites the first, so the login title is the
     * one kept.
     */
    private void saveTitle(int index) {
        TextView text= (TextView) rootView.findViewById(R.id.MenuStatusBarTitle);
        if (text != null) {
            savedTitles[index] = String.valueOf(text.getText());
        }
        text= (TextView) rootView.findViewById(R.id.LoginStatusBarTitle);
        if (text != null) {
            savedTitles[index] = String.valueOf(text.getText());
        }
    }

    public String getTitle(int index) {
        if (titles == null) {
            return null;
        }
        // An index at or past pageCount returns null; 128 or more, or a negative index, throws.
        return titles[index];
    }

    /**
     * Moves position down and changes history only while position stays above basePosition.
     * goForward leaves position one past the page it showed, so the page before is at position - 1,
     * or, back at the base, the page that showPage displayed.
     */
    public void goBack() {
        // If position still rests on the displayed page, it steps down once more, mirroring the
        // extra step that goForward takes from the same spot.
        if (position == displayedPosition) {
            position--;
        }
        if (position > basePosition) {
            position--;
            historyCount -= 1;
            // Trace with base 0 and page 0 displayed: goForward shows page 1 and leaves position
            // 2. goBack then makes position 1 and historyCount 0, shows views[0] and restores
            // savedTitles[1].
            showView(views[position > basePosition ? position - 1 : displayedPosition]);
            restoreTitle(position);
        }

        NetUtils.logMessage("next back:" + String.valueOf(((ViewAnimator) rootView.findViewById(R.id.MyPageAnim)).getChildCount()));
    }

    /**
     * Both animations are cleared first, so an id of 0 leaves that direction with none. Ids are
     * loaded with the application context. If the animator isn't found, nothing changes.
     */
    public void setAnimations(int inId, int outId) {
        ViewAnimator animator = (ViewAnimator) rootView.findViewById(R.id.MyPageAnim);
        if (animator == null) {
            return;
        }
        animator.setOutAnimation(null);
        animator.setInAnimation(null);        
        if (inId != 0) {
            animator.setInAnimation(AnimationUtils.loadAnimation(context.getApplicationContext(), inId));
        }
        if (outId != 0) {
            animator.setOutAnimation(AnimationUtils.loadAnimation(context.getApplicationContext(), outId));             
        }
    }

    /**
     * When all 128 slots are used, the page is dropped without notice. Otherwise the view becomes
     * the animator's last child.
     */
    public void addPage(View view, String label) {
        if (128 <= pageCount) {
            return;
        }
        views[pageCount] = view;
        titles[pageCount] = label;
        ViewAnimator animator = (ViewAnimator) rootView.findViewById(R.id.MyPageAnim);
        if (animator != null) {
            animator.addView(view);
        }
        pageCount++;
        NetUtils.logMessage("addView:" + String.valueOf(animator.getChildCount()));
    }

    public View getView(int index) {
        NetUtils.logMessage("getView:" + String.valueOf(index));
        return views[index];
    }

    /**
     * Removes pages from basePosition up to pageCount from both the animator and views. Their
     * titles stay in place until addPage overwrites those slots.
     */
    public void removeAllPages() {
        ViewAnimator animator = (ViewAnimator) rootView.findViewById(R.id.MyPageAnim);
        for (int i = basePosition; i < pageCount; i++) {
            animator.removeView(views[i]);
            views[i] = null;
        }
        pageCount = basePosition;
        NetUtils.logMessage("deleteAllWebView:" + String.valueOf(animator.getChildCount()));
    }

    /**
     * pageCount is lowered first so that it indexes the highest page, which is then removed.
     */
    public void removeLastPage() {
        pageCount -= 1;
        ViewAnimator animator  = (ViewAnimator) rootView.findViewById(R.id.MyPageAnim);
        animator.removeView(views[pageCount]);
        views[pageCount] = null;
        NetUtils.logMessage("deleteView:" + String.valueOf(animator.getChildCount()));
    }

    /**
     * Ignores an index at or past pageCount and the page already recorded as displayed. It doesn't
     * touch position or historyCount.
     */
    public void showPage(int index) {
        ViewAnimator animator = (ViewAnimator) rootView.findViewById(R.id.MyPageAnim);
        if (index < pageCount) {
            if (index != displayedPosition) {
                showView(views[index]);
                displayedPosition = index;
                NetUtils.logMessage("next index:" + String.valueOf(animator.getChildCount()));
            }
        }
    }

    public int getHistoryCount() {
        return historyCount;
    }

    /**
     * Also moves position to the new base, so the next goForward starts from there.
     */
    public void setBasePosition(int count) {
        basePosition = count;
        position = count;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * position++ and historyCount += 1 run even when position is already at or past pageCount;
     * nothing is shown then, but the counters still move.
     */
    public void goForward() {
        if (position == displayedPosition) {
            position++;
        }
        if (position < pageCount) {
            showView(views[position]);
            saveTitle(position);
        }
        position++;
        historyCount += 1;

        NetUtils.logMessage("next :" + String.valueOf(((ViewAnimator) rootView.findViewById(R.id.MyPageAnim)).getChildCount()));

	}

    /**
     * displayedPosition and the pages themselves are left unchanged.
     */
    public void reset() {
        position = basePosition;
        historyCount = 0;
    }
}
