/*
 * Callbacks for MoveLayOut moves: start, each step, end.
 */
package net.draranix.userwidget;

import java.util.EventListener;

public interface MoveLayOutAnimationListener extends EventListener {
	public void onMoveStart();

	public void onMoveProgress();

	public void onMoveEnd();
}
