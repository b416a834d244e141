package org.lorvotec.geowerks.eqis.app.gui;

/**
 * Holds a scene's view: the canvas that draws it and the navigation that moves it.
 */
public class SceneViewer {

	private SceneCanvas canvas;
	private SceneNavigation navigation;

	public SceneViewer(Scene scene) {
		canvas = new SceneCanvas(scene);
		navigation = new SceneNavigation(scene, canvas);
		// The canvas is made first because the navigation installs its mouse listeners on it. The
		// canvas is then given that navigation.
		canvas.setNavigation(navigation);
	}

	public SceneCanvas getCanvas() {
		return canvas;
	}

	public SceneNavigation getNavigation() {
		return navigation;
	}
}
