package org.lorvotec.geowerks.eqis.app.gui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * The right side of a scene window: the viewer canvas in the center and the animation panel
 * below it.
 */
public class SceneContent extends JPanel {

	private AnimationPanel animationPanel;

	/**
	 * @param canvas the scene viewer's canvas
	 */
	SceneContent(Component canvas) {
		// In the border layout the canvas takes all remaining space, and the animation panel keeps
		// its preferred height.
		super(new BorderLayout());
		animationPanel = new AnimationPanel(canvas);
		add(canvas, BorderLayout.CENTER);
		add(animationPanel, BorderLayout.SOUTH);
	}

	public AnimationPanel getAnimationPanel() {
		return animationPanel;
	}
}
