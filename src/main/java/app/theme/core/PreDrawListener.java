/*
 * One-shot pre-draw hook: on the first pre-draw pass after registration it unregisters itself and
 * passes the stored target, position and state to TransitionHelper.preparePostTransitionLoop.
 */
package app.theme.core;

import android.view.View;
import android.view.ViewTreeObserver;

class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	final TransitionHelper helper;
	final View view;
	final TransitionHelper.TransitionTarget transitionTarget;
	final int position;
	final Object state;

	PreDrawListener(TransitionHelper helper, View view, TransitionHelper.TransitionTarget transitionTarget, int position, Object state) {
		this.helper = helper;
		this.view = view;
		this.transitionTarget = transitionTarget;
		this.position = position;
		this.state = state;
	}

	@Override
	public boolean onPreDraw() {
		view.getViewTreeObserver().removeOnPreDrawListener(this);
		helper.preparePostTransitionLoop(this.transitionTarget, this.position, this.state);
		// Returning true lets the current frame draw as usual.
		return true;
	}
}
