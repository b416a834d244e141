/*
 * Tests that values written by GWUtils read back by fixed rules: property elements built by its
 * create methods and parsed by its read methods, string clipping by character count or by pixel
 * width, file-name cleaning, reversible encoding of comparison symbols, UTC timestamp text and
 * colour strings. Each test builds its input and checks the result with JUnit assertions.
 */
package org.lorvotec.geowerks.components;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.util.Date;

import javax.vecmath.Color3f;

import org.jdom.Element;
import org.junit.jupiter.api.Test;

/** The GWUtils rules the library and its files rest on. */
public class GWUtilsTest {

	@Test
	void propertiesReadBackByTheirRules() {
		// String properties read back trimmed, and text properties lose their surrounding newlines
		// and spaces.
		assertEquals("Big Fault", GWUtils.readStringProperty(GWUtils.createStringProperty("name", "  Big Fault ")));
		assertEquals("a.eqd", GWUtils.readTextProperty(GWUtils.createTextProperty("source", "\n a.eqd \n")));
		Element number = GWUtils.createIntegerProperty("n", 1);
		number.setAttribute("value", "3.6"); // a decimal is rounded
		assertEquals(4, GWUtils.readIntegerProperty(number));
		assertEquals(4L, GWUtils.readLongProperty(number));
		assertTrue(GWUtils.readBooleanProperty(GWUtils.createBooleanProperty("displayed", true)));

		Element object = new Element("object");
		object.addContent(GWUtils.createStringProperty("name", "first"));
		object.addContent(GWUtils.createStringProperty("name", "second"));
		object.addContent(GWUtils.createRectangleProperty("bounds", new java.awt.Rectangle(1, 2, 3, 4)));
		// With two properties of the same name, readProperties keeps the later one.
		assertEquals("second", GWUtils.readStringProperty(GWUtils.readProperties(object).get("name")));
		assertEquals(new java.awt.Rectangle(1, 2, 3, 4), GWUtils.readRectangleProperty(GWUtils.readProperties(object).get("bounds")));
	}

	@Test
	void clipStringKeepsTheEndsOrTheStart() {
		// A limit of 10 keeps the first six and last four characters around the ellipsis; a string
		// within the limit is unchanged.
		assertEquals("abcdef\u2026mnop", GWUtils.clipString("abcdefghijklmnop", 10));
		assertEquals("short", GWUtils.clipString("short", 10));
		FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics().getFontMetrics();
		// The width budget fits the ellipsis plus "hello ", so the result keeps "hello" and drops
		// the trailing space.
		int fits = metrics.stringWidth("\u2026") + metrics.stringWidth("hello ");
		assertEquals("hello\u2026", GWUtils.clipString(metrics, "hello world", fits));
		assertEquals("hi\u2026", GWUtils.clipString(metrics, "hi", 1000)); // the ellipsis always comes
	}

	@Test
	void fileAndServerNames() {
		// Spaces, dots, parentheses and the slash each become an underscore.
		assertEquals("Taiwan_Relocated_v1_0__a_b_", GWUtils.cleanFileString("Taiwan Relocated v1.0 (a/b)"));
		String name = "M\u22655 <2008> M\u22647";
		String encoded = GWUtils.encodeEqualitySymbols(name);
		// Each comparison symbol becomes a dollar-delimited code and decodes back; text without
		// codes decodes unchanged.
		assertEquals("M$gte$5 $lt$2008$gt$ M$lte$7", encoded);
		assertEquals(name, GWUtils.decodeEqualitySymbols(encoded));
		assertEquals("no symbols", GWUtils.decodeEqualitySymbols("no symbols"));
	}

	@Test
	void timestampsReadBackOrFallBackToNow() {
		Element stamp = GWUtils.createTimestampProperty("created");
		GWUtils.writeTimestampProperty(stamp, new Date(1230746668000L));
		assertEquals("12/31/2008,18:04:28,UTC", stamp.getText());
		assertEquals(new Date(1230746668000L), GWUtils.readTimestampProperty(stamp));

		stamp.setText("yesterday");
		// Unparseable text reads as the current time, and the stored text holds whole seconds, so
		// the lower bound is truncated to a second.
		long before = System.currentTimeMillis() / 1000 * 1000;
		Date now = GWUtils.readTimestampProperty(stamp);
		assertTrue(now.getTime() >= before);
		assertEquals(now.getTime() / 1000 * 1000, GWUtils.readTimestampProperty(stamp).getTime()); // the text was replaced
	}

	@Test
	void coloursRoundTripOpaque() {
		Color colour = new Color(10, 20, 30);
		assertEquals(colour, GWUtils.readColorProperty(GWUtils.createColorProperty("color", colour)));
		// The alpha is not stored, so a colour reads back opaque.
		assertEquals(255, GWUtils.stringToColor(GWUtils.colorToString(new Color(10, 20, 30, 40))).getAlpha());
		assertNull(GWUtils.stringToColor(GWUtils.colorToString((Color) null)));
		assertEquals(new Color3f(colour), GWUtils.stringToColor3f(GWUtils.colorToString(new Color3f(colour))));
		// A name instead of numbers is not parsed and throws.
		assertThrows(NumberFormatException.class, () -> GWUtils.stringToColor("red"));
	}
}
