/*
 * Builds a non-modal utility dialog whose form is a two-column GridBagLayout that is torn down and
 * rebuilt on every update. Both public update methods wrap their work in a Runnable and pass it to
 * request, which runs it at once or, while held, keeps it as the single pending update for
 * hold(false) to run. Each show method clears the form, adds a header and rows through helpers
 * that share the row counter, then revalidates. Edits made in the form are written back to the
 * scene: label text, a component's displayed state and the GPS origin.
 */
package org.lorvotec.geowerks.eqis.app.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.apache.commons.lang.StringEscapeUtils;
import org.jdom.Element;
import org.lorvotec.geowerks.components.GWUtils;
import org.lorvotec.geowerks.eqis.app.AppController;
import org.lorvotec.geowerks.eqis.app.LibraryManager;
import org.lorvotec.geowerks.eqis.app.objects.AbstractEqisGeometry;
import org.lorvotec.geowerks.eqis.app.objects.AbstractEqisObject;
import org.lorvotec.geowerks.eqis.app.objects.VectorObj;

/**
 * Palette showing the properties of the selection in a scene: an object's metadata, a viewer
 * component's displayed state, or a label's text (edited here). While held, updates only record
 * the last request, which is applied when the hold is released.
 */
public class InspectorPalette extends JDialog {

	private static final int PALETTE_WIDTH = 280;
	private static final int PALETTE_HEIGHT = 360;
	// width at which property values wrap
	private static final int VALUE_WIDTH = 160;

	private JPanel form;
	/**
	 * Next free GridBag row; clearForm resets it to 0 and addRow and addWide each advance it by
	 * one.
	 */
	private int row;
	private boolean held;
	/**
	 * Holds only the latest request made while held, so earlier ones are dropped; for example, two
	 * updates while held leave just the second to run.
	 */
	private Runnable pending;

	public InspectorPalette() {
		// The owner is null when the library manager is not yet available.
		super(getOwnerFrame(), "Inspector", false);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		// showing the palette does not take the focus from the scene window
		setAutoRequestFocus(false);
		setType(Type.UTILITY);

		form = new JPanel(new GridBagLayout());
		form.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		// Putting the form at NORTH of a holder keeps it packed at the top instead of stretched
		// over a taller viewport.
		JPanel holder = new JPanel(new BorderLayout());
		holder.add(form, BorderLayout.NORTH);
		JScrollPane scroll = new JScrollPane(holder);
		scroll.setBorder(null);
		// Long values wrap at VALUE_WIDTH instead of scrolling sideways.
		scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		getContentPane().add(scroll, BorderLayout.CENTER);

		setSize(PALETTE_WIDTH, PALETTE_HEIGHT);
		// top right of the screen
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		// getMaximumWindowBounds leaves out taskbars; on a 1920-wide area at x 0 the palette goes
		// to x = 1920 - 280 - 20 = 1620, 60 px below the top.
		setLocation(screen.x + screen.width - PALETTE_WIDTH - 20, screen.y + 60);

		showMessage("No selection");
	}

	private static Frame getOwnerFrame() {
		LibraryManager library = AppController.getLibraryManager();
		return library != null ? library.getLibraryWindow() : null;
	}

	/**
	 * While held, updates only record the last request; releasing the hold applies it.
	 */
	public void hold(boolean hold) {
		held = hold;
		if (!hold && pending != null) {
			// Pending is cleared before running, so a second hold(false) cannot run the same
			// update again.
			Runnable update = pending;
			pending = null;
			update.run();
		}
	}

	/**
	 * Shows the given objects of the scene: none, one object's properties, or a count.
	 */
	public void updateWithObjects(final AbstractEqisObject[] objects, final Scene scene) {
		// The final parameters are captured so a deferred run shows the values given at request
		// time.
		request(new Runnable() {
			public void run() {
				showObjects(objects, scene);
			}
		});
	}

	/**
	 * Shows the given component of the scene, or "No selection" for null.
	 */
	public void updateWithSceneComponent(final SceneComponent component, final Scene scene) {
		request(new Runnable() {
			public void run() {
				showComponent(component, scene);
			}
		});
	}

	private void request(Runnable update) {
		if (held)
			pending = update;
		else
			update.run();
	}

	private void showObjects(AbstractEqisObject[] objects, final Scene scene) {
		clearForm();
		if (objects == null || objects.length == 0) {
			showMessage("No selection");
			return;
		}
		if (objects.length > 1) {
			// Several objects show only a count, for example "3 objects selected".
			showMessage(objects.length + " objects selected");
			return;
		}

		final AbstractEqisObject obj = objects[0];
		// Without metadata an empty table is used, so every readProperty below returns "".
		Hashtable<String, Element> props = obj.getMetadata() != null ? GWUtils.readProperties(obj.getMetadata())
				: new Hashtable<String, Element>();
		addHeader(obj.getCollectionName());
		addRow("Name", readProperty(props, "name"));
		addRow("Type", obj.getTypeName());
		addRow("Version", readProperty(props, "version"));
		addRow("Author", readProperty(props, "author"));
		addRow("Citation", readProperty(props, "citation"));
		addRow("Notes", readProperty(props, "notes"));
		addRow("Source", readProperty(props, "source"));

		// a vector object may be the origin of the scene's GPS vectors
		if (obj instanceof VectorObj && scene != null && scene.getWindow() != null && scene.getGPSMonitor() != null) {
			// The checkbox is only added when the scene has a vector geometry for this object; it
			// starts checked when that geometry is the monitor's current origin, compared by
			// identity.
			AbstractEqisGeometry geometry = scene.getGeometryForID(obj.getObjectID());
			if (geometry instanceof VectorObj.VectorGeometry) {
				final VectorObj.VectorGeometry vectors = (VectorObj.VectorGeometry) geometry;
				final JCheckBox origin = new JCheckBox("GPS origin", scene.getGPSMonitor().getOrigin() == vectors);
				origin.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The monitor may be gone by the time the box is clicked.
						if (scene.getGPSMonitor() == null)
							return;
						if (origin.isSelected()) {
							scene.setGPSOrigin((VectorObj) obj);
							scene.getGPSMonitor().updateGeometries(vectors);
						} else {
							// Unchecking clears both the scene's origin and the monitor's
							// geometries.
							scene.setGPSOrigin(null);
							scene.getGPSMonitor().updateGeometries(null);
						}
					}
				});
				addWide(origin);
			}
		}
		finishForm();
	}

	private void showComponent(final SceneComponent component, final Scene scene) {
		clearForm();
		if (component == null) {
			showMessage("No selection");
			return;
		}

		if (component instanceof SceneComponentLabel) {
			final SceneComponentLabel label = (SceneComponentLabel) component;
			addHeader("Label");
			final JTextField text = new JTextField(label.getText());
			// One listener serves Enter and focus loss; applyLabelText ignores unchanged text, so
			// both firing for one edit applies it once.
			ActionListener apply = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					applyLabelText(label, text.getText(), scene);
				}
			};
			text.addActionListener(apply);
			text.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					applyLabelText(label, text.getText(), scene);
				}
			});
			addRow("Text", text);
			// Locale.US forces a dot decimal separator; four decimals turn 12.34567 into "12.3457"
			// followed by the degree sign.
			addRow("Latitude", String.format(Locale.US, "%.4f%s", label.getLatitude(), GWUtils.U_DEGREE));
			addRow("Longitude", String.format(Locale.US, "%.4f%s", label.getLongitude(), GWUtils.U_DEGREE));
		} else {
			addHeader(component.getName());
			addRow("Name", component.getName());
			final JCheckBox displayed = new JCheckBox("Displayed", component.isDisplayed());
			displayed.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setComponentDisplayed(component, displayed.isSelected(), scene);
				}
			});
			addWide(displayed);
		}
		finishForm();
	}

	/**
	 * Sets a label's text when it changed and refreshes the scene's components list.
	 */
	private void applyLabelText(SceneComponentLabel label, String text, Scene scene) {
		if (text.equals(label.getText()))
			return;
		label.setText(text);
		// The components list is only repainted while the scene has a window.
		if (scene != null && scene.getWindow() != null)
			scene.getComponentsList().repaint();
	}

	/**
	 * Shows or hides a component; through the scene when it is the selected one, so its menu
	 * items follow.
	 */
	private void setComponentDisplayed(SceneComponent component, boolean displayed, Scene scene) {
		// The change goes through the scene only when its window is open, the objects panel is not
		// showing, and the component is the one selected in the components list; otherwise it is
		// set on the component directly.
		if (scene != null && scene.getWindow() != null && !scene.getObjectsPanel().objectsShowing()
				&& scene.getComponentsList().getSelectedComponent() == component) {
			scene.displaySelectedObjects(displayed);
		} else {
			component.setDisplayed(displayed);
		}
	}

	/**
	 * Returns a property's value attribute or its text, or "" when missing.
	 */
	private static String readProperty(Hashtable<String, Element> props, String name) {
		Element property = props.get(name);
		if (property == null)
			return "";
		// A value attribute wins over the element's text.
		String value = property.getAttributeValue("value");
		return value != null ? value : GWUtils.readTextProperty(property);
	}

	private void clearForm() {
		// Must come before any add, or new rows would land below stale ones.
		form.removeAll();
		row = 0;
	}

	private void showMessage(String message) {
		clearForm();
		JLabel label = new JLabel(message);
		// The disabled label colour greys out placeholder messages.
		label.setForeground(UIManager.getColor("Label.disabledForeground"));
		addWide(label);
		finishForm();
	}

	private void addHeader(String text) {
		JLabel header = new JLabel(text);
		header.setFont(header.getFont().deriveFont(Font.BOLD));
		header.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));
		addWide(header);
	}

	private void addRow(String name, String value) {
		// html with a fixed width so long values wrap
		String html = StringEscapeUtils.escapeHtml(value != null ? value : "");
		addRow(name, new JLabel("<html><body style='width: " + VALUE_WIDTH + "px'>" + html + "</body></html>"));
	}

	private void addRow(String name, JComponent value) {
		JLabel label = new JLabel(name + ":");
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row;
		// The name sits right-aligned against the value's first line, so it stays at the top of a
		// wrapped value.
		c.anchor = GridBagConstraints.FIRST_LINE_END;
		c.insets = new Insets(2, 0, 2, 6);
		form.add(label, c);
		c = new GridBagConstraints();
		c.gridx = 1;
		// The row advances only after the value, so name and value share one row.
		c.gridy = row++;
		// The value column takes all spare width.
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = new Insets(2, 0, 2, 0);
		form.add(value, c);
	}

	private void addWide(JComponent component) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row++;
		// Spans both columns for headers, checkboxes and messages.
		c.gridwidth = 2;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = new Insets(2, 0, 2, 0);
		form.add(component, c);
	}

	private void finishForm() {
		// Revalidation lays out the rebuilt rows; the repaint clears pixels of removed ones.
		form.revalidate();
		form.repaint();
	}
}
