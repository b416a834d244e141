package org.lorvotec.geowerks.eqis.app.gui;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.SwingPropertyChangeSupport;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.lorvotec.geowerks.components.GWCursors;
import org.lorvotec.geowerks.components.GWDialogConfirm;
import org.lorvotec.geowerks.components.GWPopupMenuItem;
import org.lorvotec.geowerks.components.GWToggleAction;
import org.lorvotec.geowerks.components.GWUtils;
import org.lorvotec.geowerks.eqis.app.AppController;
import org.lorvotec.geowerks.eqis.app.LibraryManager;
import org.lorvotec.geowerks.eqis.app.SceneManager;
import org.lorvotec.geowerks.eqis.app.objects.AbstractEqisGeometry;
import org.lorvotec.geowerks.eqis.app.objects.AbstractEqisObject;
import org.lorvotec.geowerks.eqis.app.objects.EqisCatalogGeometry;
import org.lorvotec.geowerks.eqis.app.objects.EqisCollection;
import org.lorvotec.geowerks.eqis.app.objects.VectorObj;
import org.lorvotec.geowerks.eqis.app.utils.ObjectID;
import org.lorvotec.geowerks.eqis.app.utils.Prefs;

public class Scene extends WindowAdapter implements Comparable<Scene>, CollectionsListItem, ListSelectionListener, ComponentListener {

    /** Support for bound properties */
    private SwingPropertyChangeSupport spcSupport = new SwingPropertyChangeSupport(this);

    /** Possible "newValue" type for firing a property change */
    public static final String OBJECT_ADDED = "add";
    /** Possible "newValue" type for firing a property change */
    public static final String OBJECT_REMOVED = "remove";

    /** Icon for the collection */
    private static ImageIcon collectionIcon;

    // define icon
    static {
        collectionIcon = new ImageIcon(EqisCollection.class.getResource("resources/img/CollectionIconViewer.png"));
    }

    // window containing the scene
    private SceneWindow                                                      window;            // serialized in scene document but needed in memory for window references

    // objects contained by the scene
    private File                                                             sceneFile;
    private SceneViewer                                                      viewer;
    private String                                                           name;
    private String                                                           menuName;
    private int                                                              id;
    private int                                                              textWidth;
    private Hashtable<ObjectID, Element>                                     objectElements;
    private Hashtable<Integer, Hashtable<Integer, HashSet<AbstractEqisObject>>> objects;
    private Hashtable<ObjectID, AbstractEqisGeometry>                        objectShapes;
    private Document                                                         sceneDocument;
    private Element                                                          windowElement;
    private Element                                                          dataElement;
    private Element                                                          viewElement;
    private HashMap<Integer, SceneComponentLabel>                            labelComponents;   // each null until window is initialized
    private ArrayList<SceneComponent>                                        viewerComponents;  // null until window is initialized
    private SceneComponentGraticule                                          graticule;
    private SceneComponentBackground                                         background;
    private SceneComponentDashboard                                          dashboard;
    private SceneComponentFocus                                              focus;

    // GUI components and monitors that exist only while the window is open
    private CollectionsList                                                  collectionsList;
    private ObjectsPanel                                                     objectsPanel;
    private ObjectsList                                                      objectsList;
    private SceneComponentList                                               componentsList;
    private VectorObj.GPSMonitor                                             gpsMonitor;
    private EqisCatalogGeometry                                              primaryCat;

    /**
     * Constructs a new scene with a newly created scene document.
     * <p>
     * The scene document is set up with the necessary scene elements and attributes and written to the active project's
     * scenes folder.
     * </p>
     * 
     * @param sceneId the ID of the new scene
     * @throws Exception
     */
    public Scene(int sceneId) throws Exception {
        sceneFile = new File(AppController.getProjectManager().getActiveProjectPath() + SystemUtils.FILE_SEPARATOR + "scenes" + SystemUtils.FILE_SEPARATOR
                + String.valueOf(sceneId) + ".eqs");
        createSceneDocument(sceneId);
        initScene();
    }

    /**
     * Constructs a new scene and initializes it based on data from an existing scene file.
     * 
     * @param sceneFile the new scene's metadata file
     * @throws Exception
     */
    public Scene(File sceneFile) throws Exception {
        this.sceneFile = sceneFile;
        initScene();
    }

    /**
     * Initializes this scene using the metadata elements built into the scene document.
     * 
     * @throws Exception
     */
    private void initScene() throws Exception {
        boolean needsWrite = false;
        objectElements = new Hashtable<ObjectID, Element>();
        objectShapes = new Hashtable<ObjectID, AbstractEqisGeometry>();
        // Each scene starts from a fresh copy of the collection map, so object sets are never
        // shared between scenes.
        objects = SceneManager.cloneCollectionDataMap();
 
        // build the document if it has not been yet.
        if (sceneDocument == null) {
            sceneDocument = AppController.getXMLParser().build(sceneFile);
        }

        Element root = sceneDocument.getRootElement();
        // read the scene ID, falling back to the file name if the attribute is missing
        if (root.getAttribute("id") != null) {
            id = root.getAttribute("id").getIntValue();
        } else {
            // For a file named "12.eqs", the ID attribute becomes "12" and id becomes 12. A name
            // that is not an integer makes Integer.valueOf throw, and construction fails.
            String n = StringUtils.removeEnd(sceneFile.getName(), ".eqs"); // strip trailing ".eqs"
            root.setAttribute("id", n);
            id = Integer.valueOf(n);
        }
        name = root.getChild("name").getText();
        menuName = GWUtils.clipString(name, 30);
        windowElement = root.getChild("window");
        viewElement = root.getChild("viewer");
        dataElement = root.getChild("data");
 
        // load objects into the runtime map, dropping those missing from the Library
        for (Element element : new ArrayList<Element>(dataElement.getChildren("object"))) {
            ObjectID id = new ObjectID(element.getAttributeValue("id"));
            AbstractEqisObject object = AppController.getLibraryManager().getObjectForID(id);
            if (object == null) {
                // object may have been deleted elsewhere
                element.detach();
                needsWrite = true;
                continue;
            }
            LibraryManager.getObjectSet(object, objects).add(object);
            objectElements.put(id, element);
        }
        if (needsWrite) {
            writeSceneFile();
        }

        // register any labels in the scene
        labelComponents = new HashMap<Integer, SceneComponentLabel>();
        Element labels = viewElement.getChild("labels");
        if (labels == null) {
            labels = new Element("labels");
            viewElement.addContent(new Element("labels"));
        }
        for (Element label : (List<Element>) labels.getChildren("label")) {
            int labelID = Integer.parseInt(label.getAttributeValue("id"));
            // Only IDs are registered until the window opens; getLabelCount and label ID
            // generation rely on these keys existing while the values are still null.
            labelComponents.put(labelID, null); // place-holder until window is opened
        }
    }

    /**
     * Initializes the XML file for a newly-created scene.
     * 
     * @param sceneID the ID of the new scene
     */
    private void createSceneDocument(int sceneID) {
 
        // document root
        Element root = new Element("scene");
        root.setAttribute("id", Integer.toString(sceneID));
        sceneDocument = new Document(root);

        // scene name
        Element sceneName = new Element("name");
        sceneName.setText(AppController.getSceneManager().generateNewSceneName());
        root.addContent(sceneName);

        // scene window element
        root.addContent(new Element("window"));

        // scene viewer elements
        Element viewer = new Element("viewer");
        viewer.addContent(new Element("graticule"));
        viewer.addContent(new Element("background"));
        viewer.addContent(new Element("dashboard"));
        viewer.addContent(new Element("focus"));
        viewer.addContent(SceneNavigation.createNavAttributes());
        root.addContent(viewer);

        // container for data elements
        root.addContent(new Element("data"));

        // The new scene is written at once, so the file exists before anything else refers to it.
        writeSceneFile();
 
    }

    /**
     * Returns a copy of the XML Document representing the metadata for this Scene. Changes to the copy do not affect the
     * scene.
     */
    public Document getSceneDocument() {
        // A deep clone, so callers cannot change the live metadata that writeSceneFile persists.
        return (Document) sceneDocument.clone();
    }

    /**
     * Adds the given objects to this scene. If <code>origin</code> is null, metadata elements are generated based on the
     * default template. Otherwise, metadata for the imported object is copied from the origin scene. If the scene window is
     * open, it and the scene list in the sidebar are updated. If this scene is selected in the Library, the TableModel is
     * refreshed based on the new object contents.
     * 
     * @param objects the objects to be added to the scene
     * @param origin the scene from which the objects were imported; can be <code>null</code>
     */
    void addObjects(AbstractEqisObject[] objects, Scene origin) {

        // a task to switch the cursor to the waiting cursor if the load takes a long time
        TimerTask cursorTask = new TimerTask() {
            public void run() {
                AppController.getLibraryManager().getLibraryWindow().setCursor(GWCursors.getWait());
            }
        };
        // Each call uses its own Timer, and the finally block cancels it. If the work finishes
        // within 500 ms, the wait cursor is never shown.
        Timer timer = new Timer();

        try {
            // show the waiting cursor if the load is still running after half a second
            timer.schedule(cursorTask, 500);
            for (AbstractEqisObject obj : objects) {
                // The set's add result tells a genuinely new object apart from one already in the
                // scene. Only new objects get a metadata element and a geometry; duplicates fall
                // through to the metadata-import branch.
                boolean added = LibraryManager.getObjectSet(obj, this.objects).add(obj);
                ObjectID oid = obj.getObjectID();
                if (added) {
                    Element metaElement;
                    if (origin != null) {
                        // Cloned so the two scenes never share an element instance. A JDOM element
                        // can have only one parent, so the origin's element could not be added
                        // here without a copy.
                        metaElement = (Element) origin.objectElements.get(oid).clone();
                    } else {
                        metaElement = AbstractEqisObject.createMetadata(oid);
                    }
                    dataElement.addContent(metaElement);
                    objectElements.put(oid, metaElement);

                    // add the new geometry to the scene viewer
                    if (window != null) {
                        // Geometries exist only while the window is open. With the window closed,
                        // only the metadata is recorded, and openWindow builds the geometries
                        // later from objectElements.
                        AbstractEqisGeometry geometry = obj.createGeometry(this, metaElement);
                        objectShapes.put(oid, geometry);
                        // check if we need to establish a primary catalog
                        if (geometry instanceof EqisCatalogGeometry && primaryCat == null) {
                            setPrimaryCatalog((EqisCatalogGeometry) geometry);
                        }
                        // Listeners receive the origin scene as the old value, so they can tell an
                        // import from another scene (non-null) from a plain add (null).
                        spcSupport.firePropertyChange(OBJECT_ADDED, origin, geometry);
                    }
                } else if (origin != null) {
                    // this object already in scene, import new metadata from origin anyway
                    Element oele = (Element) origin.objectElements.get(oid).clone();
                    // Replaces the stored element and detaches the old one from the data element
                    // in the same step. The new clone is then appended, so the document holds
                    // exactly one element per object ID.
                    objectElements.put(oid, oele).detach();
                    dataElement.addContent(oele);
                    if (window != null) {
                        // The existing geometry is kept and only reconfigured from the imported
                        // element, so it is not removed and re-added to the viewer and no
                        // OBJECT_ADDED event fires.
                        objectShapes.get(oid).installNewProperties(oele);
                    }
                }
            }
            // refresh collection and object models
            if (window != null) {
                collectionsList.getCollectionsModel().rebuildOnObjectAdd();
                updateObjectsModelForSelection();
            }
            if (this == AppController.getLibraryCollectionList().getSelectedItem()) {
                AppController.getLibraryManager().updateModelForSelection();
            }
        } catch (Exception ex) {
            AppController.getLogger().log(Level.SEVERE, "Error adding objects to scene.", ex);
        } finally {
            // Runs even when adding fails, so the cursor task cannot fire after the method returns
            // and the cursor is always reset.
            timer.cancel();
            AppController.getLibraryManager().getLibraryWindow().setCursor(null);
        }

        // now write the document changes
        writeSceneFile();
    }

    /**
     * Adds a new object to the scene's objects array.
     * <p>
     * The models are refreshed every time this is called, which is not good for adding multiple objects.
     * </p>
     * 
     * @param nuObj the new object to be added
     * @param nuEle the metadata element representing the new object
     * @return the new object's geometry as created by the object
     */
    private AbstractEqisGeometry addObject(AbstractEqisObject nuObj, Element nuEle) {
        // Unlike addObjects, this always creates a geometry and writes the file on every call, so
        // it expects the window to be open for the geometry to be shown.
        LibraryManager.getObjectSet(nuObj, objects).add(nuObj);
        ObjectID oid = nuObj.getObjectID();
        dataElement.addContent(nuEle);
        objectElements.put(oid, nuEle);
        AbstractEqisGeometry geoShape = nuObj.createGeometry(this, nuEle);
        objectShapes.put(oid, geoShape);
        if (window != null) {
            collectionsList.getCollectionsModel().rebuildOnObjectAdd();
            updateObjectsModelForSelection();
        }
        writeSceneFile();
        return geoShape;
    }

    /**
     * Removes all non-existent objects from the scene's object list, thereby removing them from the scene.
     * <p>
     * This method also detects objects that were deleted from the active Library and then performs the necessary updates.
     * </p>
     */
    public void validateObjects() {
        LibraryManager library = AppController.getLibraryManager();
        boolean removed = false;
        // getObjects returns an array snapshot, so removing from the underlying sets while
        // iterating is allowed.
        for (AbstractEqisObject obj : getObjects()) {
            if (!library.containsObject(obj.getObjectID())) {
                // OR-ed so that any successful removal refreshes the models and the file.
                removed |= removeObject(obj);
            }
        }
        if (removed) {
            if (window != null) {
                collectionsList.getCollectionsModel().rebuildOnObjectRemove();
                updateObjectsModelForSelection();
            }
            if (this == AppController.getLibraryCollectionList().getSelectedItem()) {
                AppController.getLibraryManager().updateModelForSelection();
            }
            writeSceneFile();
        }
    }
    
    /**
     * Removes the specified object from the scene.
     * 
     * @param remove the object to be removed
     * @return <code>true</code> if the object was removed without error
     */
    private boolean removeObject(AbstractEqisObject remove) {
        try {
            LibraryManager.getObjectSet(remove, objects).remove(remove);
            // Removing the element from the map and detaching it from the document keeps
            // objectElements and the data element in step. An ID with no element throws here, and
            // the method then reports false.
            objectElements.remove(remove.getObjectID()).detach();
            // remove the object's geometry from the scene viewer
            if (window != null) {
                AbstractEqisGeometry si = objectShapes.remove(remove.getObjectID());
                if (si != null)
                    si.detach();
                if (si.isRefreshing())
                    si.cancelRefresh();
                // check if the dashboard needs a new catalog
                if (si instanceof EqisCatalogGeometry) {
                    // If the primary catalog is removed, passing null lets setPrimaryCatalog pick
                    // the next eligible catalog, or none.
                    if (si == primaryCat)
                        setPrimaryCatalog(null);
                }
                spcSupport.firePropertyChange(OBJECT_REMOVED, null, si);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Removes the specified objects from the scene. If the scene window is open, it and the scene list in the sidebar are
     * updated. If this scene is selected in the Library, the TableModel is refreshed based on the new object contents.
     * 
     * @param remove the objects to be removed
     * @return <code>true</code> if any of the objects existed
     */
    public boolean removeObjects(AbstractEqisObject[] remove) {
        boolean removed = false;

        // a task to switch the cursor to the waiting cursor if the removal takes a long time
        TimerTask cursorTask = new TimerTask() {
            public void run() {
                AppController.getLibraryManager().getLibraryWindow().setCursor(GWCursors.getWait());
            }
        };
        Timer timer = new Timer();

        try {
            // show the waiting cursor if the removal is still running after half a second
            timer.schedule(cursorTask, 500);
            
            // store the index of the selected object before removal
            int selected = window != null ? objectsList.getSelectedIndex()-1 : -1;

            for (AbstractEqisObject obj : remove) {
                // OR-ed so one successful removal is enough to trigger the model refresh and file
                // write. Every object is still attempted because removeObject is called before the
                // OR is evaluated.
                removed |= removeObject(obj);
            }

            // refresh collection and object models
            if (removed) {
                if (window != null) {
                    // load selected object in Inspector
                    AppController.getInspector().hold(true);

                    collectionsList.getCollectionsModel().rebuildOnObjectRemove();
                    objectsList.getSelectionModel().setValueIsAdjusting(true);
                    objectsList.getSelectionModel().clearSelection();
                    updateObjectsModelForSelection();

                    if (objectsList.getObjectsModel().getSize() > 0) {

                        // if nothing was selected before removal, select the first row after model is updated
                        if (selected < 0)
                            selected = 0;
                        objectsList.setSelectedIndex(selected);
                    }

                    // process all sidebar changes before releasing the Inspector hold
                    AppController.getInspector().hold(false);
                    // Adjusting is turned off after the hold is released; the final non-adjusting
                    // event then lets valueChanged push the settled selection to the Inspector
                    // once.
                    objectsList.getSelectionModel().setValueIsAdjusting(false);
                }

                // if the library collection is selected, update its model too
                if (this == AppController.getLibraryCollectionList().getSelectedItem()) {
                    LibraryTable table = AppController.getLibraryTable();
                    // Same index-minus-one rule as for the objects list, applied to the Library
                    // table. The previous row is reselected only when the model update leaves the
                    // table with rows but no selection.
                    int selectedRow = table.getSelectedRow()-1;
                    LibraryTableModel model = table.getTableModel();
                    ListSelectionModel selectionmodel = table.getSelectionModel();
                    AppController.getLibraryManager().updateModelForSelection();
                    if (model.getRowCount() > 0 && selectionmodel.isSelectionEmpty()) {
                        if (selectedRow < 0)
                            selectedRow = 0;
                        selectionmodel.setSelectionInterval(selectedRow, selectedRow);
                    }
                }

                writeSceneFile();
            }

        } catch (Exception ex) {
            AppController.getLogger().log(Level.SEVERE, "Error deleting objects from scene.", ex);
            // On an exception, the scene file is not written and false is returned, even if some
            // objects were already removed from memory.
            return false;
        } finally {
            timer.cancel();
            AppController.getLibraryManager().getLibraryWindow().setCursor(null);
        }

        return removed;
    }

    /**
     * Registers a listener that is notified when geometries are added to or removed from the scene.
     * 
     * @param listener the listener to be registered
     */
    public void addSceneContentsListener(PropertyChangeListener listener) {
        spcSupport.addPropertyChangeListener(listener);
    }

    /**
     * Removes the listener from the scene
     * 
     * @param listener the listener to be removed
     */
    public void removeSceneContentsListener(PropertyChangeListener listener) {
        spcSupport.removePropertyChangeListener(listener);
    }

    /**
     * Displays a confirmation dialog for removal of objects selected in the scene or the Library from the scene. The selected
     * objects are then removed if the dialog is confirmed.
     * 
     * @param fromLibrary pass <code>true</code> if the objects are selected in the Library
     * @return <code>false</code> if the dialog was cancelled or if there was an error removing the objects; <code>true</code>
     *         otherwise
     */
    public boolean confirmRemoveObjects(boolean fromLibrary) {
        AbstractEqisObject[] remove;
        JFrame dialogWindow;

        // retrieve selected objects from the right list / table
        if (fromLibrary) {
            remove = AppController.getLibraryTable().getSelectedObjects();
            dialogWindow = AppController.getLibraryManager().getLibraryWindow();
        } else {
            remove = objectsList.getSelectedObjects();
            dialogWindow = window;
        }

        // nothing selected
        if (remove.length == 0)
            return false;

        // confirmation dialog information
        String thisOrThese = remove.length > 1 ? "These " : "This ";
        String itemOrItems = remove.length > 1 ? "items " : "item ";

        // show confirmation dialog if the preference is active
        if (Prefs.showsRemoveObjectAlert()) {
            String message = "Are you sure you want to remove the selected " + itemOrItems + "from the scene?";
            final GWDialogConfirm dialog = new GWDialogConfirm(dialogWindow, AppController.getAppIconWarning(), message, thisOrThese
                    + itemOrItems + "will not be removed " + "from the Library.", true, "ask", true, "OK");
            int value = dialog.showDialog();
            if (value == 0) // exit on "Cancel" selection
                return false;
            // cancel confirmation dialog if option is checked
            if (value == 2)
                Prefs.cancelRemoveObjectAlert();
        }

        // remove the objects from the scene
        return removeObjects(remove);
    }

    
    /**
     * Prepares the scene for deletion
     */
    public void delete() {
        // The in-memory maps are set to null, so any later call that uses them on this scene
        // throws. getGeometryForID and containsGeometry are the exceptions because they guard
        // against null.
        sceneFile.delete();
        refreshAnimationTimer.cancel();
        objectElements = null;
        objectShapes = null;
        objects = null;
    }

    /**
     * Invoked when there is a selection change in the collections list. Updates the ObjectsList model to correspond to the
     * newly selected collection.
     */
    private void updateObjectsModelForSelection() {
        CollectionsListItem selectedCollection = collectionsList.getSelectedItem();
        objectsList.getObjectsModel().setModelData(LibraryManager.getObjectArray(selectedCollection, objects));
    }

    /**
     * Invoked when there is a selection change in the collections list. Updates the ComponentsList model to correspond to the
     * newly selected collection.
     */
    private void updateComponentsModelForSelection() {
        CollectionsListItem selectedCollection = collectionsList.getSelectedItem();
        // Only the viewer and label collections have components; any other selection leaves the
        // components model unchanged.
        if (selectedCollection.equals(LibraryManager.VIEWER_COLLECTION))
            componentsList.getComponentListModel().setModelData(viewerComponents, SceneComponentListModel.Type.COMPONENTS);
        else if (selectedCollection.equals(LibraryManager.LABEL_COLLECTION))
            componentsList.getComponentListModel().setModelData(getLabelComponents(), SceneComponentListModel.Type.LABELS);
    }

    /**
     * Returns <code>true</code> if the scene contains at least one object of the type represented by the given
     * DataCollection.
     * 
     * @param type the collection to check
     */
    public boolean containsCollectionType(EqisCollection type) {
        AbstractEqisObject[] obj = LibraryManager.getObjectArray(type, objects);
        return obj.length > 0;
    }

    /**
     * Returns <code>true</code> if the scene contains more than one object of the type represented by the given object.
     * 
     * @param type the object whose type is checked
     */
    public boolean containsMultipleObjectType(AbstractEqisObject type) {
        AbstractEqisObject[] obj = LibraryManager.getObjectArray(type, objects);
        return obj.length > 1;
    }

    /**
     * Flushes the currently-cached scene data to disk, updating the XML metadata document. Should be invoked on numerous
     * occasions to protect the AppController from crashes.
     */
    private void writeSceneFile() {
        // Failures are logged, not thrown, so callers keep running with the in-memory state even
        // if the file is stale. closeQuietly allows writer to still be null.
        BufferedWriter writer = null;
        try {
            writer = AppController.getXMLFileWriter(sceneFile);
            AppController.getXMLOutputter().output(sceneDocument, writer);
        } catch (Exception ex) {
            AppController.getLogger().log(Level.SEVERE, "Error writing scene file.", ex);
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    /**
     * Returns the icon used to display the scene.
     */
    public ImageIcon getIcon() {
        return collectionIcon;
    }

    /**
     * Returns the scene's name for display in the sidebar
     */
    public String getCollectionName() {
        return name;
    }

    /**
     * Returns the clipped scene name for menus, or the full name if no clipped name exists.
     */
    public String getMenuName() {
        // menuName is the name clipped to 30 characters, set together with name; the fallback
        // covers the case where it was never set.
        return menuName != null ? menuName : name;
    }

    /**
     * Returns a String representing this scene.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Sets the name of the scene and updates metadata, window title and sidebar list
     * 
     * @param name the new name
     */
    public void setCollectionName(String name) {
        this.name = name;
        this.menuName = GWUtils.clipString(name, 30);
        // The name change is written into the document but not flushed to disk here; it persists
        // with the next writeSceneFile.
        sceneDocument.getRootElement().getChild("name").setText(name);
        if (window != null) {
            window.setTitle(getTitle());
            // "SelfSelect" is the window menu action for this scene; its label tracks the clipped
            // name.
            window.getAction("SelfSelect").putValue(Action.NAME, menuName);
        }
        AppController.getSceneManager().updateScenes(this);
    }

    /**
     * Returns the scene ID
     */
    public int getID() {
        return id;
    }

    /**
     * If the scene's window is open and visible, its current state and navigation are recorded. In either case, the scene
     * file is written.
     */
    public void save() {
        // Window state and navigation are recorded only while the window is shown; a hidden or
        // closed window keeps the last recorded values in the document.
        if (window != null && window.isVisible()) {
            window.recordWindowInfo();
            viewer.getNavigation().writeNavAttributes();
        }
        writeSceneFile();
    }

    /**
     * Opens a new viewer window for the scene and sets it visible
     */
    public void openWindow() {

        // if ViewerWindow isn't open, create and open it
        if (window == null) {

            // Labels and viewer components must exist before the SceneWindow is built, because the
            // window lays them out during construction.
            initLabelComponents();
            this.getViewerComponents();

            window = new SceneWindow(this, windowElement);

            AppController.getWindowManager().addSceneWindow(window);
            installListeners();

            // prepare components for painting
            window.pack();
            // The GPS monitor is created before the geometries so the stored GPS origin below can
            // be resolved against it.
            gpsMonitor = new VectorObj.GPSMonitor(this);

            // create shapes for each object/collection; must be created after ViewWindow
            for (ObjectID oid : objectElements.keySet()) {
                AbstractEqisGeometry geoShape = AppController.getLibraryManager().getObjectForID(oid).createGeometry(this,
                        objectElements.get(oid));
                objectShapes.put(oid, geoShape);

                // add the new geometry to the scene viewer
                spcSupport.firePropertyChange(OBJECT_ADDED, null, geoShape);
            }

            // install the background elements after shapes have been added
            graticule.init(this);
            background.init(this);
            dashboard.init(this);
            focus.init(this);

            // label components should be initialized after the viewer has been added to the window
            for (SceneComponentLabel label : getLabelComponents()) {
                label.init(this);
            }

            // initialize the origin if it exists
            String origin = dataElement.getAttributeValue("gpsOrigin");
            // The literal "null" is what setGPSOrigin and setPrimaryCatalog store for no value. An
            // origin whose geometry is missing is reset to "null".
            if (origin != null && ! origin.equals("null")) {
                ObjectID oid = new ObjectID(origin);
                if (getGeometryForID(oid) != null) {
                    gpsMonitor.updateGeometries((VectorObj.VectorGeometry) getGeometryForID(oid));
                } else {
                    setGPSOrigin(null);
                }
            }
            String primaryCatalogId = dataElement.getAttributeValue("primaryCatalog");
            if (primaryCatalogId != null && ! primaryCatalogId.equals("null")) {
                ObjectID oid = new ObjectID(primaryCatalogId);
                AbstractEqisGeometry geoShape = getGeometryForID(oid);
                // A stored catalog ID that no longer maps to a catalog geometry falls back to
                // automatic selection; a null argument lets setPrimaryCatalog choose the first
                // eligible catalog.
                if (geoShape != null && geoShape instanceof EqisCatalogGeometry)
                    setPrimaryCatalog((EqisCatalogGeometry) geoShape);
                else
                    setPrimaryCatalog(null);
            } else {
                setPrimaryCatalog(null);
            }

            // get references to list components
            collectionsList = window.getSidebar().getCollectionsPanel().getList();
            objectsPanel = window.getSidebar().getObjectsPanel();
            objectsList = objectsPanel.getObjectsList();
            componentsList = objectsPanel.getComponentsList();

            // select the second collection on open
            collectionsList.setSelectedIndex(1);
            writeSceneFile();
        }

        // show the window
        window.setVisible(true);
    }

    /**
     * Saves the scene and then closes and destroys the window.
     */
    public void closeWindow() {
        if (window != null) {
            // save any scene changes and close the window
            AppController.getWindowManager().removeSceneWindow(window);
            window.recordWindowInfo();
            save();
            window.setVisible(false);

            // stop the renderer and nullify references to list components
            viewer.getCanvas().stopRenderer();
            componentsList = null;
            objectsList = null;
            collectionsList = null;
            objectsPanel = null;

            // release viewer components
            uninstallViewerComponents();
            // Label values go back to null placeholders while the IDs stay, matching the
            // closed-window state that initScene sets up.
            clearLabelComponents();

            gpsMonitor.destroy();
            gpsMonitor = null;
            uninstallListeners();

            // de-reference objects shown in the scene
            primaryCat = null;
            // Every geometry is detached from the viewer and destroyed; objectElements keeps the
            // metadata, so reopening rebuilds the same shapes.
            for (AbstractEqisGeometry shape : objectShapes.values()) {
                shape.detach();
                shape.destroy();
            }
            objectShapes.clear();

            // free memory
            window.destroy();
            window.dispose();
            viewer = null;
            // window is cleared last; every other method uses window != null as the test for an
            // open scene.
            window = null;
        }
    }

    /**
     * Adds listeners to the scene's window.
     */
    private void installListeners() {
        // react to window resizing
        window.addComponentListener(this);
        // close the scene when the window is closed
        window.addWindowListener(this);
        // The same scene object serves as component, window and focus listener; uninstallListeners
        // must remove all four registrations, including the recent-scene list.
        window.addWindowFocusListener(this);
        window.addWindowListener(AppController.getSceneManager().getRecentSceneList());
    }

    /**
     * Removes listeners from the scene's window.
     */
    private void uninstallListeners() {

        window.removeComponentListener(this);
        window.removeWindowListener(this);
        window.removeWindowFocusListener(this);
        window.removeWindowListener(AppController.getSceneManager().getRecentSceneList());
    }

    /**
     * Returns the scene's SceneViewer, creating the viewer if necessary
     */
    public SceneViewer getSceneViewer() {
        if (viewer == null)
            viewer = new SceneViewer(this);
        return viewer;
    }

    /**
     * Returns the scene's ViewerWindow or <code>null</code> if it has not been opened
     */
    public SceneWindow getWindow() {
        return window;
    }

    /**
     * Returns the ListBox displaying the collections associated with the scene. This is an active scene component and cannot
     * be used if the scene window is not active.
     */
    public CollectionsList getCollectionsList() throws NullPointerException {
        // These sidebar components exist only between openWindow and closeWindow, hence the
        // explicit failure when the window is closed.
        if (window != null)
            return collectionsList;
        throw new NullPointerException("Scene window must be active.");
    }

    /**
     * Returns the ObjectsPanel for the scene. This is an active scene component and cannot be used if the scene window is not
     * active.
     */
    public ObjectsPanel getObjectsPanel() throws NullPointerException {
        if (window != null)
            return objectsPanel;
        throw new NullPointerException("Scene window must be active.");
    }

    /**
     * Returns the ListBox displaying the objects associated with the selected collection. This is an active scene component
     * and cannot be used if the scene window is not active.
     */
    public ObjectsList getObjectsList() throws NullPointerException {
        if (window != null)
            return objectsList;
        throw new NullPointerException("Scene window must be active.");
    }

    /**
     * Returns the SceneComponentList managed by this scene. This is an active scene component and cannot be used if the scene
     * window is not active.
     */
    public SceneComponentList getComponentsList() throws NullPointerException {
        if (window != null)
            return componentsList;
        throw new NullPointerException("Scene window must be active.");
    }

    /**
     * Adds the given label to the XML document. If the scene window is open, it is added to the sidebar.
     * 
     * @param labelElement the JDOM element containing the label data
     */
    public void addLabel(Element labelElement) {

        // generate a label ID
        int labelId = 1;
        Collection<Integer> ids = labelComponents.keySet();
        while (ids.contains(labelId)) {
            labelId++;
        }

        // add the ID to the JDOM element
        labelElement.setAttribute("id", Integer.toString(labelId));

        // add imported label to the label list
        viewElement.getChild("labels").addContent(labelElement);

        // if the window is open, add the label to the sidebar list and memory
        if (window != null) {
            SceneComponentLabel label = new SceneComponentLabel(labelElement);
            labelComponents.put(labelId, label);
            label.init(this);
            collectionsList.getCollectionsModel().rebuildOnComponentAdd();
            updateComponentsModelForSelection();
        } else {
            // A closed window keeps only the ID, matching initScene; the component is created in
            // initLabelComponents when the window opens.
            labelComponents.put(labelId, null); // place-holder until window is opened
        }
    }

    /**
     * Adds a new label at the viewer's focal point, selects it and shows the Inspector.
     */
    public void addLabel() {

        // generate a new element
        Element labelElement = new Element("label");

        // generate a label ID
        int labelId = 1;
        Collection<Integer> ids = labelComponents.keySet();
        while (ids.contains(labelId)) {
            labelId++;
        }

        // add the ID to the JDOM element
        labelElement.setAttribute("id", Integer.toString(labelId));
        viewElement.getChild("labels").addContent(labelElement);

        SceneComponentLabel label = new SceneComponentLabel(labelElement);
        labelComponents.put(labelId, label);
        label.init(this);

        // place the label at the viewer's focal point
        SceneNavigation nav = viewer.getNavigation();
        label.setLatitude(nav.getFocalPointLatitude());
        label.setLongitude(nav.getFocalPointLongitude());

        collectionsList.getCollectionsModel().rebuildOnComponentAdd();
        updateComponentsModelForSelection();

        sidebarSelect(label);

        // make the inspector visible
        InspectorPalette inspector = AppController.getInspector();
        if (inspector.isVisible()) {
            inspector.toFront();
        } else {
            window.getAction("Toggle Inspector").actionPerformed(null);
        }
        // Applied again after the toggle, so the Inspector ends up visible and in front whichever
        // branch ran.
        AppController.getInspector().setVisible(true);
        AppController.getInspector().toFront();
    }

    /**
     * Returns the number of labels contained in this scene, regardless of whether the scene window has been opened.
     */
    public int getLabelCount() {
        return labelComponents.size();
    }

    /**
     * Removes the given label from the scene's GUI, memory map, and XML document metadata.
     * 
     * @param label the label to be removed
     */
    public void removeLabel(SceneComponentLabel label) {

        // The selected index is read before the models change, so the row above the removed label
        // can be reselected. The same minus-one and clamp-to-0 rule applies as in removeObjects.
        int id = label.getID();

        // store currently selected index
        int selected = componentsList.getSelectedIndex() - 1;

        labelComponents.remove(id);
        // Element IDs are unique as generated by addLabel, so the loop stops at the first match.
        // The cast follows JDOM's untyped child list.
        for (Element element : (List<Element>) viewElement.getChild("labels").getChildren("label")) {
            if (Integer.parseInt(element.getAttributeValue("id")) == id) {
                element.detach();
                break;
            }
        }
        // now tear down the component
        label.destroy();

        AppController.getInspector().hold(true);
        collectionsList.getCollectionsModel().rebuildOnComponentRemove();
        componentsList.getSelectionModel().setValueIsAdjusting(true);
        updateComponentsModelForSelection();
        if (componentsList.getComponentListModel().getSize() > 0) {
            if (selected < 0)
                selected = 0;
            componentsList.setSelectedIndex(selected);
        }
        // process all sidebar changes before releasing the Inspector hold
        AppController.getInspector().hold(false);
        componentsList.getSelectionModel().setValueIsAdjusting(false);
    }

    /**
     * Displays a confirmation dialog for removal of the selected label from the scene. The selected label is then removed if
     * the dialog is confirmed.
     * 
     * @return <code>false</code> if nothing was selected or the dialog was cancelled; <code>true</code> otherwise
     */
    public boolean confirmRemoveLabel() {

        SceneComponentLabel remove = null;
        try {
            // A selected component that is not a label makes the cast fail. The exception is
            // swallowed, so remove stays null and the method returns false.
            remove = (SceneComponentLabel) componentsList.getSelectedComponent();
        } catch (Exception ex) {
        }

        // nothing selected
        if (remove == null)
            return false;

        // show confirmation dialog if the preference is active
        if (Prefs.showsRemoveLabelAlert()) {
            String message = "Are you sure you want to remove the selected label from the scene?";
            final GWDialogConfirm dialog = new GWDialogConfirm(window, AppController.getAppIconWarning(), message, null, true,
                    "ask", true, "OK");
            int value = dialog.showDialog();
            if (value == 0) // exit on "Cancel" selection
                return false;
            // cancel confirmation dialog if option is checked
            if (value == 2)
                Prefs.cancelRemoveLabelAlert();
        }

        // remove the label from the scene
        removeLabel(remove);

        return true;
    }

    /**
     * Returns the labels contained in this scene as an ArrayList for display in the scene's ComponentListModel.
     */
    ArrayList<SceneComponentLabel> getLabelComponents() {

        return new ArrayList<SceneComponentLabel>(labelComponents.values());
    }

    /**
     * Initializes the map of label components. This method should be invoked in openWindow before the scene window is
     * created.
     */
    private void initLabelComponents() {
        for (Element element : (List<Element>) viewElement.getChild("labels").getChildren("label")) {
            int labelID = Integer.parseInt(element.getAttributeValue("id"));
            SceneComponentLabel label = new SceneComponentLabel(element);
            labelComponents.put(labelID, label);
        }
    }

    /**
     * Clears the map of label components. This method should be invoked in closeWindow.
     */
    private void clearLabelComponents() {
        // Setting values while iterating the key set changes no keys, so it does not disturb the
        // iteration.
        for (Integer labelID : labelComponents.keySet()) {
            labelComponents.put(labelID, null);
        }
    }

    /**
     * Returns the viewer components installed in this scene.
     * <p>
     * If the components have not yet been created, this installs them.
     * </p>
     */
    ArrayList<SceneComponent> getViewerComponents() {
        if (viewerComponents == null)
            installViewerComponents();
        return viewerComponents;
    }

    /**
     * Creates and installs the components listed in the document.
     * <p>
     * This method is an extension of {@link #getViewerComponents()}
     * </p>
     */
    private void installViewerComponents() {
        viewerComponents = new ArrayList<SceneComponent>();

        background = new SceneComponentBackground(viewElement.getChild("background"));
        graticule = new SceneComponentGraticule(viewElement.getChild("graticule"));
        dashboard = new SceneComponentDashboard(viewElement.getChild("dashboard"));
        focus = new SceneComponentFocus(viewElement.getChild("focus"));

        // List order sets the order in which components appear in the components list: background,
        // dashboard, focus, graticule.
        viewerComponents.add(background);
        viewerComponents.add(dashboard);
        viewerComponents.add(focus);
        viewerComponents.add(graticule);
    }

    /**
     * Destroys all viewer components, frees memory, and nullifies references to widgetry used by the viewer in layout,
     * rendering and event processing.
     */
    private void uninstallViewerComponents() {
        // Only valid while components are installed, because each field is dereferenced.
        // closeWindow calls this once per open.
        focus.destroy();
        dashboard.destroy();
        background.destroy();
        graticule.destroy();

        viewerComponents.clear();
        viewerComponents = null;
        focus = null;
        dashboard = null;
        graticule = null;
        background = null;
    }

    /**
     * Returns the persistent scene component for the globe background.
     */
    public SceneComponentBackground getBackgroundComponent() {
        return background;
    }

    /**
     * Returns the persistent scene component for the graticule.
     */
    public SceneComponentGraticule getGraticuleComponent() {
        return graticule;
    }

    /**
     * Returns the persistent scene component for the dashboard.
     */
    public SceneComponentDashboard getDashboardComponent() {
        return dashboard;
    }

    /**
     * Returns the persistent scene component for the focal point marker.
     */
    public SceneComponentFocus getFocusComponent() {
        return focus;
    }

    /**
     * Returns the GPSMonitor registered for this scene, or <code>null</code> if the scene window is not open.
     */
    public VectorObj.GPSMonitor getGPSMonitor() {
        return gpsMonitor;
    }

    /**
     * Records the given object as the origin for GPS point calculations in the scene metadata. Passing <code>null</code>
     * sets the origin metadata attribute to <code>"null"</code>.
     */
    public void setGPSOrigin(VectorObj obj) {
        // Stores the literal string "null" instead of removing the attribute; openWindow checks
        // for that string.
        dataElement.setAttribute("gpsOrigin", obj == null ? "null" : obj.getObjectID().toString());
    }

    /**
     * Sets the catalog whose info is displayed in the dashboard and the animation panel. Passing <code>null</code> selects
     * the first eligible catalog, if any.
     * 
     * @param catalog the catalog geometry whose info should be displayed
     */
    public void setPrimaryCatalog(EqisCatalogGeometry catalog) {

        // if none selected, get the first eligible catalog
        if (catalog == null) {
            catalog = getCatalogForDashboard();
        }

        dataElement.setAttribute("primaryCatalog", catalog == null ? "null" : catalog.getObjectID().toString());
        primaryCat = catalog;
        // Both dashboard and window are dereferenced here, so this requires an open window. A null
        // catalog clears the dashboard and the animation model.
        dashboard.setCatalogComponent(catalog);
        window.getContent().getAnimationPanel().setCatalogAnimationModel(catalog == null ? null : catalog.getAnimationModel());
    }

    /**
     * Returns a reference to the scene's primary catalog geometry.
     */
    public EqisCatalogGeometry getPrimaryCatalog() {
        return primaryCat;
    }

    // //////////////////////////////////////////////////////////////////////
    // //////////// Convenience methods for passing references //////////////
    // //////////////////////////////////////////////////////////////////////

    /**
     * Returns the XML navigation data used by the scene's SceneNavigation object
     */
    Element getNavigationData() {
        return viewElement.getChild("navigation");
    }

    /**
     * Resets the navigation's view to the scene default
     */
    public void centerView() {
        viewer.getNavigation().centerViewPlatform();
    }

    /**
     * Returns the scene name for display in the window title bar
     */
    public String getTitle() {
        return name;
    }

    /**
     * Returns a new popup menu item for a SceneWindow contextual menu whose name equals the scene's menu name
     * 
     * @param source the source list from which an action was invoked
     * @return a new JMenuItem for display in the Scenes menu
     */
    public JMenuItem getPopupMenuItem(DragSourceObjects source) {
        return new ScenePopupMenuItem(menuName, source);
    }

    /**
     * Returns a new popup menu item for a SceneWindow contextual menu whose name equals the scene's menu name
     * 
     * @param source the source list from which an action was invoked
     * @return a new JMenuItem for display in the Scenes menu
     */
    public JMenuItem getPopupMenuItem(DragSourceComponent source) {
        return new ScenePopupMenuItem(menuName, source);
    }

    /**
     * Returns the geometry for the object identified by oid or <code>null</code> if there is no geometry.
     * 
     * @param oid the object's ObjectID
     */
    public AbstractEqisGeometry getGeometryForID(ObjectID oid) {
        if (objectShapes == null) {
            return null;
        }
        // Returns null both after delete and for a null ID, so callers can treat every case as "no
        // geometry".
        return oid == null ? null : objectShapes.get(oid);
    }

    /**
     * Returns true if the scene contains the given geometry
     */
    public boolean containsGeometry(AbstractEqisGeometry geom) {
        try {
            // objectShapes is null after delete; that case answers false.
            return objectShapes.containsValue(geom);
        } catch (NullPointerException ex) {
            return false;
        }
    }

    /**
     * Returns the first catalog geometry in the scene that has a dashboard component, or <code>null</code> if there is
     * none.
     */
    public EqisCatalogGeometry getCatalogForDashboard() {
        // Iteration order of a Hashtable is unspecified, so "first" means any catalog geometry
        // with a dashboard component, not the earliest added.
        for (AbstractEqisGeometry geom : objectShapes.values()) {
            if (geom instanceof EqisCatalogGeometry) {
                EqisCatalogGeometry cat = (EqisCatalogGeometry) geom;
                if (cat.hasDashboardComponent())
                    return cat;
            }
        }
        return null;
    }

    /**
     * Selects the given object and the collection containing it.
     * 
     * @param obj the object to be selected; pass <code>null</code> to clear the selection
     */
    public void sidebarSelect(final AbstractEqisObject obj) {
        // Deferred to the event thread so the selection runs after the pending list-model updates.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // load selected object in Inspector
                AppController.getInspector().hold(true);

                // select the collection as well if an object is supplied
                if (obj != null) {
                    EqisCollection collection = LibraryManager.getCollectionByID(obj.getCollectionID());
                    // If the object's own collection is not listed in this scene's sidebar, its
                    // parent collection is selected instead.
                    if (collectionsList.getCollectionsModel().contains(collection))
                        collectionsList.setSelectedValue(collection, true);
                    else
                        collectionsList.setSelectedValue(LibraryManager.getParentCollectionByID(obj.getCollectionID()), true);
                }

                AppController.getInspector().hold(false);

                // The object is selected after the hold is released, so the Inspector loads it.
                objectsList.setSelectedObject(obj);
            }
        });
    }

    /**
     * Selects the sidebar element representing the given component.
     * 
     * @param component the component to be selected; pass <code>null</code> to clear the selection
     */
    public void sidebarSelect(SceneComponent component) {

        // hold changes on collection selection so components model is not updated
        AppController.getInspector().hold(true);
        if (component != null) {
            if (component instanceof SceneComponentLabel) {
                // Reselecting the already selected label collection would fire no event; switching
                // to the viewer collection first forces valueChanged to rebuild the label list.
                if (collectionsList.getSelectedValue().equals(LibraryManager.LABEL_COLLECTION)) {
                    // select the viewer collection and then fire an event back to the label collection
                    // the intermediate selection is necessary to force a collection selection event
                    collectionsList.setSelectedValue(LibraryManager.VIEWER_COLLECTION, true);
                }
                collectionsList.setSelectedValue(LibraryManager.LABEL_COLLECTION, true);
            } else {
                collectionsList.setSelectedValue(LibraryManager.VIEWER_COLLECTION, true);
            }
        }
        AppController.getInspector().hold(false);

        componentsList.setSelectedComponent(component);
    }

    /**
     * Caches the width of the scene's text
     */
    public void setTextWidth(int w) {
        textWidth = w;
    }

    /**
     * Returns the cached width of this scene's text
     */
    public int getTextWidth() {
        return textWidth;
    }

    /**
     * Compares the scene name with that of another scene, ignoring case, for sorting in the collection list
     */
    public int compareTo(Scene collection) {
        // Case-insensitive comparison, so "alpha" sorts before "Beta". Scenes whose names differ
        // only in case compare equal.
        return name.toLowerCase().compareTo(collection.toString().toLowerCase());
    }

    /**
     * Returns the objects contained by this collection
     */
    public AbstractEqisObject[] getObjects() {
        // The viewer collection stands for the whole scene, so this returns every object.
        return LibraryManager.getObjectArray(LibraryManager.VIEWER_COLLECTION, objects);
    }

    /**
     * Returns true; scenes are selectable
     */
    public boolean isSelectable() {
        return true;
    }

    /**
     * Returns false; scenes are not expandable in the collections list
     */
    public boolean isExpandable() {
        return false;
    }

    /**
     * Returns true; scenes are editable
     */
    public boolean isEditable() {
        return true;
    }

    /**
     * Returns true; the scene collection is a data collection containing objects and components
     */
    public boolean isDataCollection() {
        return true;
    }

    /**
     * Sets the scene's selected objects or component displayed or hidden
     * 
     * @param displayed sets the object displayed if <code>true</code>
     */
    public void displaySelectedObjects(boolean displayed) {
        // Which list is showing decides the target: selected objects in the objects panel,
        // otherwise the single selected component. Toggle actions are kept in sync for components
        // that have a menu entry.
        if (window.getSidebar().getObjectsPanel().objectsShowing()) {
            AbstractEqisObject[] selection = objectsList.getSelectedObjects();
            for (AbstractEqisObject obj : selection) {
                getGeometryForID(obj.getObjectID()).setDisplayed(displayed);
            }
            // update the object list's contextual menu to reflect the displayed state
            objectsList.updateContextualMenu();
        } else {
            SceneComponent component = componentsList.getSelectedComponent();
            component.setDisplayed(displayed);
            // update menu item for components that have a corresponding scene action
            if (component instanceof SceneComponentGraticule)
                ((GWToggleAction) getWindow().getAction("Graticule")).setSelected(displayed);
            else if (component instanceof SceneComponentDashboard)
                ((GWToggleAction) getWindow().getAction("Dashboard")).setSelected(displayed);
            else if (component instanceof SceneComponentFocus)
                ((GWToggleAction) getWindow().getAction("Focal Point")).setSelected(displayed);
            // update the component list's contextual menu to reflect the displayed state
            componentsList.updateContextualMenu();
        }
    }

    /////// ListSelection method; controls display in the primary data panel /////

    private CollectionsListItem previousSelection = null;

    /**
     * Updates the view in the ObjectsPanel based on the selected item in the CollectionsList. If an object collection is
     * selected, its objects are shown in the ObjectsList; if a component collection is selected, the ComponentsList is
     * shown.
     * <p>
     * For the ObjectsList and ComponentsList boxes, this syncs up the selection state of the Inspector with the corresponding
     * shapes in the scene viewer.
     * </p>
     */
    public void valueChanged(ListSelectionEvent e) {

        Object source = e.getSource();

        if (source == collectionsList && !collectionsList.isSelectionEmpty()) {

            // update component list if a component collection is selected
            CollectionsListItem newSelection = collectionsList.getSelectedItem();
            // if the new selection is already shown, do nothing
            if (newSelection == previousSelection)
                return;

            if (newSelection.equals(LibraryManager.VIEWER_COLLECTION) || newSelection.equals(LibraryManager.LABEL_COLLECTION)) {

                // show the components list
                updateComponentsModelForSelection();
                objectsPanel.showObjects(false);
                objectsList.clearSelection(); // make sure no leftover scene objects are in the Inspector
                // previousSelection is cleared for component collections so that returning to the
                // same object collection still rebuilds the objects list.
                previousSelection = null;

            } else if (newSelection != previousSelection) {

                // update objects list if the newSelection != previousSelection
                updateObjectsModelForSelection();
                objectsPanel.showObjects(true);
                componentsList.clearSelection(); // make sure no leftover components are in the Inspector
                previousSelection = newSelection;
            }
            return;
        }
        
        if (source == objectsList) {
            // Adjusting events are skipped so the Inspector updates once per settled selection;
            // removeObjects and removeLabel rely on this.
            if (!e.getValueIsAdjusting()) {
                // update the Inspector if an isolated selection event is detected
                AbstractEqisObject[] inspect = objectsList.getSelectedObjects();
                AppController.getInspector().updateWithObjects(inspect, this);
            }
            return;
        }

        if (source == componentsList) {
            // update the Inspector
            SceneComponent inspect = componentsList.getSelectedComponent();
            AppController.getInspector().updateWithSceneComponent(inspect, this);
            return;
        }
    }

    /**
     * Menu item that imports the current selection of a drag source into this scene. Exactly one
     * of the two source fields is set, chosen by the constructor used, and actionPerformed
     * branches on whichever is non-null.
     */
    private class ScenePopupMenuItem extends GWPopupMenuItem implements ActionListener {

        private DragSourceObjects     sourceForObject;
        private DragSourceComponent   sourceForComponent;

        private ScenePopupMenuItem(String name, DragSourceObjects pl) {
            super(name);
            sourceForObject = pl;
            this.addActionListener(this);
        }

        private ScenePopupMenuItem(String name, DragSourceComponent cl) {
            super(name);
            sourceForComponent = cl;
            this.addActionListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            if (sourceForObject != null) {
                // When the objects come from another scene's ObjectsList, that scene is passed as
                // the origin so its per-object metadata is copied along with the objects; other
                // sources pass null and get default metadata.
                if (sourceForObject instanceof ObjectsList) {
                    Scene s = ((ObjectsList) sourceForObject).getParentWindow().getScene();
                    addObjects(sourceForObject.getSelectedObjects(), s);
                } else {
                    addObjects(sourceForObject.getSelectedObjects(), null);
                }
            } else if (sourceForComponent != null) {
                // Only labels can be imported from a component list; selected viewer components
                // such as the graticule or dashboard are ignored because each scene owns exactly
                // one of each.
                if (sourceForComponent instanceof SceneComponentList) {
                    SceneComponent c = ((SceneComponentList) sourceForComponent).getSelectedComponent();
                    if (c instanceof SceneComponentLabel) {
                        SceneComponentLabel l = (SceneComponentLabel) c;
                        // addLabel assigns a fresh ID to the element it is given before attaching
                        // it, so the imported label never keeps the ID it had in the source scene.
                        addLabel(l.getSource());
                    }
                }
            }
        }
    }

    // //////////////////////////////////////////////////////////////////////
    // ///////////// Convenience methods for WindowActions //////////////////
    // //////////////////////////////////////////////////////////////////////

    /**
     * Does nothing; the scene is closed in {@link #windowClosing(WindowEvent)}.
     */
    @Override
    public void windowClosed(WindowEvent e) {

    }

    /**
     * Calls the closeWindow method, which destroys the viewer and its components and nullifies associated references. This
     * should happen automatically when a user attempts to close the viewer with the window buttons.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        closeWindow();
    }

    /**
     * Saves the scene when the window is minimized. This updates the ViewWindow bounds in case any components have been
     * resized or relocated.
     */
    @Override
    public void windowIconified(WindowEvent e) {
        window.recordWindowInfo();
        save();
    }

    /**
     * Callback for WindowFocusListener event
     */
    @Override
    public void windowGainedFocus(WindowEvent e) {

    }

    /**
     * Does nothing.
     */
    public void componentHidden(ComponentEvent e) {

    }

    /**
     * Does nothing.
     */
    public void componentMoved(ComponentEvent e) {

    }

    /**
     * Adds the canvas to the window's content again, which reinitializes it. This code only gets enabled for the Windows
     * operating system.
     */
    public void componentResized(ComponentEvent e) {

        // Re-adding the canvas on resize happens only on Windows; other platforms leave it in
        // place.
        if (SystemUtils.IS_OS_WINDOWS) {
            getWindow().getContent().add(getSceneViewer().getCanvas(), BorderLayout.CENTER);
        }
    }

    /**
     * Does nothing.
     */
    public void componentShown(ComponentEvent e) {

    }

    // ////////////////////////////////////////////////////////////
    // ///// Tracks refreshing animation over objects list ///////
    // ////////////////////////////////////////////////////////////

    // a timer that animates visible elements list while the layers are refreshing
    private int          frameNumber    = 0;
    /**
     * The animation cycles frames 0 through 5 and advances every 60 ms. getFrameNumber exposes the
     * current frame for cell painting.
     */
    private static final int   frameCount     = 6;
    private static final long  FRAME_RATE     = 60;
    /**
     * Written from callers of trackUpdates and read on the timer thread. Iteration must hold the
     * list's lock, as RefreshAnimateTask does.
     */
    private List<AbstractEqisObject> updateObjects  = java.util.Collections.synchronizedList(new ArrayList<AbstractEqisObject>()); // must
                                                                                                           // synchronize
                                                                                                           // access
    private Timer        refreshAnimationTimer = new Timer();
    private RefreshAnimateTask refreshAnimator;

    /**
     * Adds or removes the given object from a list that animates a rotating disk over the object's cell in the ObjectsList.
     * The timer repaints the cell associated with the object.
     * 
     * @param add pass <code>true</code> to add the object to the animation list
     * @param obj the object to be tracked
     */
    public void trackUpdates(boolean add, AbstractEqisObject obj) {
        if (add) {
            updateObjects.add(obj);
            // A single repeating task serves all tracked objects; it is created when the first
            // object is added and cancelled when the list becomes empty.
            if (refreshAnimator == null) {
                refreshAnimator = new RefreshAnimateTask();
                refreshAnimationTimer.schedule(refreshAnimator, 0, FRAME_RATE);
            }
        } else {
            updateObjects.remove(obj);
            if (updateObjects.size() == 0) {
                refreshAnimator.cancel();
                refreshAnimator = null;
            }
            // repaint the cell
            int index = objectsList.getObjectsModel().indexOf(obj);
            if (index == -1)
                return;
            Rectangle rect = objectsList.getCellBounds(index, index);
            objectsList.repaint(rect);
        }
    }

    public int getFrameNumber() {
        return frameNumber;
    }

    private class RefreshAnimateTask extends TimerTask {
        public void run() {
            // Frames are skipped while the window is closed, because the sidebar lists are null
            // then. The list is read once: closing the window may clear the field meanwhile.
            ObjectsList list = objectsList;
            if (list == null)
                return;
            frameNumber++;
            if (frameNumber == frameCount)
                frameNumber = 0;
            synchronized (updateObjects) {
                for (AbstractEqisObject obj : updateObjects) {
                    int index = list.getObjectsModel().indexOf(obj);
                    if (index == -1)
                        continue;
                    Rectangle rect = list.getCellBounds(index, index);
                    list.repaint(rect);
                }
            }
        }
    }

    /**
     * Refreshes geometries for the objects currently selected in the ObjectsList.
     */
    public void refreshSelectedObjects() {

        // retrieve selected objects from the ObjectsList
        AbstractEqisObject[] refresh = objectsList.getSelectedObjects();

        for (AbstractEqisObject obj : refresh) {
            // Assumes every selected object has a geometry, which holds while the window is open.
            getGeometryForID(obj.getObjectID()).refresh();
        }
    }
}
