package org.lorvotec.geowerks.eqis.app.gui;

import java.awt.CardLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The right side of the library window: the object table, or the welcome panel while the
 * library is empty.
 */
public class LibraryContent extends JPanel {

	private static final String TABLE_CARD = "table";
	private static final String WELCOME_CARD = "welcome";

	private CardLayout cards;
	private LibraryTable libraryTable;
	private WelcomePanel welcomePanel;
	private boolean welcomeDisplayed;

	LibraryContent() {
		cards = new CardLayout();
		setLayout(cards);
		libraryTable = new LibraryTable();
		welcomePanel = new WelcomePanel();
		add(new JScrollPane(libraryTable), TABLE_CARD);
		add(welcomePanel, WELCOME_CARD);
		// Starts on the table; LibraryWindow then shows the welcome panel when the library is
		// empty.
		displayWelcome(false);
	}

	public LibraryTable getLibraryTable() {
		return libraryTable;
	}

	public WelcomePanel getWelcomePanel() {
		return welcomePanel;
	}

	/**
	 * Shows the welcome panel when true, the table otherwise.
	 */
	public void displayWelcome(boolean display) {
		// Kept here because CardLayout cannot report which card is showing.
		welcomeDisplayed = display;
		cards.show(this, display ? WELCOME_CARD : TABLE_CARD);
	}

	public boolean isWelcomeDisplayed() {
		return welcomeDisplayed;
	}
}
