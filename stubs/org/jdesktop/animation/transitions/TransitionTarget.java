/*
 * Stand-in for the Animated Transitions library's TransitionTarget, which no registry serves:
 * the component whose next screen a ScreenTransition lays out.
 */
package org.jdesktop.animation.transitions;

public interface TransitionTarget {

	/**
	 * Lays out the container's components as the next screen shows them.
	 */
	void setupNextScreen();
}
