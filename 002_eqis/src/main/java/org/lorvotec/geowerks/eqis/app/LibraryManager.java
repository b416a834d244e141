package org.lorvotec.geowerks.eqis.app;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.jdesktop.swingworker.SwingWorker;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;
import org.lorvotec.geowerks.components.GWCursors;
import org.lorvotec.geowerks.components.GWDialogConfirm;
import org.lorvotec.geowerks.components.GWUtils;
import org.lorvotec.geowerks.eqis.app.gui.CollectionsList;
import org.lorvotec.geowerks.eqis.app.gui.CollectionsListItem;
import org.lorvotec.geowerks.eqis.app.gui.CollectionsListModel;
import org.lorvotec.geowerks.eqis.app.gui.LibraryTable;
import org.lorvotec.geowerks.eqis.app.gui.LibraryTableModel;
import org.lorvotec.geowerks.eqis.app.gui.LibraryWindow;
import org.lorvotec.geowerks.eqis.app.gui.Scene;
import org.lorvotec.geowerks.eqis.app.objects.AbstractEqisCollection;
import org.lorvotec.geowerks.eqis.app.objects.AbstractEqisObject;
import org.lorvotec.geowerks.eqis.app.objects.CatalogCollection;
import org.lorvotec.geowerks.eqis.app.objects.CatalogObjDynamic;
import org.lorvotec.geowerks.eqis.app.objects.CatalogObjFocal;
import org.lorvotec.geowerks.eqis.app.objects.CatalogObjStandard;
import org.lorvotec.geowerks.eqis.app.objects.CultureCollection;
import org.lorvotec.geowerks.eqis.app.objects.CultureObjCity;
import org.lorvotec.geowerks.eqis.app.objects.CultureObjHighway;
import org.lorvotec.geowerks.eqis.app.objects.CultureObjPolitical;
import org.lorvotec.geowerks.eqis.app.objects.EqisCollection;
import org.lorvotec.geowerks.eqis.app.objects.FaultCollection;
import org.lorvotec.geowerks.eqis.app.objects.FaultObjPointSource;
import org.lorvotec.geowerks.eqis.app.objects.FaultObjRectilinear;
import org.lorvotec.geowerks.eqis.app.objects.FaultObjRupture;
import org.lorvotec.geowerks.eqis.app.objects.FaultObjSurfaceTrace;
import org.lorvotec.geowerks.eqis.app.objects.FaultObjTriangular;
import org.lorvotec.geowerks.eqis.app.objects.LabelCollection;
import org.lorvotec.geowerks.eqis.app.objects.LibraryCollection;
import org.lorvotec.geowerks.eqis.app.objects.OtherCollection;
import org.lorvotec.geowerks.eqis.app.objects.ScriptCollection;
import org.lorvotec.geowerks.eqis.app.objects.TensorObj;
import org.lorvotec.geowerks.eqis.app.objects.VectorObj;
import org.lorvotec.geowerks.eqis.app.objects.ViewerCollection;
import org.lorvotec.geowerks.eqis.app.utils.Comparators;
import org.lorvotec.geowerks.eqis.app.utils.Downloader;
import org.lorvotec.geowerks.eqis.app.utils.EqisXML;
import org.lorvotec.geowerks.eqis.app.utils.ObjectID;
import org.lorvotec.geowerks.eqis.app.utils.Prefs;

/**
 * Loads and manages library objects and data.
 *
 */
public class LibraryManager implements ListSelectionListener, EqisXML {
	
	private Downloader downloadDialog;
	private File libraryFile;
	private LibraryWindow libraryWindow;
	private Document libraryDocument;
	/**
	 * Static so that the static getCollectionObjects can read it. It is replaced each time a
	 * LibraryManager is built.
	 */
	private static Hashtable<Integer, Hashtable<Integer, HashSet<AbstractEqisObject>>>
			libraryDataMap;
	private Hashtable<ObjectID, AbstractEqisObject> libraryIdMap;
	private CollectionsList libraryCollections;
	private LibraryTable libraryTable;
	private LibraryTableModel libraryModel;
	private Hashtable<Integer, Element> objectElementMap;
	/**
	 * Static shared structure. Each collection ID maps to each object type ID, which maps to an
	 * empty set. It is handed to Scene through getSceneDataTemplate.
	 */
	private static Hashtable<Integer, Hashtable<Integer, HashSet<AbstractEqisObject>>>
			sceneDataTemplate;
	
	private static final TreeSet<EqisCollection> collectionSet;
	
	public static final EqisCollection VIEWER_COLLECTION = ViewerCollection.getInstance();
	public static final EqisCollection LABEL_COLLECTION = LabelCollection.getInstance();
	public static final EqisCollection SCRIPT_COLLECTION = ScriptCollection.getInstance();
	public static final EqisCollection LIBRARY_COLLECTION = LibraryCollection.getInstance();
	public static final EqisCollection FAULT_COLLECTION = FaultCollection.getInstance();
	public static final EqisCollection FAULT_OBJ_TRIANGULAR = FaultObjTriangular.getInstance();
	public static final EqisCollection FAULT_OBJ_RECTILINEAR = FaultObjRectilinear.getInstance();
	public static final EqisCollection FAULT_OBJ_PT_SOURCE = FaultObjPointSource.getInstance();
	public static final EqisCollection FAULT_OBJ_TRACE = FaultObjSurfaceTrace.getInstance();
	public static final EqisCollection FAULT_OBJ_RUPTURE = FaultObjRupture.getInstance();
	public static final EqisCollection CATALOG_COLLECTION = CatalogCollection.getInstance();
	public static final EqisCollection CATALOG_OBJ_STANDARD = CatalogObjStandard.getInstance();
	public static final EqisCollection CATALOG_OBJ_FOCAL = CatalogObjFocal.getInstance();
	public static final EqisCollection CATALOG_OBJ_DYNAMIC = CatalogObjDynamic.getInstance();
	public static final EqisCollection CULTURE_COLLECTION = CultureCollection.getInstance();
	public static final EqisCollection CULTURE_OBJ_CITY = CultureObjCity.getInstance();
	public static final EqisCollection CULTURE_OBJ_HIGHWAY = CultureObjHighway.getInstance();
	public static final EqisCollection CULTURE_OBJ_POLITICAL = CultureObjPolitical.getInstance();
	public static final EqisCollection OTHER_COLLECTION = OtherCollection.getInstance();
	public static final EqisCollection OTHER_OBJ_TENSOR = TensorObj.getInstance();
	public static final EqisCollection OTHER_OBJ_VECTOR = VectorObj.getInstance();
	
	/**
	 * Construct the library manager.
	 */
	LibraryManager() {
		
		libraryFile = new File(AppController.getProjectManager().getActiveProjectPath()
				+ SystemUtils.FILE_SEPARATOR + "library.xml");
		
		libraryDataMap = new Hashtable<Integer, Hashtable<Integer, HashSet<AbstractEqisObject>>>();
		libraryIdMap = new Hashtable<ObjectID, AbstractEqisObject>();
		objectElementMap = new Hashtable<Integer, Element>();
		sceneDataTemplate = new Hashtable<Integer, Hashtable<Integer, HashSet<AbstractEqisObject>>>();
		
		loadLibrary();
		
	}
	
	/**
	 * Load the library from file.
	 */
	private void loadLibrary() {
		// A missing file is first created with an empty "library" root, so the build below always
		// has a file to parse.
		if (!libraryFile.exists()) createLibrary();
		// Each collection gets an empty map in sceneDataTemplate and in libraryDataMap, and each
		// object type under it gets an empty set. Only the library sets are filled from the XML.
		// add() and getObjectSet() depend on these entries existing, so a type missing here makes
		// them throw.
		try {
			libraryDocument = AppController.getXMLParser().build(libraryFile);
			for (AbstractEqisCollection collection : getCollectionList()) {
				Element collectionElem = getCollectionElement(libraryDocument, collection);
				Hashtable<Integer, HashSet<AbstractEqisObject>>
					dataMap = new Hashtable<Integer, HashSet<AbstractEqisObject>>();
				sceneDataTemplate.put(collection.getCollectionID(), dataMap);
				Hashtable<Integer, HashSet<AbstractEqisObject>>
					libDataMap = new Hashtable<Integer, HashSet<AbstractEqisObject>>();
				libraryDataMap.put(collection.getCollectionID(), libDataMap);
				// objectElementMap is keyed by object type ID so that add() can append new
				// metadata under the matching objectGroup element.
				for (AbstractEqisObject object : getCollectionChildren(collection
						.getCollectionID())) {
					Element objectElem = getObjectElement(libraryDocument, 
							collectionElem, object);
					HashSet<AbstractEqisObject> dataSet = 
						new HashSet<AbstractEqisObject>();
					dataMap.put(object.getCollectionID(), dataSet);
					HashSet<AbstractEqisObject> libDataSet =
						new HashSet<AbstractEqisObject>();
					libDataMap.put(object.getCollectionID(), libDataSet);
					objectElementMap.put(object.getCollectionID(), objectElem);
					// Each "object" child is rebuilt through the constructor that takes an
					// Element. It is then indexed both by type, for the table, and by ObjectID,
					// for lookups and duplicate checks.
					for (Element objElem : (List<Element>) objectElem
							.getChildren("object")) {
						AbstractEqisObject libObject = createObjectInstance(objElem);
						// An element that cannot be rebuilt is skipped (and kept in the file).
						if (libObject == null) continue;
						libDataSet.add(libObject);
						libraryIdMap.put(libObject.getObjectID(), libObject);
					}
				}
			}
			
		} catch (Exception e) {
			AppController.getLogger()
				.log(Level.SEVERE, "Error parsing library XML", e);
		}
		
		// Writing after load saves any objectCollection or objectGroup elements that were created
		// because the file did not have them.
		writeLibraryFile();
		
	}
	
	/**
	 * Get an Element representing the data set for an AbstractEqisCollection.
	 * 
	 * @param document  The JDOM library Document.
	 * @param collection  The AbstractEqisCollection for which to find the Element.
	 * @return  The Element for this AbstractEqisCollection.
	 */
	private Element getCollectionElement(Document document,
			AbstractEqisCollection collection) {
		try {
			XPath path = XPath.newInstance("/library/objectCollection[@id='" 
					+ collection.getCollectionID() + "']");
			Element element = (Element) path.selectSingleNode(document);
			// If there is no matching element, or the XPath fails, a new one is created and
			// attached to the root. A lookup therefore never returns null, and it grows the
			// document.
			return element != null ? element : createCollectionElement(collection);
		} catch (JDOMException e) {
			AppController.getLogger().log(Level.WARNING, "Error loading objects", e);
			return createCollectionElement(collection);
		}
	}
	
	/**
	 * Get an Element representing the data set for an AbstractEqisObject.
	 * 
	 * @param document The JDOM library Document.
	 * @param objectParent The parent Element for the object Element.
	 * @param object The AbstractEqisObject for which to find the Element.
	 * @return The Element for this AbstractEqisObject.
	 */
	private Element getObjectElement(Document document, 
			Element objectParent, AbstractEqisObject object) {
		try {
			XPath path = XPath.newInstance("/library/objectCollection[@id='" 
					+ getParentCollectionID(object) + "']/" + "objectGroup"
					+ "[@id='" + object.getCollectionID() + "']");
			Element element = (Element) path.selectSingleNode(document);
			// The object group is looked up under its parent collection, using the ID rule in
			// getParentID, for example type 312 under collection 300.
			return element != null ? element : createObjectElement(objectParent, object);
		} catch (JDOMException e) {
			AppController.getLogger().log(Level.WARNING, "Error loading objects", e);
			return createObjectElement(objectParent, object);
		}
	}
	
	/**
	 * Create an EQIS_LIBRARY document Element for an EqisCollection.
	 * 
	 * @param collection  The EqisCollection to be added.
	 * @return  The new Element.
	 */
	private Element createCollectionElement(AbstractEqisCollection collection) {
		Element collectionElem = new Element("objectCollection");
		collectionElem.setAttribute("folder", collection.getFolderName());
		collectionElem.setAttribute("id", Integer.toString(collection.getCollectionID()));
		libraryDocument.getRootElement().addContent(collectionElem);
		return collectionElem;
	}
	
	/**
	 * Create an EQIS_LIBRARY document Element for an AbstractEqisObject.
	 * 
	 * @param objectParent The root Element for the object element.
	 * @param object  The AbstractEqisObject to be added.
	 * @return  The new Element.
	 */
	private Element createObjectElement(Element objectParent, AbstractEqisObject object) {
		Element objectElem = new Element("objectGroup");
		objectElem.setAttribute("folder", object.getFolderName());
		objectElem.setAttribute("id", Integer.toString(object.getCollectionID()));
		objectParent.addContent(objectElem);
		return objectElem;
	}
	
	/**
	 * @return  Vector of all AbstractEqisCollections in the data model that are
	 *   neither viewer collections nor objects.
	 */
	private Vector<AbstractEqisCollection> getCollectionList() {
		Vector<AbstractEqisCollection> collections = new Vector<AbstractEqisCollection>();
		// The set is ordered by collection ID, so the library XML elements and the data maps are
		// filled in ascending ID order.
		for (EqisCollection collection : collectionSet)
			if (! (collection instanceof ViewerCollection)
					&& ! (collection instanceof AbstractEqisObject))
				collections.add((AbstractEqisCollection)collection);
		return collections;
	}
	
	/**
	 * Get all EqisObjects whose parent ID matches the given parent collection ID.
	 * 
	 * @param parentID The ID of this EqisObject's parent collection.
	 * @return Vector of all EqisObjects matching the given parent ID.
	 */
	private Vector<AbstractEqisObject> getCollectionChildren(int parentID) {
		Vector<AbstractEqisObject> objects = new Vector<AbstractEqisObject>();
		for (EqisCollection collection : collectionSet)
			if (collection instanceof AbstractEqisObject
					&& collection.getCollectionID() > parentID
					&& collection.getCollectionID() < parentID + 100)
				objects.add((AbstractEqisObject)collection);
		return objects;
	}
	
	/**
	 * Create a library if one does not exist.
	 */
	private void createLibrary() {
		try {
			libraryDocument = new Document(new Element("library"));
			writeLibraryFile();
		} catch (Exception e) {
			AppController.getLogger().log(Level.SEVERE, "Error creating library.", e);
		}
	}
	
	/**
	 * Write a new library file based on the current state
	 */
	void writeLibraryFile() {
		// A library file that failed to parse is left as it is instead of being emptied.
		if (libraryDocument == null) return;
		BufferedWriter buffWriter = null;
		try {
			buffWriter = AppController.getXMLFileWriter(libraryFile);
			AppController.getXMLOutputter().output(libraryDocument, buffWriter);
		} catch (Exception e) {
			AppController.getLogger().log(Level.SEVERE, "Error writing library XML.", e);
		} finally {
			IOUtils.closeQuietly(buffWriter);
		}
	}

	/**
	 * Build the library window GUI.
	 */
	void buildLibraryWindow() {
		getLibraryWindow();
		libraryTable = libraryWindow.getContent().getLibraryTable();
		libraryModel = libraryTable.getTableModel();
		libraryCollections = libraryWindow.getSidebar().getCollectionsPanel().getList();
		showLibrary();
		DataChecker checker = new DataChecker();
		checker.addPropertyChangeListener(libraryWindow.getActionManager());
		checker.addPropertyChangeListener(libraryWindow.getContent().getWelcomePanel());
		checker.execute();
		downloadDialog = new Downloader(getLibraryWindow());
	}
	
	public static SortedSet<EqisCollection> getCollectionSet() {
		return collectionSet;
	}
	
	/**
	 * Show the library download dialog.
	 */
	public void displayDownloadDialog() {
		downloadDialog.displayDialog();
	}
	
	//=========================================================================================
	//  Library window methods.
	
	/**
	 * Show the library window.
	 */
	public void showLibrary() {
		libraryWindow.setVisible(true);
		libraryWindow.setExtendedState(Frame.NORMAL);
	}
	
	/**
	 * Record window position and size and save library data.
	 */
	public void close() {
		libraryWindow.recordWindowInfo();
		writeLibraryFile();
	}
	
	/** @return  The library window. */
	public LibraryWindow getLibraryWindow() {
		if (libraryWindow == null) {
			libraryWindow = new LibraryWindow();
			libraryWindow.pack();
			AppController.getWindowManager().rebuildMenus();
		}
		return libraryWindow;
	}
	
	//=========================================================================================
	//  Collection methods.
	
	/**
	 * @param id The ID of the collection whose parent is desired.
	 * @return The parent ID.
	 */
	private static int getParentID(int id) {
		// Integer division drops the last two digits, so the parent is the nearest lower multiple
		// of 100. For example, 312 / 100 * 100 = 300.
		return id / 100 * 100;
	}
	
	/**
	 * @param object  The AbstractEqisObject whom is desired the parent ID.
	 * @return  The object's parent collection ID.
	 */
	private static int getParentCollectionID(AbstractEqisObject object) {
		return getParentID(object.getCollectionID());
	}
	
	/**
	 * @param id  The desired collection's ID constant.
	 * @return  The collection with the given ID if it exists, else null.
	 */
	public static EqisCollection getCollectionByID(int id) {
		for (EqisCollection c : collectionSet)
			if (c.getCollectionID() == id) return c;
		return null;
	}
	
	/**
	 * @param id The ID of the AbstractEqisObject whose parent is desired.
	 * @return The EqisCollection's parent EqisCollection, or null if no
	 *         parent is found.
	 */
	public static EqisCollection getParentCollectionByID(int id) {
		if (!isDataObjectID(id)) return null;
		return getCollectionByID(getParentID(id));
	}
	
	/**
	 * @param id The ID of the collection whose children are desired.
	 * @return A list of all the collection's children, or null if none exist.
	 */
	public static ArrayList<EqisCollection> getChildCollectionsByID(int id) {
		if (!isDataCollectionID(id)) return null;
		ArrayList<EqisCollection> collections = new ArrayList<EqisCollection>();
		for (EqisCollection c : collectionSet) {
			// Both tests together keep only IDs in the range from id to id + 99. For id 300, 312
			// passes (312 % 300 = 12, 312 / 300 = 1), but 412 fails (412 / 300 = 1, 412 % 300 =
			// 112). The collection with ID equal to id also passes, because 300 % 300 = 0 and 300
			// / 300 = 1, so it is returned along with its children.
			if (c.getCollectionID() % id < 100) {
				if (c.getCollectionID() / id == 1)
					collections.add(c);
			}
		}
		return collections.isEmpty() ? null : collections;
	}
	
	/**
	 * @param id The ID of the AbstractEqisObject whose siblings are desired.
	 * @return A list of the parent compatible sibling collections to an
	 * AbstractEqisObject with the given collection ID.
	 */
	public static ArrayList<EqisCollection> getSiblingCollectionsByID(int id) {
		if (!isDataObjectID(id)) return null;
		return getChildCollectionsByID(getParentID(id));
	}
	
	/**
	 * @param id The ID to be checked.
	 * @return True if the given ID reflects an AbstractEqisObject,
	 * else false.
	 */
	public static boolean isDataObjectID(int id) {
		// Object IDs are 201 to 2999 and are not multiples of 100. Collection IDs are the
		// multiples of 100 in the same band, so an ID is never both.
		return id > 200 && id < 3000 && id % 100 > 0;
	}
	
	/**
	 * @param id The ID to be checked.
	 * @return True if the given ID reflects an AbstractEqisCollection,
	 * else false.
	 */
	public static boolean isDataCollectionID(int id) {
		// Accepts only multiples of 100 from 200 to 2900.
		return id >= 200 && id < 3000 && id % 100 == 0;
	}
	
	//=========================================================================================
	//  Object methods.
	
	/** @return True if the library is empty, else false */
	public boolean isEmpty() {
		return getObjectCount() == 0;
	}
	
	/** @return The number of objects in the library */
	public int getObjectCount() {
		return libraryIdMap.size();
	}
	
	/**
	 * Add an AbstractEqisObject to the library.
	 * 
	 * @param object  The object to be added.
	 * @return True if the object was successfully added, else false.
	 */
	private boolean add(AbstractEqisObject object) {
		AppController.getLogger().info("Add: " + object.getObjectID());
		// An ObjectID that is already in the library is rejected before any document or map
		// change, so a refused add leaves everything untouched.
		if (libraryIdMap.containsKey(object.getObjectID()))
			return false;
		// The metadata goes into the XML, the ID index and the type set together. These three must
		// stay in step, because deleteObjects undoes all of them.
		objectElementMap.get(object.getCollectionID())
			.addContent(object.getMetadata());
		libraryIdMap.put(object.getObjectID(), object);
		getObjectSet(object, libraryDataMap).add(object);
		return true;
	}

	/**
	 * Add a List of AbstractEqisObjects to the library.
	 * The library file is written a single time after all
	 * objects have been added.
	 * 
	 * @param objects  The objects to be added.
	 */
	public void add(List<AbstractEqisObject> objects) {
		// The wait cursor appears only if the work takes longer than 500 ms. The finally block
		// cancels the timer and clears the cursor, even on failure.
		TimerTask cursorSwitch = new TimerTask() {
			public void run() {
				AppController.getLibraryManager().getLibraryWindow()
					.setCursor(GWCursors.getWait());
			}
		};
		Timer timer = new Timer();
		try {
			/* Delay the wait cursor for half a second. */
			timer.schedule(cursorSwitch, 500);
			int failedCount = 0;
			AbstractEqisObject last = null;
			for (AbstractEqisObject object : objects) {
				last = object;
				// Null entries are skipped, but they still become last, so a list ending in null
				// skips the selection update below.
				if (object != null)
					if (!add(object))
						failedCount++;
			}
			// When the collection list is not rebuilt, the type of the last added object is made
			// visible by expanding its parent if needed, and then selected.
			if (libraryCollections.getCollectionsModel().rebuildOnObjectAdd() == false) {
				if (last != null) {
					CollectionsListModel model = libraryCollections.getCollectionsModel();
					EqisCollection collection = getCollectionByID(last.getCollectionID());
					EqisCollection parent = getParentCollectionByID(last.getCollectionID());
					if (!model.contains(collection))
						model.toggleCollection(model.indexOf(parent));
					libraryCollections.setSelectedValue(collection, false);
				}
			}
			updateModelForSelection();
			if (failedCount > 0) showDuplicateAlert();
		} catch (Exception e) {
			AppController.getLogger().log(Level.SEVERE, 
					"Error adding objects to library.", e);
		} finally {
			timer.cancel();
			AppController.getLibraryManager().getLibraryWindow()
				.setCursor(null);
		}
		
		// The welcome panel is hidden once the library holds anything. confirmDeleteObjects shows
		// it again when the library becomes empty.
		if (!isEmpty() && libraryWindow.getContent().isWelcomeDisplayed())
			libraryWindow.getContent().displayWelcome(false);
		
		// The file is written once for the whole batch, not once per object.
		writeLibraryFile();
	}
	
	/**
	 * Create an AbstractEqisObject instance from metadata Element.
	 * 
	 * @param objectElem  The metadata Element representing the object.
	 * @return The corresponding AbstractEqisObject instance.
	 */
	public static AbstractEqisObject createObjectInstance(Element objectElem) {
		try {
			Constructor<?> constructor;
			// The "id" attribute is parsed as an ObjectID, and its type selects the registered
			// collection whose class has a constructor taking an Element. Any failure is logged
			// and gives null.
			constructor = getCollectionByID(new ObjectID(objectElem
				.getAttributeValue("id")).getType())
					.getClass().getDeclaredConstructor(Element.class);
			return (AbstractEqisObject)constructor
					.newInstance(objectElem);
		} catch (Exception e) {
			AppController.getLogger().log(Level.SEVERE, 
				"Error initializing object from metadata", e);
		}
		return null;
	}
	
	/**
	 * Reselect the current CollectionListItem to evoke the model switch.
	 */
	public void updateModelForSelection() {
		CollectionsListItem item = 
			libraryCollections.getSelectedValue();
		// The table is refilled from the selected item's objects in the library data, not from
		// scene data.
		libraryModel.setModelData(getObjectArray(item, libraryDataMap));
	}
	
	/**
	 * @param object  The AbstractEqisObject whose object set is desired.
	 * @param dataMap The data map from which the collection is desired.
	 * @return  The set of AbstractEqisObjects stored for the given object's
	 *   collection.
	 */
	public static HashSet<AbstractEqisObject> getObjectSet(AbstractEqisObject object,
			Hashtable<Integer, Hashtable<Integer, HashSet<AbstractEqisObject>>> dataMap) {
		// Two-level lookup: the parent collection ID, then the object type ID. For example, type
		// 312 is found under 300 and then 312.
		return dataMap.get(getParentCollectionID(object))
			.get(object.getCollectionID());
	}
	
	/**
	 * @param object  The AbstractEqisObject whose objects are desired.
	 * @param dataMap The data map from which the collection is desired.
	 * @return  An array of the AbstractEqisObjects stored for the given object's collection.
	 */
	private static AbstractEqisObject[] getObjectArray(AbstractEqisObject object,
			Hashtable<Integer, Hashtable<Integer, HashSet<AbstractEqisObject>>> dataMap) {
		return getObjectSet(object, dataMap).toArray(new AbstractEqisObject[0]);
	}
	
	/**
	 * Get all child AbstractEqisObjects for a given CollectionsListItem.  This includes
	 * the objects of an AbstractEqisObject collection, the objects of all child
	 * collections of a parent collection, the objects of a Scene, and all objects
	 * for the library or viewer collection.
	 * 
	 * @param item  The CollectionsListItem for wich child objects are desired.
	 * @param dataMap The data map from which the collection is desired.
	 * @return  An array of all child AbstractEqisObjects of the given item.
	 */
	public static AbstractEqisObject[] getObjectArray(CollectionsListItem item,
			Hashtable<Integer, Hashtable<Integer, HashSet<AbstractEqisObject>>> dataMap) {
		if (item instanceof ViewerCollection || item instanceof LibraryCollection) {
			ArrayList<AbstractEqisObject> objects = new ArrayList<AbstractEqisObject>();
			// Only IDs with a nonzero remainder mod 100 are cast to AbstractEqisObject, so every
			// entry in collectionSet with such an ID must be an object type, or this cast throws.
			for (EqisCollection collection : collectionSet)
				if (collection.getCollectionID() > 0 && collection.getCollectionID() % 100 > 0)
					objects.addAll(getObjectSet((AbstractEqisObject)collection, dataMap));
			return objects.toArray(new AbstractEqisObject[objects.size()]);
		} else {
			if (item instanceof AbstractEqisObject)
				return getObjectArray((AbstractEqisObject)item, dataMap);
			else if (item instanceof Scene) {
				Scene scene = (Scene)item;
				scene.validateObjects();
				return scene.getObjects();
			} else {
				ArrayList<AbstractEqisObject> objects = new ArrayList<AbstractEqisObject>();
				for (EqisCollection collection : collectionSet) {
					int cID = collection.getCollectionID();
					int xID = ((EqisCollection)item).getCollectionID();
					// An object type belongs to a parent when its ID lies strictly between the
					// parent ID and the parent ID plus 100. For example, 312 belongs under 300,
					// but 300 and 400 do not. The xID >= 100 guard keeps collections with IDs
					// below 100 from matching anything.
					if (xID >= 100 && cID > xID && cID < xID + 100)
						objects.addAll(getObjectSet((AbstractEqisObject)collection, dataMap));
				}
				return objects.toArray(new AbstractEqisObject[objects.size()]);
			}
		}
	}
	
	/**
	 * @param id  The ID of the AbstractEqisObject to find.
	 * @return  True if the object is in the library, else false.
	 */
	public boolean containsObject(ObjectID id) {
		return libraryIdMap.containsKey(id);
	}
	
	/**
	 * @param id  The ID of the AbstractEqisObject to find.
	 * @return  The AbstractEqisObject, or null if object is not in the library.
	 */
	public AbstractEqisObject getObjectForID(ObjectID id) {
		return libraryIdMap.get(id);
	}
	
	/**
	 * @param type The type ID of the object for the desired id.
	 * @return An ID object unique for the loaded data.
	 */
	public ObjectID generateObjectID(int type) {
		ObjectID id = ObjectID.createID(0, type);
		// New IDs are drawn until one is not already in the library, so the result is unique among
		// loaded objects at the time of the call.
		while (libraryIdMap.containsKey(id))
			id = ObjectID.createID(0, type);
		return id;
	}
	
	/**
	 * Get the children of an AbstractEqisCollection
	 *
	 * @param collection  The collection whose objects are desired
	 * @return  An array of the collection's child objects
	 */
	public static AbstractEqisObject[] getCollectionObjects(EqisCollection collection) {
		return getObjectArray(collection, libraryDataMap);
	}
	
	/**
	 * @return The empty data map which Scene uses to map its objects
	 */
	static Hashtable<Integer, Hashtable<Integer, HashSet<AbstractEqisObject>>>
	getSceneDataTemplate() {
		return sceneDataTemplate;
	}
	
	// ===============================================================================
	//  JList Selection Support
	
	/** The CollectionsListItem previously selected */
	private CollectionsListItem previousSelection = null;
	
	/** The on-line collection repository */
	private Hashtable<String, Hashtable<String, Hashtable<String, URL>>> onlineDataMap;
	
	/** Build the collection set, ordered by collection ID */
	static {
		// Ordered by collection ID, which is the order that getCollectionList, getObjectArray and
		// the loaders walk through. The viewer, label and script collections are not added, so ID
		// lookups never return them.
		collectionSet = new TreeSet<EqisCollection>(Comparators.getCollectionIDComparator());
		collectionSet.add(LIBRARY_COLLECTION);
		collectionSet.add(FAULT_COLLECTION);
		collectionSet.add(FAULT_OBJ_TRIANGULAR);
		collectionSet.add(FAULT_OBJ_RECTILINEAR);
		collectionSet.add(FAULT_OBJ_PT_SOURCE);
		collectionSet.add(FAULT_OBJ_TRACE);
		collectionSet.add(FAULT_OBJ_RUPTURE);
		collectionSet.add(CATALOG_COLLECTION);
		collectionSet.add(CATALOG_OBJ_STANDARD);
		collectionSet.add(CATALOG_OBJ_FOCAL);
		collectionSet.add(CATALOG_OBJ_DYNAMIC);
		collectionSet.add(CULTURE_COLLECTION);
		collectionSet.add(CULTURE_OBJ_CITY);
		collectionSet.add(CULTURE_OBJ_HIGHWAY);
		collectionSet.add(CULTURE_OBJ_POLITICAL);
		collectionSet.add(OTHER_COLLECTION);
		collectionSet.add(OTHER_OBJ_TENSOR);
		collectionSet.add(OTHER_OBJ_VECTOR);
	}
	
	/**
	 * @param event
	 *            Switches to model for current JList selection.
	 */
	public void valueChanged(ListSelectionEvent event) {
		Object source = event.getSource();
		CollectionsList cl = AppController.getLibraryCollectionList();
		// The model is refreshed only when the selected item actually changes and the selection is
		// not empty. This avoids repeated reloads for the same item.
		if (source == cl && !cl.isSelectionEmpty())
			if (cl.getSelectedItem() != previousSelection) {
				updateModelForSelection();
				previousSelection = cl.getSelectedItem();
			}
	}
	
	/**
	 * @param objects The library objects to be deleted
	 */
	public boolean deleteObjects(AbstractEqisObject[] objects) {
		TimerTask cursorSwitch = new TimerTask() {
			public void run() {
				AppController.getLibraryManager().getLibraryWindow()
					.setCursor(GWCursors.getWait());
			}
		};
		Timer timer = new Timer();
		try {
			/* Delay the wait cursor for half a second. */
			timer.schedule(cursorSwitch, 500);
			// Objects are removed from scenes before the library forgets them.
			AppController.getSceneManager().deleteObjectsFromScenes(objects);
			// The row just above the first selected row is remembered so the selection can land
			// near the deleted rows afterward. If the first row was deleted, it falls back to row
			// 0.
			int index = libraryTable.getSelectedRow() - 1;
			for (AbstractEqisObject object : objects) {
				// Each deletion reverses add(): it detaches the XML metadata, removes the object
				// from its type set and the ID index, then deletes the object's data file.
				object.getMetadata().detach();
				getObjectSet(object, libraryDataMap).remove(object);
				libraryIdMap.remove(object.getObjectID());
				object.deleteDataFile();
			}
			boolean rebuild = libraryCollections.getCollectionsModel().rebuildOnObjectRemove();
			// The selection is marked as adjusting while it is reset, so listeners can tell the
			// change is not final until the flag is cleared.
			libraryTable.getSelectionModel().setValueIsAdjusting(true);
			if (libraryModel.getRowCount() > 0 && rebuild == false) {
				if (index < 0) index = 0;
				libraryTable.getSelectionModel().setSelectionInterval(index, index);
			}
			libraryTable.getSelectionModel().setValueIsAdjusting(false);
			updateModelForSelection();
		} catch (Exception e) {
			AppController.getLogger().log(Level.SEVERE, 
					"Error deleting objects from library.", e);
			return false;
		} finally {
			timer.cancel();
			AppController.getLibraryManager().getLibraryWindow()
				.setCursor(null);
		}
		// On failure the method returns false before writing, so the file keeps its last saved
		// state.
		writeLibraryFile();
		return true;
	}
	
	public boolean confirmDeleteObjects() {
		boolean result = false;
		if (libraryTable.hasSelection()) {
			if (Prefs.showsDeleteObjectAlert()) {
				boolean multiple = libraryTable.getSelectedRowCount() > 1;
				String thisOrThese = multiple ? "These " : "This ";
				String itemOrItems = multiple ? "items " : "item ";
				GWDialogConfirm dialog = new GWDialogConfirm(
						AppController.getLibraryManager().getLibraryWindow(),
						AppController.getAppIconWarning(),
						"Are you sure you want to permanently delete the selected " + itemOrItems
							+ "from the library?",
						thisOrThese + itemOrItems + "will also be deleted from any scenes.",
						true, "ask", true, "OK");
				// Dialog result 0 cancels the deletion. Result 2 turns off this alert in the
				// preferences before going ahead.
				int n = dialog.showDialog();
				if (n == 0) return false;
				else if (n == 2)
					Prefs.cancelDeleteObjectAlert();
			}
			result = deleteObjects(libraryTable.getSelectedObjects());
			if (isEmpty()) libraryWindow.getContent().displayWelcome(true);
		}
		return result;
	}
	
	private void showDuplicateAlert() {
		if (Prefs.showsDuplicateObjectAlert()) {
			GWDialogConfirm dialog = new GWDialogConfirm(
					AppController.getLibraryManager().getLibraryWindow(),
					AppController.getAppIconWarning(),
					"Duplicate objects detected.",
					"Only newer objects will be added to library.",
					true, "tell", false, "OK");
			if (dialog.showDialog() == 2)
				Prefs.cancelDuplicateObjectAlert();
		}
	}
	
	/**
	 * A SwingWorker class used to discern whether the system has a connection
	 * to the EQIS server.
	 */
	public class DataChecker extends SwingWorker<Void, Void> {
		
		/** The data server's base address, the setting "eqis.dataServer". */
		private final String DATA_SERVER = System.getProperty("eqis.dataServer",
				"http://eqis-data.example/temblor/data/");
		
		/**
		 * A new empty map is set on construction, so each check starts fresh and has not yet
		 * failed.
		 */
		DataChecker() {
			onlineDataMap = new Hashtable<String, Hashtable<String, Hashtable<String, URL>>>();
		}
		
		/**
		 * Walks a four-level listing: regions, then collections, then types, then file names. Each
		 * request returns one name per line, and the query string grows by one parameter per
		 * level.
		 */
		public Void doInBackground() {
			String url = DATA_SERVER + "files.php";
			HttpClient client = new HttpClient();
			HttpClientParams params = client.getParams();
			params.setParameter(HttpClientParams.RETRY_HANDLER,  new DefaultHttpMethodRetryHandler());
			params.setSoTimeout(5000);
			params.setConnectionManagerTimeout(5000);
			HttpMethod REGION = null;
			HttpMethod COLLECTION = null;
			HttpMethod TYPE = null;
			HttpMethod FILE = null;
			BufferedReader REGION_reader = null;
			BufferedReader COLLECTION_reader = null;
			BufferedReader TYPE_reader = null;
			BufferedReader FILE_reader = null;
			try {
				REGION = new GetMethod(url);
				// Any response other than 200 at any level stops the walk, and badStatus sets the
				// map to null, so hasConnection reports false.
				if (badStatus(client.executeMethod(REGION)))
					return null;
				REGION_reader = new BufferedReader(new InputStreamReader(
					REGION.getResponseBodyAsStream()));
				ArrayList<String> regionBuff = new ArrayList<String>();
				String rLine;
				while ((rLine = REGION_reader.readLine()) != null)
					regionBuff.add(rLine);
				for (String region : regionBuff) {
					Hashtable<String, Hashtable<String, URL>> regionTable = 
						new Hashtable<String, Hashtable<String, URL>>();
					String region_URL = url + "?region=" + region;
					COLLECTION = new GetMethod(region_URL);
					if (badStatus(client.executeMethod(COLLECTION)))
						return null;
					COLLECTION_reader = new BufferedReader(new InputStreamReader(
						COLLECTION.getResponseBodyAsStream()));
					ArrayList<String> collectionBuff = new ArrayList<String>();
					String cLine;
					while ((cLine = COLLECTION_reader.readLine()) != null)
						collectionBuff.add(cLine);
					COLLECTION.releaseConnection();
					IOUtils.closeQuietly(COLLECTION_reader);
					for (String collection : collectionBuff) {
						Hashtable<String, URL> collectionTable = 
							new Hashtable<String, URL>();
						String collection_URL = region_URL + "&collection=" + collection;
						TYPE = new GetMethod(collection_URL);
						if (badStatus(client.executeMethod(TYPE)))
							return null;
						TYPE_reader = new BufferedReader(new InputStreamReader(
							TYPE.getResponseBodyAsStream()));
						ArrayList<String> typeBuff = new ArrayList<String>();
						String tLine;
						while ((tLine = TYPE_reader.readLine()) != null)
							typeBuff.add(tLine);
						TYPE.releaseConnection();
						IOUtils.closeQuietly(TYPE_reader);
						for (String type : typeBuff) {
							String type_URL = collection_URL + "&type=" + type;
							FILE = new GetMethod(type_URL);
							if (badStatus(client.executeMethod(FILE)))
								return null;
							FILE_reader = new BufferedReader(new InputStreamReader(
								FILE.getResponseBodyAsStream()));
							ArrayList<String> fileBuff = new ArrayList<String>();
							String fLine;
							while ((fLine = FILE_reader.readLine()) != null)
								fileBuff.add(fLine);
							FILE.releaseConnection();
							IOUtils.closeQuietly(FILE_reader);
							for (String file : fileBuff) {
								// Only names ending in .eqz or .eqs are kept. The key drops the
								// extension, turns underscores into spaces and decodes equality
								// symbols. For example, "Big_Fault.eqz" becomes "Big Fault" before
								// decoding.
								if (file.endsWith(".eqz") || file.endsWith(".eqs")) {
									String key = GWUtils.decodeEqualitySymbols(StringUtils
										.removeEnd(StringUtils.replaceChars(StringUtils.removeEnd(
												file, ".eqz"), '_', ' '), ".eqs"));
									collectionTable.put(key, new URL(DATA_SERVER
											+ "files/" + region + "/"
											+ collection + "/" + type + "/" + file));
								}
							}
						}
						// Empty collections and empty regions are left out, so every entry in the
						// map leads to at least one file.
						if (!collectionTable.isEmpty())
							regionTable.put(collection, collectionTable);
					}
					if (!regionTable.isEmpty())
						onlineDataMap.put(region, regionTable);
				}
				// An empty result is stored as null, the same value used for a failed request.
				if (onlineDataMap.isEmpty())
					onlineDataMap = null;
			} catch (Exception e) {
				AppController.getLogger().log(Level.WARNING, "DataChecker error.", e);
			} finally {
				// These release calls also cover any request that was still open when an exception
				// or early return left the walk.
				if (REGION != null) REGION.releaseConnection();
				if (FILE != null) FILE.releaseConnection();
				if (TYPE != null) TYPE.releaseConnection();
				if (COLLECTION != null) COLLECTION.releaseConnection();
				IOUtils.closeQuietly(REGION_reader);
				IOUtils.closeQuietly(COLLECTION_reader);
				IOUtils.closeQuietly(TYPE_reader);
				IOUtils.closeQuietly(FILE_reader);
			}
			return null;
		}
		
		private boolean badStatus(int statusCode) {
			if (statusCode != HttpStatus.SC_OK) {
				AppController.getLogger().warning("DataCheck error (StatusCode: " + statusCode);
				onlineDataMap = null;
				return true;
			}
			return false;
		}
		
		public void done() {
			AppController.getLogger().info("Checked for online data.");
		}
	}
	
	/**
	 * May be null when the check failed or found nothing. It is also empty until the DataChecker
	 * finishes.
	 */
	public Hashtable<String, Hashtable<String, Hashtable<String, URL>>> getDataMap() {
		return onlineDataMap;
	}
	
	public boolean hasConnection() {
		// False while the check is still running, after any failure, and when no files were
		// listed.
		return onlineDataMap != null && !onlineDataMap.isEmpty();
	}
	
}
