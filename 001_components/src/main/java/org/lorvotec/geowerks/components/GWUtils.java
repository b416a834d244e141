/*
 * Static helpers shared across the UI for clipping and encoding strings, drawing aligned text,
 * loading images, adjusting Swing focus and key bindings, generating IDs and opening a browser,
 * plus JDOM helpers that persist values as "property" elements. Every property element carries a
 * name attribute. Its value sits in a value attribute, in coordinate attributes or in its text.
 * The create methods build a new element, the write methods update an existing one, the read
 * methods parse it back, and readProperties indexes an element's property children by name. Shared
 * static state is the focus manager captured at class load, one Random for IDs and one UTC
 * timestamp formatter used only inside synchronized methods.
 */
package org.lorvotec.geowerks.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Quat4d;
import javax.vecmath.Quat4f;
import javax.vecmath.Tuple3d;
import javax.vecmath.Tuple4d;
import javax.vecmath.Vector3d;

import org.apache.commons.lang.StringUtils;
import org.jdom.Element;

/**
 * Common utility methods.
 */
public class GWUtils {

	/**
	 * Element name that createPropertyElement uses and that readProperties looks for among an
	 * element's direct children.
	 */
	public static final String XML_ELEM_PROPERTY = "property";
	private static final String XML_ATTR_NAME = "name";
	private static final String XML_ATTR_VALUE = "value";
	private static final String XML_ATTR_X = "x";
	private static final String XML_ATTR_Y = "y";
	private static final String XML_ATTR_Z = "z";
	private static final String XML_ATTR_W = "w";
	/**
	 * Rectangle width shares the attribute name "w" with the fourth tuple component, so one
	 * element cannot hold both a rectangle and a 4-tuple.
	 */
	private static final String XML_ATTR_WIDTH = "w";
	private static final String XML_ATTR_HEIGHT = "h";
	/**
	 * Written by colorToString for a null color, and turned back into null by stringToColor.
	 */
	private static final String XML_VALUE_NULL = "null";
	
	public static final String U_DEGREE = "\u00b0";
	public static final String U_ELLIPSES = "\u2026";
	public static final String U_LESS_THAN = "<";
	public static final String U_GREATER_THAN = ">";
	public static final String U_LESS_THAN_EQ = "\u2264";
	public static final String U_GREATER_THAN_EQ = "\u2265";

	/**
	 * Tokens that encodeEqualitySymbols writes in place of the comparison symbols and that
	 * decodeEqualitySymbols turns back into them.
	 */
	public static final String REPL_LESS_THAN = "$lt$";
	public static final String REPL_GREATER_THAN = "$gt$";
	public static final String REPL_LESS_THAN_EQ = "$lte$";
	public static final String REPL_GREATER_THAN_EQ = "$gte$";

	/**
	 * Returns a string representation of str clipped
	 * to fit in boundsInPixels, with an ellipsis appended.
	 * 
	 * @param metrics FontMetrics being used to draw the clipped string
	 * @param str String to clip to size
	 * @param boundsInPixels width in pixels of the clipping boundary
	 * @return a string representation of str clipped
	 *         to fit in boundsInPixels, with an ellipsis appended.
	 */
	public static String clipString(FontMetrics metrics, String str, int boundsInPixels) {
		// The ellipsis width is counted first, so the kept characters plus the ellipsis fit the
		// bound. The ellipsis is appended even when the whole string fits.
		int len = str.length();

		int strWidth = metrics.stringWidth(U_ELLIPSES);
		int i;
		// The loop breaks before i is incremented, so the first overflowing character is left out.
		// With an ellipsis of 6px, characters of 5px and a bound of 20, the widths run 11, 16, 21,
		// and i stops at 2.
		for (i = 0; i < len; i++) {
			strWidth += metrics.charWidth(str.charAt(i));
			if (strWidth > boundsInPixels) {
				break;
			}
		}
		// Strips spaces at both ends, so the ellipsis never follows a trailing space.
		return StringUtils.strip(str.substring(0, i), " ") + U_ELLIPSES;
	}

	/**
	 * Clips the middle part of <b>str</b> if its length is greater
	 * than <b>maxLength</b> and replaces it with an ellipsis.
	 * 
	 * @param str String to clip
	 * @param maxLength Maximum string length
	 * @return <b>str</b> clipped if needed
	 */
	public static String clipString(String str, int maxLength) {

		String clippedStr = str;
		int len = str.length();

		// Keeps the first 60% and the last 40% of maxLength. For maxLength 10 and a 15-character
		// string, characters 0 to 5 and 11 to 14 are kept around the ellipsis. Trimming can
		// shorten either part.
		if (len > maxLength) {
			// get start string
			double start = .6;
			int startLen = (int)(maxLength * start);
			String startStr = str.substring(0, startLen).trim();

			// get end string
			int endLen = maxLength - startLen;
			String endStr = str.substring(len - endLen).trim();

			// put it all together
			clippedStr = startStr + U_ELLIPSES + endStr;
		}

		return clippedStr;
	}

	/**
	 * Replaces every character in the list, space and dot included, with an underscore. For
	 * example, "a b.txt" becomes "a_b_txt". Calling clean.replace on a null string throws.
	 */
	public static String cleanFileString(String str) {
		String clean = str;
		
		String illegals = " |/\\()?%*:;\"'<>.,";
		char replacement = '_';
		
		for (int i=0; i<illegals.length(); i++) {
			clean = clean.replace(illegals.charAt(i), replacement);
		}
		
		return clean;
	}
	
	/**
	 * Replaces each symbol with its $-delimited token, so "a < b" becomes "a $lt$ b". The four
	 * symbols are distinct characters, so the order of the replacements does not change the
	 * result.
	 */
	public static String encodeEqualitySymbols(String str) {
		str = StringUtils.replace(str, U_LESS_THAN, REPL_LESS_THAN);
		str = StringUtils.replace(str, U_LESS_THAN_EQ, REPL_LESS_THAN_EQ);
		str = StringUtils.replace(str, U_GREATER_THAN, REPL_GREATER_THAN);
		str = StringUtils.replace(str, U_GREATER_THAN_EQ, REPL_GREATER_THAN_EQ);
		return str;
	}
	
	/**
	 * Reverses encodeEqualitySymbols. Text that already held a token such as "$gt$" is decoded
	 * too, because no marker separates it from an encoded symbol.
	 */
	public static String decodeEqualitySymbols(String str) {
		// only do replacements if it has a '$'
		if (StringUtils.contains(str, '$')) {
			str = StringUtils.replace(str, REPL_LESS_THAN, U_LESS_THAN);
			str = StringUtils.replace(str, REPL_LESS_THAN_EQ, U_LESS_THAN_EQ);
			str = StringUtils.replace(str, REPL_GREATER_THAN, U_GREATER_THAN);
			str = StringUtils.replace(str, REPL_GREATER_THAN_EQ, U_GREATER_THAN_EQ);
		}
		return str;
	}
	
	/**
	 * TextLayout.draw places y on the text baseline. TextLayout rejects an empty string.
	 */
	public static void drawTextLeftAlign(Graphics2D g2d, String text, int x, int y) {
		TextLayout textLayout = new TextLayout(text, g2d.getFont(), g2d.getFontRenderContext());
		textLayout.draw(g2d, x, y);
	}
	
	/**
	 * The visible advance leaves out trailing whitespace, so the last visible glyph ends at x.
	 */
	public static void drawTextRightAlign(Graphics2D g2d, String text, int x, int y) {
		TextLayout textLayout = new TextLayout(text, g2d.getFont(), g2d.getFontRenderContext());
		float advance = textLayout.getVisibleAdvance();
		textLayout.draw(g2d, x - advance, y);
	}

	public static void drawTextCentered(Graphics2D g2d, String text, int x, int y) {
		TextLayout textLayout = new TextLayout(text, g2d.getFont(), g2d.getFontRenderContext());
		// Half the visible advance puts the middle of the drawn text at x.
		float advance = textLayout.getVisibleAdvance() / 2.0f;
		textLayout.draw(g2d, x - advance, y);
	}

	/**
	 * Relies on ImageIcon having finished loading, so that width and height are known. The image
	 * is copied into an ARGB buffer, which keeps its transparency.
	 */
	public static BufferedImage loadImage(URL url) {
		Image icon = new ImageIcon(url).getImage();
		int width = icon.getWidth(null);
		int height = icon.getHeight(null);
		BufferedImage buffImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = (Graphics2D)buffImg.getGraphics();
		g2d.drawImage(icon, null, null);
		g2d.dispose();
		return buffImg;
	}
	
	/**
	 * Makes the component read-only and hides the selection highlight. It also stops text from
	 * being dragged out.
	 */
	public static void disableText(JTextComponent textComp) {
		textComp.setEditable(false);
		textComp.setHighlighter(null);
		textComp.setDragEnabled(false);
	}

	/**
	 * Once plain Tab and Shift+Tab are the focus traversal keys, the focus manager consumes them.
	 * Tab then moves focus out of the table instead of reaching the table's own key bindings.
	 */
	public static void disableTableFocusTraversal(JTable table) {
		Set<KeyStroke> traversalKeys = null;
        traversalKeys = new HashSet();
        traversalKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
        table.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, traversalKeys);

        traversalKeys = new HashSet();
        traversalKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK));
        table.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, traversalKeys);
	}

	/**
	 * A no-op action. It can be bound to a keystroke so that pressing the key does nothing.
	 */
	public static ActionListener getEmptyAction() {
		return new AbstractAction() {
			public void actionPerformed(ActionEvent e) {}
		};
	}
	
	/**
	 * A keystroke can be bound in any of the three input-map conditions, so each is cleared.
	 */
	public static void removeKeyBinding(JComponent comp, KeyStroke key) {
		removeKeyBinding(comp.getInputMap(JComponent.WHEN_FOCUSED), key);
		removeKeyBinding(comp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT), key);
		removeKeyBinding(comp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW), key);
	}
	
	/**
	 * InputMap.get also looks in parent maps, so the early return happens only if the key is bound
	 * nowhere in the chain. Otherwise the key is removed from this map and from every parent,
	 * which also affects other components that share those parents.
	 */
	private static void removeKeyBinding(InputMap map, KeyStroke key) {
		if (map.get(key) == null) return;
		
		while (map != null) {
			map.remove(key);
			map = map.getParent();
		}
	}
	
    /**
     * The menu shortcut modifier, in the old-style mask form.
     */
    private static int platformActionMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    /**
     * Shifting by 6 turns an old-style mask into its extended form: CTRL_MASK 2 becomes
     * CTRL_DOWN_MASK 128, and META_MASK 4 becomes META_DOWN_MASK 256.
     */
    private static int platformActionMaskEx = platformActionMask << 6;
    /**
     * The key code of the modifier key itself, for code that tracks presses of that key.
     */
    private static int platformActionKey = GWSystem.IS_OSX ? KeyEvent.VK_META : KeyEvent.VK_CONTROL;
    
	/**
     * Returns the platform specific menu shortcut modifier mask.
     */
    public static int getActionMask() {
        return platformActionMask;
    }
    
    public static int getActionMaskEx() {
    	return platformActionMaskEx;
    }
    
    public static int getActionKey() {
    	return platformActionKey;
    }

    /**
     * Captured once at class load. If the current focus manager is replaced later, these accessors
     * keep using the old one.
     */
    private static KeyboardFocusManager focusManager;
    
    static {
    	focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    }
    
    public static KeyboardFocusManager focusManager() {
    	return focusManager;
    }
    	
    public static Window getActiveWindow() {
        return focusManager.getActiveWindow();
    }

    public static Window getFocusedWindow() {
        return focusManager.getFocusedWindow();
    }

    public static Component getFocusOwner() {
    	return focusManager.getFocusOwner();
    }

    public static Component getPermanentFocusOwner() {
    	return focusManager.getPermanentFocusOwner();
    }

    /**
     * One generator shared by every generateID call.
     */
    private static Random random = new Random();
    
    /**
     * Generates a random non-zero ID below the given bound.
     * 
     * @param maxBound the exclusive upper bound for the generated number
     * @return a random non-zero ID
     */
    public static int generateID(int maxBound) {
    	// Zero is redrawn, so results fall in 1 to maxBound-1. For example, a bound of 100 gives 1
    	// to 99. A bound of 1 can only produce 0 and never returns, and a bound of 0 or less makes
    	// nextInt throw.
    	int id = 0;
    	while (id == 0) {	// make sure id is not zero
    		id = random.nextInt(maxBound);
    	}
    	return id;
    }
    

	/**
	 * Opens a URL in the platform's browser.
	 *
	 * @param  url  the URL to open.
	 */
	public static void openURL( String url )
	{
		// Chooses the launch mechanism from the platform flags. Any exception along the way is
		// caught below.
		try 
		{
			if ( GWSystem.IS_OSX )
			{
				// The Apple class is loaded by reflection, so this code compiles and loads on
				// platforms without it.
				Class fileMgr = Class.forName("com.apple.eio.FileManager");
				Method openURL = fileMgr.getDeclaredMethod("openURL", new Class[] {String.class});
				openURL.invoke(null, new Object[] {url});
			}
			else if ( GWSystem.IS_WINDOWS )
			{
				Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
			}
			else // assume Unix or Linux
			{
				String[] browsers = {
						"firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape" };
				String browser = null;
				// Runs "which" for each browser in the listed order, and stops at the first that
				// exits with status 0.
				for ( int count = 0; count < browsers.length && browser == null; count++ ) {
					if ( Runtime.getRuntime().exec(new String[] {"which", browsers[count]}).waitFor() == 0 ) {
						browser = browsers[count];
					}
				}
				if ( browser == null ) {
					throw new Exception("Unix platform error");
				} else {
					// The array form passes the URL to the browser as a single argument.
					Runtime.getRuntime().exec(new String[] {browser, url});
				}
			}
		}
		catch ( Exception e )
		{
			// Every failure ends here, including the case where no browser is found. The caller is
			// not told.
			System.out.println("Couldn't launch browser");
		}
	}

	private static Element createPropertyElement() {
		return new Element(XML_ELEM_PROPERTY);
	}
	
	/**
	 * Carries only a name. Callers can add child property elements to it.
	 */
	public static Element createPropertyGroup(String name) {
		Element propertyEl = createPropertyElement();
		propertyEl.setAttribute(XML_ATTR_NAME, name);
		return propertyEl;
	}
	
	/**
	 * Boolean.valueOf gives true only for "true", ignoring case. Any other text, or a missing
	 * attribute, gives false.
	 */
	public static boolean readBooleanProperty(Element propertyEl) {
		return Boolean.valueOf(propertyEl.getAttributeValue(XML_ATTR_VALUE)).booleanValue();
	}
	
	public static void writeBooleanProperty(Element propertyEl, boolean value) {
		propertyEl.setAttribute(XML_ATTR_VALUE, Boolean.toString(value));
	}
	
	public static Element createBooleanProperty(String name, boolean value) {
		Element propertyEl = createPropertyElement();
		propertyEl.setAttribute(XML_ATTR_NAME, name);
		propertyEl.setAttribute(XML_ATTR_VALUE, Boolean.toString(value));
		return propertyEl;
	}
	
	/**
	 * A missing or non-numeric value attribute makes the parse throw.
	 */
	public static float readFloatProperty(Element propertyEl) {
		return Float.valueOf(propertyEl.getAttributeValue(XML_ATTR_VALUE)).floatValue();
	}
		
	public static double readDoubleProperty(Element propertyEl) {
		return Double.valueOf(propertyEl.getAttributeValue(XML_ATTR_VALUE)).doubleValue();
	}
	
	public static void writeDoubleProperty(Element propertyEl, double value) {
		propertyEl.setAttribute(XML_ATTR_VALUE, Double.toString(value));
	}
	
	public static Element createDoubleProperty(String name, double value) {
		Element propertyEl = createPropertyElement();
		propertyEl.setAttribute(XML_ATTR_NAME, name);
		propertyEl.setAttribute(XML_ATTR_VALUE, Double.toString(value));
		return propertyEl;
	}
	
	/**
	 * If the value does not parse as an integer, it is parsed as a double and rounded, so "3.6"
	 * gives 4 and "2.5" gives 3. Beyond the int range, the narrowing cast wraps: "3000000000"
	 * gives -1294967296.
	 */
	public static int readIntegerProperty(Element propertyEl) {
		String val = propertyEl.getAttributeValue(XML_ATTR_VALUE);
		int v;
		try {
			v = Integer.valueOf(val).intValue();
		} catch (NumberFormatException e) {
			v = (int) Math.round(Double.valueOf(val).doubleValue());
		}
		return v;
	}
	
	public static void writeIntegerProperty(Element propertyEl, int value) {
		propertyEl.setAttribute(XML_ATTR_VALUE, Integer.toString(value));
	}
	
	public static Element createIntegerProperty(String name, int value) {
		Element propertyEl = createPropertyElement();
		propertyEl.setAttribute(XML_ATTR_NAME, name);
		propertyEl.setAttribute(XML_ATTR_VALUE, Integer.toString(value));
		return propertyEl;
	}
	
	/**
	 * Uses the same fallback as readIntegerProperty. Math.round clamps out-of-range doubles to the
	 * long limits.
	 */
	public static long readLongProperty(Element propertyEl) {
		String val = propertyEl.getAttributeValue(XML_ATTR_VALUE);
		long v;
		try {
			v = Long.valueOf(val).longValue();
		} catch (NumberFormatException e) {
			v = Math.round(Double.valueOf(val).doubleValue());
		}
		return v;
	}
	
	public static void writeLongProperty(Element propertyEl, long value) {
		propertyEl.setAttribute(XML_ATTR_VALUE, Long.toString(value));
	}
	
	public static Element createLongProperty(String name, long value) {
		Element propertyEl = createPropertyElement();
		propertyEl.setAttribute(XML_ATTR_NAME, name);
		propertyEl.setAttribute(XML_ATTR_VALUE, Long.toString(value));
		return propertyEl;
	}

	public static String readStringProperty(Element propertyEl) {
		return propertyEl.getAttributeValue(XML_ATTR_VALUE);
	}
	
	/**
	 * Leading and trailing whitespace is stripped before the value is stored.
	 */
	public static void writeStringProperty(Element propertyEl, String str) {
		propertyEl.setAttribute(XML_ATTR_VALUE, StringUtils.strip(str));
	}
	
	public static Element createStringProperty(String name, String str) {
		Element propertyEl = createPropertyElement();
		propertyEl.setAttribute(XML_ATTR_NAME, name);
		propertyEl.setAttribute(XML_ATTR_VALUE, StringUtils.strip(str));
		return propertyEl;
	}

	/**
	 * Text properties keep their value as element content, not as an attribute. Reading trims it,
	 * so outer whitespace does not survive a round trip.
	 */
	public static String readTextProperty(Element propertyEl) {
		return propertyEl.getTextTrim();
	}
	
	public static void writeTextProperty(Element propertyEl, String str) {
		propertyEl.setText(str);
	}
	
	public static Element createTextProperty(String name, String text) {
		Element propertyEl = createPropertyElement();
		propertyEl.setAttribute(XML_ATTR_NAME, name);
		propertyEl.setText(text);
		return propertyEl;
	}

	/**
	 * Each attribute must be a plain integer. A missing attribute or a decimal makes
	 * Integer.valueOf throw.
	 */
	public static Rectangle readRectangleProperty(Element propertyEl) {
		int x = Integer.valueOf(propertyEl.getAttributeValue(XML_ATTR_X)).intValue();
		int y = Integer.valueOf(propertyEl.getAttributeValue(XML_ATTR_Y)).intValue();
		int width = Integer.valueOf(propertyEl.getAttributeValue(XML_ATTR_WIDTH)).intValue();
		int height = Integer.valueOf(propertyEl.getAttributeValue(XML_ATTR_HEIGHT)).intValue();
		return new Rectangle(x, y, width, height);
	}

	public static void writeRectangleProperty(Element propertyEl, Rectangle rect) {
		propertyEl.setAttribute(XML_ATTR_X, Integer.toString(rect.x));
		propertyEl.setAttribute(XML_ATTR_Y, Integer.toString(rect.y));
		propertyEl.setAttribute(XML_ATTR_WIDTH, Integer.toString(rect.width));
		propertyEl.setAttribute(XML_ATTR_HEIGHT, Integer.toString(rect.height));
	}

	public static Element createRectangleProperty(String name, Rectangle rect) {
		Element propertyEl = createPropertyElement();
		propertyEl.setAttribute(XML_ATTR_NAME, name);
		propertyEl.setAttribute(XML_ATTR_X, Integer.toString(rect.x));
		propertyEl.setAttribute(XML_ATTR_Y, Integer.toString(rect.y));
		propertyEl.setAttribute(XML_ATTR_WIDTH, Integer.toString(rect.width));
		propertyEl.setAttribute(XML_ATTR_HEIGHT, Integer.toString(rect.height));
		return propertyEl;
	}
	
	/**
	 * Parses at double precision, then narrows to float.
	 */
	public static Quat4f readQuat4fProperty(Element propertyEl) {
		return new Quat4f(readQuat4dProperty(propertyEl));
	}
	
	public static Quat4d readQuat4dProperty(Element propertyEl) {
		double x = Double.valueOf(propertyEl.getAttributeValue(XML_ATTR_X)).doubleValue();
		double y = Double.valueOf(propertyEl.getAttributeValue(XML_ATTR_Y)).doubleValue();
		double z = Double.valueOf(propertyEl.getAttributeValue(XML_ATTR_Z)).doubleValue();
		double w = Double.valueOf(propertyEl.getAttributeValue(XML_ATTR_W)).doubleValue();
		return new Quat4d(x, y, z, w);
	}
	
	/**
	 * Accepts any Tuple4d. Its components come back as a Quat4d through readQuat4dProperty.
	 */
	public static void writeTuple4dProperty(Element propertyEl, Tuple4d val) {
		propertyEl.setAttribute(XML_ATTR_X, Double.toString(val.x));
		propertyEl.setAttribute(XML_ATTR_Y, Double.toString(val.y));
		propertyEl.setAttribute(XML_ATTR_Z, Double.toString(val.z));
		propertyEl.setAttribute(XML_ATTR_W, Double.toString(val.w));
	}
	
	public static Element createTuple4dProperty(String name, Tuple4d val) {
		Element propertyEl = createPropertyElement();
		propertyEl.setAttribute(XML_ATTR_NAME, name);
		propertyEl.setAttribute(XML_ATTR_X, Double.toString(val.x));
		propertyEl.setAttribute(XML_ATTR_Y, Double.toString(val.y));
		propertyEl.setAttribute(XML_ATTR_Z, Double.toString(val.z));
		propertyEl.setAttribute(XML_ATTR_W, Double.toString(val.w));
		return propertyEl;
	}
	
	/**
	 * Reuses the x, y and z parsing in readPoint3dProperty and converts the result.
	 */
	public static Vector3d readVector3dProperty(Element propertyEl) {
		return new Vector3d(readPoint3dProperty(propertyEl));
	}
	
	public static Point3f readPoint3fProperty(Element propertyEl) {
		return new Point3f(readPoint3dProperty(propertyEl));
	}
	
	public static Point3d readPoint3dProperty(Element propertyEl) {
		double x = Double.valueOf(propertyEl.getAttributeValue(XML_ATTR_X)).doubleValue();
		double y = Double.valueOf(propertyEl.getAttributeValue(XML_ATTR_Y)).doubleValue();
		double z = Double.valueOf(propertyEl.getAttributeValue(XML_ATTR_Z)).doubleValue();
		return new Point3d(x, y, z);
	}
	
	public static void writeTuple3dProperty(Element propertyEl, Tuple3d val) {
		propertyEl.setAttribute(XML_ATTR_X, Double.toString(val.x));
		propertyEl.setAttribute(XML_ATTR_Y, Double.toString(val.y));
		propertyEl.setAttribute(XML_ATTR_Z, Double.toString(val.z));
	}
	
	public static Element createTuple3dProperty(String name, Tuple3d val) {
		Element propertyEl = createPropertyElement();
		propertyEl.setAttribute(XML_ATTR_NAME, name);
		propertyEl.setAttribute(XML_ATTR_X, Double.toString(val.x));
		propertyEl.setAttribute(XML_ATTR_Y, Double.toString(val.y));
		propertyEl.setAttribute(XML_ATTR_Z, Double.toString(val.z));
		return propertyEl;
	}

	/**
	 * Read all the child <i>property</i> elements and returns them in a
	 * Hashtable.
	 * 
	 * @param el The element to learn about
	 */
	public static Hashtable<String,Element> readProperties(Element el) {
		Hashtable<String,Element> properties = new Hashtable();
		List<Element> propertyElementList = el.getChildren(XML_ELEM_PROPERTY);
		for (Element propertyEl : propertyElementList) {
			properties.put(propertyEl.getAttribute(XML_ATTR_NAME).getValue(), propertyEl);
		}
		return properties;
	}
	
	/**
	 * Parses the value through stringToColor, so "null" gives a null Color.
	 */
	public static Color readColorProperty(Element propertyEl) {
		String val = propertyEl.getAttributeValue(XML_ATTR_VALUE);
		return stringToColor(val);
	}
	
	public static Color3f readColor3fProperty(Element propertyEl) {
		String val = propertyEl.getAttributeValue(XML_ATTR_VALUE);
		return stringToColor3f(val);
	}
	
	public static void writeColorProperty(Element propertyEl, Color color) {
		propertyEl.setAttribute(XML_ATTR_VALUE, colorToString(color));
	}
	
	public static void writeColorProperty(Element propertyEl, Color3f color) {
		propertyEl.setAttribute(XML_ATTR_VALUE, colorToString(color));
	}
	
	public static Element createColorProperty(String name, Color color) {
		Element propertyEl = createPropertyElement();
		propertyEl.setAttribute(XML_ATTR_NAME, name);
		propertyEl.setAttribute(XML_ATTR_VALUE, colorToString(color));
		return propertyEl;
	}

	/**
	 * Lenient parsing is turned off below, so fields out of range, such as month 13, fail to
	 * parse.
	 */
	public static final String DEFAULT_TIMESTAMP_FORMAT = "MM/dd/yyyy,HH:mm:ss,z";	// Example: 12/31/2008,18:04:28,UTC
	
	/**
	 * SimpleDateFormat keeps internal state, so each use is inside a static synchronized method
	 * that locks on GWUtils.class.
	 */
	private static SimpleDateFormat timestampSDF;
	
	static {
		timestampSDF = new SimpleDateFormat(DEFAULT_TIMESTAMP_FORMAT);
		timestampSDF.setTimeZone(TimeZone.getTimeZone("UTC"));
		timestampSDF.setLenient(false);
	}
	
	/**
	 * The timestamp is stored as element text, not in the value attribute, and records the current
	 * time.
	 */
	public static synchronized Element createTimestampProperty(String name) {
		Element timestampEl = createPropertyElement();
		timestampEl.setAttribute(XML_ATTR_NAME, name);
		writeTimestampProperty(timestampEl, new Date(System.currentTimeMillis()));
		return timestampEl;
	}

	public static synchronized void writeTimestampProperty(Element propertyEl, Date date) {
		propertyEl.setText(timestampSDF.format(date));
	}
	
	/**
	 * If the text is missing or does not parse, the element is rewritten with the current time and
	 * that time is returned, so reading can change the document. The nested call re-enters the
	 * lock this thread already holds.
	 */
	public static synchronized Date readTimestampProperty(Element propertyEl) {
		try {
			return timestampSDF.parse(propertyEl.getText());
		} catch (Exception e2) {
			Date date = new Date(System.currentTimeMillis());
			writeTimestampProperty(propertyEl, date);
			return date;
		}
	}
	
	/**
	 * Returns a string represention of <b>color</b> that
	 * can be used for downstream applications such
	 * as writing to a file for persistance
	 * (see {@link #stringToColor(String)}).
	 * 
	 * @param color
	 * @return a string represention of <b>color</b>
	 */
	public static String colorToString(Color color) {
		// getRGB packs alpha, red, green and blue into one int. Opaque red, 0xFFFF0000, is written
		// as "-65536".
		return (color != null) ? Integer.toString(color.getRGB()) : XML_VALUE_NULL;
	}
	
	/**
	 * Converts through java.awt.Color, so null stays "null".
	 */
	public static String colorToString(Color3f color) {
		Color c = (color != null) ? color.get() : null;
		return colorToString(c);
	}

	/**
	 * Returns a Color represention of <b>str</b>.
	 * This str is assumed to have been created by
	 * {@link #colorToString(Color)}.
	 * 
	 * @param str
	 * @return a Color represention of <b>str</b>
	 */
	public static Color stringToColor(String str) {
		// Color(int) ignores the alpha byte, so every color read back is opaque: "-65536" gives
		// opaque red. A null string throws.
		return str.equals(XML_VALUE_NULL) ? null : new Color(Integer.valueOf(str).intValue());
	}
	

	/**
	 * Returns a Color3f represention of <b>str</b>.
	 * This str is assumed to have been created by
	 * {@link #colorToString(Color)}.
	 * 
	 * @param str
	 * @return a Color3f represention of <b>str</b>
	 */
	public static Color3f stringToColor3f(String str) {
		// A "null" string gives null instead of a Color3f.
		Color c = stringToColor(str);
		return c != null ? new Color3f(c) : null;
	}

}
