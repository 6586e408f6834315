package app.theme.core;

import android.view.View;

/**
 * Runs a target's move once its view has been laid out, on the next draw pass.
 */
public class TransitionHelper {

	public interface TransitionTarget {
		/** state is what the caller passed to prepare, to check it still holds */
		void moveTo(int position, Object state);
	}

	public void prepare(View view, TransitionTarget target, int position, Object state) {
		// Runs before the view's next draw, after it has been laid out.
		view.getViewTreeObserver().addOnPreDrawListener(
				new PreDrawListener(this, view, target, position, state));
	}

	/**
	 * The state is passed through unchanged so the target can check it still holds.
	 */
	void preparePostTransitionLoop(TransitionTarget target, int position, Object state) {
		target.moveTo(position, state);
	}
}
