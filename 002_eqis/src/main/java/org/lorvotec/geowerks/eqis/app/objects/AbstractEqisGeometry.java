package org.lorvotec.geowerks.eqis.app.objects;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.concurrent.CancellationException;
import java.util.logging.Level;

import org.jdesktop.swingworker.SwingWorker;
import org.jdom.Element;
import org.lorvotec.geowerks.components.GWUtils;
import org.lorvotec.geowerks.eqis.app.AppController;
import org.lorvotec.geowerks.eqis.app.gui.Scene;
import org.lorvotec.geowerks.eqis.app.gui.SceneCanvas;

/**
 * An object's shape in an open scene, built from the object's data file.
 * <p>
 * load() runs from this constructor, before subclass field initializers: subclasses must not
 * give their data fields initial values.
 * </p>
 */
public abstract class AbstractEqisGeometry {

	private AbstractEqisObject object;
	private Scene scene;
	private Element sceneElement;
	/**
	 * Volatile because refresh() runs load(), and so setExtent(), off the event thread while
	 * getExtent() and painting read it.
	 */
	private volatile Rectangle2D extent;
	/**
	 * Volatile because painting reads it through isShown() while detach() and destroy() write it.
	 */
	private volatile boolean detached;
	private SwingWorker<Void, Void> refresher;

	public AbstractEqisGeometry(AbstractEqisObject object, Scene scene, Element sceneElement) {
		this.object = object;
		this.scene = scene;
		this.sceneElement = sceneElement;
		// A failed load is logged, not thrown, so the geometry still exists with whatever data
		// load() managed to set.
		try {
			load();
		} catch (Exception e) {
			AppController.getLogger().log(Level.WARNING,
					"Error loading data for " + object.getCollectionName(), e);
		}
	}

	/**
	 * Reads the object's data file. Called from the constructor and, by refresh(), off the
	 * event thread: build the data in locals and assign the fields at the end.
	 */
	protected abstract void load() throws Exception;

	/**
	 * Draws the geometry on the viewer canvas.
	 */
	public abstract void paint(Graphics2D g, SceneCanvas canvas);

	public AbstractEqisObject getObject() {
		return object;
	}

	protected Scene getScene() {
		return scene;
	}

	/**
	 * Takes the geometry out of the view.
	 */
	public void detach() {
		detached = true;
		repaint();
	}

	/**
	 * Stops any refresh; the geometry is not used again.
	 */
	public void destroy() {
		detached = true;
		cancelRefresh();
	}

	public boolean isRefreshing() {
		return refresher != null && !refresher.isDone();
	}

	public void cancelRefresh() {
		if (refresher != null)
			refresher.cancel(true);
	}

	/**
	 * Reloads the data file in the background; the scene animates the object's cell meanwhile.
	 */
	public void refresh() {
		// At most one refresh runs at a time, and a detached or destroyed geometry never starts
		// one.
		if (isRefreshing() || detached)
			return;
		// done() undoes this whether the load succeeded, failed or was cancelled.
		scene.trackUpdates(true, object);
		refresher = new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				load();
				return null;
			}

			@Override
			protected void done() {
				boolean loaded = false;
				try {
					get();
					loaded = true;
				} catch (CancellationException e) {
					// cancelled: keep the previous data
				} catch (Exception e) {
					AppController.getLogger().log(Level.WARNING,
							"Error refreshing " + object.getCollectionName(), e);
				}
				// Once cleared, isRefreshing() is false and cancelRefresh() has nothing to cancel.
				refresher = null;
				try {
					scene.trackUpdates(false, object);
				} catch (NullPointerException e) {
					// the scene window closed meanwhile; its lists are gone
				}
				// reloaded() runs only after a successful load on a geometry still in view. The
				// repaint below always runs.
				if (loaded && !detached)
					reloaded();
				repaint();
			}
		};
		refresher.execute();
	}

	/**
	 * Called on the event thread after refresh() loaded the data again.
	 */
	protected void reloaded() {
	}

	/**
	 * Shows or hides the geometry, recording it in the scene element.
	 */
	public void setDisplayed(boolean displayed) {
		// The "displayed" property is added the first time it is set.
		Element p = GWUtils.readProperties(sceneElement).get("displayed");
		if (p == null)
			sceneElement.addContent(GWUtils.createBooleanProperty("displayed", displayed));
		else
			GWUtils.writeBooleanProperty(p, displayed);
		repaint();
	}

	public boolean isDisplayed() {
		Element p = GWUtils.readProperties(sceneElement).get("displayed");
		// A missing "displayed" property counts as shown.
		return p == null || GWUtils.readBooleanProperty(p);
	}

	/**
	 * Takes the geometry's scene properties from a new element (imported from another scene).
	 */
	public void installNewProperties(Element element) {
		sceneElement = element;
		repaint();
	}

	/**
	 * @return The bounds, longitude as x and latitude as y, or null when there is no data.
	 */
	public Rectangle2D getExtent() {
		Rectangle2D r = extent;
		// Returns a copy, so callers cannot change the stored bounds.
		return r == null ? null : (Rectangle2D) r.clone();
	}

	protected void setExtent(Rectangle2D extent) {
		this.extent = extent;
	}

	/** @return True when the geometry should be drawn. */
	protected boolean isShown() {
		return !detached && isDisplayed();
	}

	/** @return The object's colour, or the given default. */
	protected Color getColor(Color defaultColor) {
		Color c = object.getColor();
		return c != null ? c : defaultColor;
	}

	/**
	 * Repaints the scene's canvas when the window is open.
	 */
	protected void repaint() {
		// Does nothing while the scene has no window.
		if (scene.getWindow() != null)
			scene.getSceneViewer().getCanvas().repaint();
	}

}
