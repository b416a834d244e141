package org.lorvotec.geowerks.eqis.app.objects;

import java.awt.Color;
import java.io.File;

import javax.swing.Icon;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.jdom.Element;
import org.lorvotec.geowerks.components.GWUtils;
import org.lorvotec.geowerks.eqis.app.AppController;
import org.lorvotec.geowerks.eqis.app.LibraryManager;
import org.lorvotec.geowerks.eqis.app.geometry.TriangleShape;
import org.lorvotec.geowerks.eqis.app.gui.Scene;
import org.lorvotec.geowerks.eqis.app.utils.ObjectID;

/**
 * Each subclass is both an object type (its singleton, with no metadata) and the objects of
 * that type (built from their library metadata element).
 */
public abstract class AbstractEqisObject extends AbstractEqisCollection {

	/**
	 * A type points to itself; an object points to its type's singleton.
	 */
	private AbstractEqisObject type;
	private Element metadata;
	private ObjectID objectID;

	/**
	 * Builds the type singleton.
	 */
	protected AbstractEqisObject(int id, String name, String folder, String iconFile) {
		super(id, name, folder, iconFile);
		type = this;
	}

	/**
	 * Builds an object of the given type from its library metadata.
	 */
	protected AbstractEqisObject(AbstractEqisObject type, Element metadata) {
		// Objects take the type's ID and folder and load no icon; getIcon() hands back the type's
		// icon instead.
		super(type.getCollectionID(), readName(metadata), type.getFolderName(), null);
		this.type = type;
		this.metadata = metadata;
		objectID = new ObjectID(metadata.getAttributeValue("id"));
	}

	/** @return The object's ID, or null for a type. */
	public ObjectID getObjectID() {
		return objectID;
	}

	/** @return The library metadata element, or null for a type. */
	public Element getMetadata() {
		return metadata;
	}

	/** Objects show their type's icon. */
	@Override
	public Icon getIcon() {
		// type == this only for the singleton built by the first constructor.
		return type == this ? super.getIcon() : type.getIcon();
	}

	/** @return The display name of the object's type. */
	public String getTypeName() {
		return type.getCollectionName();
	}

	/** @return The version recorded in the metadata, or "". */
	public String getVersion() {
		Element p = getProperty("version");
		// Both a missing property and a null value give "".
		return p == null ? "" : StringUtils.defaultString(GWUtils.readStringProperty(p));
	}

	/** @return The colour recorded in the metadata, or null. */
	public Color getColor() {
		Element p = getProperty("color");
		// An unreadable colour counts as no colour, so geometries fall back to their default.
		try {
			return p == null ? null : GWUtils.readColorProperty(p);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return The data file: project/parent collection folder/type folder/source.
	 */
	public File getSourceFile() {
		EqisCollection parent = LibraryManager.getParentCollectionByID(getCollectionID());
		Element p = getProperty("source");
		String source = p == null ? "" : GWUtils.readTextProperty(p);
		// Example: project path /p, parent folder "Catalogs", type folder "standard" and source
		// "a.eqx" give /p/Catalogs/standard/a.eqx. Without a "source" property the path ends at
		// the type folder.
		return new File(AppController.getProjectManager().getActiveProjectPath()
				+ SystemUtils.FILE_SEPARATOR + parent.getFolderName()
				+ SystemUtils.FILE_SEPARATOR + getFolderName()
				+ SystemUtils.FILE_SEPARATOR + source);
	}

	/**
	 * Deletes the object's data file.
	 */
	public void deleteDataFile() {
		File file = getSourceFile();
		// A missing file is not an error. Only a failed delete of an existing file is logged.
		if (file.isFile() && !file.delete())
			AppController.getLogger().warning("Could not delete " + file);
	}

	/**
	 * @return A new geometry showing this object in the scene.
	 */
	public AbstractEqisGeometry createGeometry(Scene scene, Element sceneElement) {
		// Catalog and vector types override this; every other type gets a TriangleShape.
		return new TriangleShape(this, scene, sceneElement);
	}

	/**
	 * @param name  The property name.
	 * @return  The metadata property, or null when missing (always null for a type).
	 */
	protected Element getProperty(String name) {
		return metadata == null ? null : GWUtils.readProperties(metadata).get(name);
	}

	private static String readName(Element metadata) {
		Element p = GWUtils.readProperties(metadata).get("name");
		String name = p == null ? null : GWUtils.readStringProperty(p);
		// Falls back to the "id" attribute when there is no name property or its value is null.
		return name != null ? name : metadata.getAttributeValue("id");
	}

	/**
	 * @param id  The object's ID.
	 * @return  A scene's element for the object, displayed.
	 */
	public static Element createMetadata(ObjectID id) {
		// A scene element, not library metadata: only the id and displayed=true.
		Element element = new Element("object");
		element.setAttribute("id", id.toString());
		element.addContent(GWUtils.createBooleanProperty("displayed", true));
		return element;
	}

	/**
	 * @return  The library metadata element for an object; the colour is left out when null.
	 */
	public static Element createMetadata(ObjectID id, String name, String version, String source,
			String shape, String citation, String notes, String author, Color color) {
		Element element = new Element("object");
		element.setAttribute("id", id.toString());
		element.addContent(GWUtils.createStringProperty("name", StringUtils.defaultString(name)));
		element.addContent(GWUtils.createStringProperty("version",
				StringUtils.defaultString(version)));
		element.addContent(GWUtils.createTextProperty("source", StringUtils.defaultString(source)));
		element.addContent(GWUtils.createStringProperty("shape", StringUtils.defaultString(shape)));
		element.addContent(GWUtils.createTextProperty("citation",
				StringUtils.defaultString(citation)));
		element.addContent(GWUtils.createTextProperty("notes", StringUtils.defaultString(notes)));
		element.addContent(GWUtils.createStringProperty("author", StringUtils.defaultString(author)));
		// Without a colour property getColor() returns null.
		if (color != null)
			element.addContent(GWUtils.createColorProperty("color", color));
		return element;
	}

}
