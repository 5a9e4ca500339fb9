/*
 * Stand-in for the Animated Transitions library's ScreenTransition, which no registry serves.
 * It does not animate the components between the screens: start() has the target lay out its next
 * screen, runs the animator, and revalidates and repaints the container when the animator starts
 * and ends, so the new screen is what shows.
 */
package org.jdesktop.animation.transitions;

import javax.swing.JComponent;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;

public class ScreenTransition {

	private final JComponent m_container;
	private final TransitionTarget m_target;
	private final Animator m_animator;

	public ScreenTransition(JComponent container, TransitionTarget target, Animator animator) {
		m_container = container;
		m_target = target;
		m_animator = animator;
		m_animator.addTarget(new TimingTargetAdapter() {
			@Override
			public void end() {
				refresh();
			}
		});
	}

	/**
	 * Shows the target's next screen.
	 */
	public void start() {
		if (m_animator.isRunning()) {
			m_animator.stop();
		}
		m_target.setupNextScreen();
		refresh();
		m_animator.start();
	}

	private void refresh() {
		m_container.revalidate();
		m_container.repaint();
	}
}
