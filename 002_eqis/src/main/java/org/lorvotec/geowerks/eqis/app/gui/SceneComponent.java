package org.lorvotec.geowerks.eqis.app.gui;

import java.awt.Graphics2D;

import org.jdom.Element;

/**
 * A part of a scene's view (background, graticule, dashboard, focal point, label), kept in an
 * element of the scene's viewer element.
 */
public abstract class SceneComponent {

	private Element element;
	/** The scene showing this component; null until {@link #init(Scene)} */
	protected Scene scene;

	/**
	 * @param element the component's element in the scene document
	 */
	public SceneComponent(Element element) {
		// an old scene file may lack the element; a detached one keeps the component usable
		this.element = element != null ? element : new Element("component");
	}

	/**
	 * Attaches the component to the scene's open window and repaints the view.
	 */
	public void init(Scene scene) {
		this.scene = scene;
		// The scene is set first because repaint does nothing while it is null.
		repaint();
	}

	/**
	 * Drops the reference to the scene; called when the window closes or the component is removed.
	 * Repaints first, so a removed label leaves the view at once.
	 */
	public void destroy() {
		repaint();
		// Cleared only after the repaint, which needs the scene to reach the canvas.
		scene = null;
	}

	/**
	 * Shows or hides the component; the state is kept in the element's "displayed" attribute.
	 */
	public void setDisplayed(boolean displayed) {
		element.setAttribute("displayed", Boolean.toString(displayed));
		repaint();
	}

	/**
	 * Returns false only when the element says "displayed" is false.
	 */
	public boolean isDisplayed() {
		// A missing attribute counts as displayed, as does any value other than "false" in any
		// case.
		return !"false".equalsIgnoreCase(element.getAttributeValue("displayed"));
	}

	/**
	 * Returns the element holding the component's settings.
	 */
	public Element getElement() {
		return element;
	}

	/**
	 * Returns the name shown in the components list.
	 */
	public abstract String getName();

	/**
	 * Draws the component on the canvas; g is a copy the component may change freely.
	 */
	public abstract void paint(Graphics2D g, SceneCanvas canvas);

	/**
	 * Repaints the scene's canvas while the scene window is open.
	 */
	protected void repaint() {
		// Components can change while their scene has no window; then nothing is repainted.
		if (scene != null && scene.getWindow() != null) {
			scene.getSceneViewer().getCanvas().repaint();
		}
	}

	@Override
	public String toString() {
		return getName();
	}
}
