package org.lorvotec.geowerks.eqis.app.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Shows a scene's view on the whole screen: the viewer canvas moves into an undecorated frame
 * covering the default screen, and Esc puts it back into the scene window.
 */
public class FullscreenWindow {

	private static final String EXIT_KEY = "exitFullscreen";

	private JFrame frame;
	private SceneWindow sceneWindow;
	private Component canvas;

	public FullscreenWindow() {
	}

	/**
	 * Moves the given window's canvas into a full screen frame.
	 */
	public void setFullscreen(SceneWindow window) {
		// Only one full screen frame at a time. A second call while one is showing does nothing.
		if (frame != null || window == null || window.getContent() == null)
			return;
		SceneContent content = window.getContent();
		// The canvas is whatever sits at the content's CENTER. This cast requires the content to
		// use a BorderLayout.
		Component center = ((BorderLayout) content.getLayout()).getLayoutComponent(BorderLayout.CENTER);
		if (center == null)
			return;
		sceneWindow = window;
		canvas = center;

		frame = new JFrame(window.getTitle());
		frame.setUndecorated(true);
		// A close request goes through the listener below, so the canvas is always returned before
		// the frame is disposed.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.getContentPane().setBackground(Color.BLACK);
		frame.setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration()
				.getBounds());

		// Esc, or closing the frame, returns to the scene window
		JRootPane root = frame.getRootPane();
		root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), EXIT_KEY);
		root.getActionMap().put(EXIT_KEY, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				exitFullscreen();
			}
		});
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exitFullscreen();
			}
		});

		// A component has a single parent, so it leaves the scene content before joining the
		// frame.
		content.remove(canvas);
		content.revalidate();
		content.repaint();
		frame.getContentPane().add(canvas, BorderLayout.CENTER);
		frame.setVisible(true);
		frame.toFront();
		canvas.requestFocusInWindow();
	}

	/**
	 * Puts the canvas back into the scene window and disposes the full screen frame.
	 */
	private void exitFullscreen() {
		if (frame == null)
			return;
		// The canvas is detached before dispose so it is not released along with the frame.
		frame.getContentPane().remove(canvas);
		SceneContent content = sceneWindow.getContent();
		// Without content in the scene window, the canvas is not reattached.
		if (content != null) {
			content.add(canvas, BorderLayout.CENTER);
			content.revalidate();
			content.repaint();
		}
		frame.dispose();
		// Cleared so further Esc or close events stop at the guard above.
		frame = null;
		// A scene window closed in the meantime is not brought forward.
		if (sceneWindow.isDisplayable()) {
			sceneWindow.toFront();
			canvas.requestFocus();
		}
		sceneWindow = null;
		canvas = null;
	}
}
