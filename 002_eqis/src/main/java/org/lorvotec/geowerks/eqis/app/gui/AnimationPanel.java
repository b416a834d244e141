package org.lorvotec.geowerks.eqis.app.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.lorvotec.geowerks.eqis.app.objects.CatalogAnimationModel;

/**
 * Steps through the time of the scene's primary catalog: a slider sets the current time, Step
 * advances it by one window, Play steps repeatedly, and a label below them shows the window length
 * and the current date.
 */
public class AnimationPanel extends JPanel {

	/**
	 * Slider positions 0..1000 map linearly onto catalog start..end.
	 */
	private static final int SLIDER_MAX = 1000;
	private static final int PLAY_DELAY = 200;
	private static final long MINUTE = 60L * 1000L;
	private static final long HOUR = 60L * MINUTE;
	private static final long DAY = 24L * HOUR;
	/**
	 * A year is taken as 365 days, so the year values shown are approximate.
	 */
	private static final long YEAR = 365L * DAY;

	private CatalogAnimationModel model;
	private ChangeListener modelListener;
	private Component canvas;
	private JSlider slider;
	private JButton stepButton;
	private JToggleButton playButton;
	private JLabel label;
	private Timer timer;
	private SimpleDateFormat dateFormat;
	// true while the panel itself sets the slider
	private boolean updating;

	/**
	 * @param canvas the viewer canvas, repainted when the time changes
	 */
	AnimationPanel(Component canvas) {
		super(new BorderLayout(6, 2));
		this.canvas = canvas;
		// the model changed: follow it and repaint the view
		modelListener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				refresh();
				if (AnimationPanel.this.canvas != null)
					AnimationPanel.this.canvas.repaint();
			}
		};
		setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));

		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm 'UTC'", Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		// The slider starts at its right end, that is the catalog end.
		slider = new JSlider(0, SLIDER_MAX, SLIDER_MAX);
		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				sliderMoved();
			}
		});

		stepButton = new JButton("Step");
		stepButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				step();
			}
		});

		// Play calls step() every 200 ms on the event thread, like the Step button.
		timer = new Timer(PLAY_DELAY, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				step();
			}
		});
		playButton = new JToggleButton("Play");
		playButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setPlaying(playButton.isSelected());
			}
		});

		label = new JLabel();

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
		buttons.add(stepButton);
		buttons.add(playButton);
		// the slider takes the width left by the buttons; the text has a row of its own, so that a
		// narrow window does not push it out of the panel
		add(slider, BorderLayout.CENTER);
		add(buttons, BorderLayout.EAST);
		add(label, BorderLayout.SOUTH);

		// Starts without a model: controls disabled, label "No catalog".
		setCatalogAnimationModel(null);
	}

	/**
	 * Shows the given catalog's time; null disables the controls.
	 */
	public void setCatalogAnimationModel(CatalogAnimationModel model) {
		// Playing stops on every model change, so the timer never steps a catalog the panel no
		// longer shows.
		setPlaying(false);
		// The listener moves from the old model to the new one, so only the shown catalog triggers
		// refresh and repaint.
		if (this.model != null)
			this.model.removeChangeListener(modelListener);
		this.model = model;
		if (model != null)
			model.addChangeListener(modelListener);
		boolean enabled = model != null;
		slider.setEnabled(enabled);
		stepButton.setEnabled(enabled);
		playButton.setEnabled(enabled);
		refresh();
	}

	/**
	 * Doubles the window length (up to the whole catalog) or halves it (down to one minute).
	 */
	public void changeWindow(boolean larger) {
		if (model == null)
			return;
		// The span is at least one minute, so an empty or single-instant catalog still allows a
		// one-minute window. With a span of 10 days, doubling 3 days gives 6, then 10 (capped),
		// never 12; halving 1 minute stays at 1 minute.
		long span = Math.max(model.getEnd() - model.getStart(), MINUTE);
		long window = model.getWindowLength();
		if (larger)
			window = Math.min(window * 2, span);
		else
			window = Math.max(window / 2, MINUTE);
		model.setWindowLength(window);
		refresh();
	}

	/**
	 * Advances the current time by one window, wrapping to the first window after the end.
	 */
	private void step() {
		if (model == null)
			return;
		long window = model.getWindowLength();
		long next = model.getCurrentTime() + window;
		// Only a time already at or past the end wraps; a step from before the end passes current
		// + window as it is. Start 0, end 10 days, window 3 days: 9 goes to 12, the next step to
		// 3.
		if (model.getCurrentTime() >= model.getEnd())
			next = Math.min(model.getStart() + window, model.getEnd());
		// Stepping and dragging both mark the model as animating before moving its time.
		model.setAnimating(true);
		model.setCurrentTime(next);
	}

	private void setPlaying(boolean play) {
		if (play && model != null) {
			playButton.setSelected(true);
			playButton.setText("Stop");
			timer.start();
		} else {
			timer.stop();
			playButton.setSelected(false);
			playButton.setText("Play");
		}
	}

	/**
	 * Sets the model's time from the slider when the user moved it.
	 */
	private void sliderMoved() {
		// Changes made by refresh() are ignored, so the rounded slider position is never written
		// back into the model's time.
		if (updating || model == null)
			return;
		long span = model.getEnd() - model.getStart();
		// Start 0, end 10 days, slider 250: time 2.5 days.
		long time = model.getStart() + Math.round(span * (slider.getValue() / (double) SLIDER_MAX));
		model.setAnimating(true);
		model.setCurrentTime(time);
	}

	/**
	 * Updates the slider and label from the model.
	 */
	private void refresh() {
		// The finally clears the flag also on the early return for a null model.
		updating = true;
		try {
			if (model == null) {
				slider.setValue(SLIDER_MAX);
				label.setText("No catalog");
				return;
			}
			long span = model.getEnd() - model.getStart();
			// A span of zero or less puts the slider at the end; a time outside start..end is
			// clamped to 0..1000.
			int value = span <= 0 ? SLIDER_MAX : (int) Math.round(SLIDER_MAX * (model.getCurrentTime() - model.getStart()) / (double) span);
			slider.setValue(Math.max(0, Math.min(SLIDER_MAX, value)));
			label.setText("Interval: " + formatLength(model.getWindowLength()) + "   " + dateFormat.format(new Date(model.getCurrentTime())));
		} finally {
			updating = false;
		}
	}

	/**
	 * Returns a time length in readable units, e.g. "3.0 days".
	 */
	private static String formatLength(long ms) {
		if (ms >= YEAR)
			return format(ms / (double) YEAR, "year");
		if (ms >= DAY)
			return format(ms / (double) DAY, "day");
		if (ms >= HOUR)
			return format(ms / (double) HOUR, "hour");
		return format(ms / (double) MINUTE, "minute");
	}

	private static String format(double value, String unit) {
		String number = String.format(Locale.US, "%.1f", value);
		// Singular only for exactly "1.0": 1.04 days shows "1.0 day"; 30 seconds shows "0.5
		// minutes".
		return number + " " + unit + (number.equals("1.0") ? "" : "s");
	}
}
