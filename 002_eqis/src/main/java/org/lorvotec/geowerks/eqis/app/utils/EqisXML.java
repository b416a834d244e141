package org.lorvotec.geowerks.eqis.app.utils;

/**
 * Marks classes that read or write the application's XML files.
 */
public interface EqisXML {
}
