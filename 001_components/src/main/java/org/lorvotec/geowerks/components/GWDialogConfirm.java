package org.lorvotec.geowerks.components;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Modal confirmation dialog: icon on the left, a bold message, smaller info text, an optional
 * "Do not VERB me again" check box, an optional Cancel button and an OK button.
 */
public class GWDialogConfirm extends JDialog {

	/** Width in pixels of the text column. */
	public static final int DIALOG_WIDTH = 360;

	private JCheckBox checkBox;
	/**
	 * Stays 0 unless a button sets it, so closing the window counts as Cancel.
	 */
	private int result = 0;

	/**
	 * @param owner the parent window, may be null
	 * @param icon shown on the left, may be null
	 * @param message the bold message
	 * @param info the smaller text below it, may be null
	 * @param hasCheckBox whether the "Do not VERB me again" check box is shown
	 * @param verb the verb of the check box, e.g. "ask" or "tell"
	 * @param hasCancel whether a Cancel button is shown
	 * @param okText the text of the OK button
	 */
	public GWDialogConfirm(Window owner, Icon icon, String message, String info, boolean hasCheckBox,
			String verb, boolean hasCancel, String okText) {
		// Application-modal: setVisible blocks the caller until a button, Escape or the window
		// closes it.
		super(owner, ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);

		JPanel text = new JPanel();
		text.setLayout(new BoxLayout(text, BoxLayout.PAGE_AXIS));
		text.add(wrap(GWComponents.getLabel(message, true, GWComponents.Size.NORMAL)));
		if (info != null) {
			text.add(Box.createVerticalStrut(8));
			text.add(wrap(GWComponents.getLabel(info, false, GWComponents.Size.SMALL)));
		}
		if (hasCheckBox) {
			checkBox = new JCheckBox("Do not " + verb + " me again");
			// The check box takes a small label's font so it matches the info text.
			checkBox.setFont(GWComponents.getLabel("", false, GWComponents.Size.SMALL).getFont());
			checkBox.setAlignmentX(Component.LEFT_ALIGNMENT);
			text.add(Box.createVerticalStrut(12));
			text.add(checkBox);
		}

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
		if (hasCancel) {
			JButton cancel = new JButton("Cancel");
			cancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close(0);
				}
			});
			buttons.add(cancel);
		}
		JButton ok = new JButton(okText);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Gives 2 only when the check box exists and is ticked; otherwise OK gives 1.
				close(checkBox != null && checkBox.isSelected() ? 2 : 1);
			}
		});
		buttons.add(ok);
		// Enter presses OK.
		getRootPane().setDefaultButton(ok);

		// Escape closes like Cancel
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		// Escape gives 0 even when no Cancel button is shown.
		getRootPane().getActionMap().put("cancel", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				close(0);
			}
		});

		JPanel content = new JPanel(new BorderLayout(16, 16));
		content.setBorder(new EmptyBorder(16, 16, 12, 16));
		if (icon != null) {
			JLabel iconLabel = new JLabel(icon);
			iconLabel.setVerticalAlignment(JLabel.TOP);
			content.add(iconLabel, BorderLayout.WEST);
		}
		content.add(text, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Shows the dialog and waits until it is closed.
	 * 
	 * @return 0 for Cancel (or the window closed), 1 for OK, 2 for OK with the check box ticked
	 */
	public int showDialog() {
		// Reset so a dialog shown a second time does not return the previous answer.
		result = 0;
		// Off the event thread the dialog is shown through invokeAndWait, and the modal setVisible
		// blocks there until it closes.
		if (EventQueue.isDispatchThread()) {
			setVisible(true);
		} else {
			try {
				EventQueue.invokeAndWait(new Runnable() {
					public void run() {
						setVisible(true);
					}
				});
			} catch (Exception e) {
				// An interrupted or failed wait counts as Cancel.
				return 0;
			}
		}
		return result;
	}

	private void close(int value) {
		result = value;
		dispose();
	}

	/** Makes the label's text wrap within DIALOG_WIDTH. */
	private static JLabel wrap(JLabel label) {
		// Escaped first so a character such as < shows literally; newlines become line breaks.
		String html = StringEscapeUtils.escapeHtml(label.getText()).replace("\n", "<br>");
		label.setText("<html>" + html + "</html>");
		// This view exists because the text now starts with <html>. Sizing it to the fixed width
		// yields the height the wrapped text needs.
		View view = (View) label.getClientProperty(BasicHTML.propertyKey);
		view.setSize(DIALOG_WIDTH, 0);
		label.setPreferredSize(new Dimension(DIALOG_WIDTH, (int) Math.ceil(view.getPreferredSpan(View.Y_AXIS))));
		label.setAlignmentX(Component.LEFT_ALIGNMENT);
		return label;
	}
}
