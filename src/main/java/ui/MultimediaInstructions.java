/*
 * Plays a fixed sequence of full-screen instruction slides, each paired with a spoken MP3, on the
 * last screen device the graphics environment reports. The constructor builds one CardLayout card
 * per event, in array order, so card i always matches events[i]. It then calls run() directly,
 * which blocks the caller until the sequence ends or Escape cancels it. Each step plays its audio
 * to the end, optionally waits for the USB microswitch, and then advances to the next card on the
 * event thread. The cancel action and run() share the player and stopFlag, and dispose() always
 * leaves full-screen mode before releasing the frame.
 */
package ui;

import java.awt.CardLayout;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import javazoom.jl.player.AudioDevice;
import javazoom.jl.player.FactoryRegistry;
import javazoom.jl.player.Player;

import usbd.USBD;

public class MultimediaInstructions extends JFrame {

	/**
	 * Tried in order, so 32-bit depth is preferred, then 16, then 8, all at 640x480; the refresh
	 * rate of 0 is never compared.
	 */
	private static DisplayMode[] BEST_DISPLAY_MODES = { new DisplayMode(640, 480, 32, 0), new DisplayMode(640, 480, 16, 0),
		new DisplayMode(640, 480, 8, 0) };

	/**
	 * One slide: label is either an image file name under media/ or HTML text, sound is an MP3
	 * base name under media/, and waitForSwitch makes the sequence pause for the microswitch after
	 * the audio.
	 */
	private static class MMEvent {
		public final String label;
		public final String sound;
		public final boolean waitForSwitch;
		public MMEvent(String label, String sound, boolean waitForSwitch) {
			this.label = label;
			this.sound = sound;
			this.waitForSwitch = waitForSwitch;
		}
		/**
		 * The check is case-sensitive, so "X.JPG" would be shown as text rather than loaded as an
		 * image.
		 */
		public boolean isMedia() {
			if (label.endsWith(".jpg"))
				return true;
			if (label.endsWith(".png"))
				return true;
			if (label.endsWith(".gif"))
				return true;
			return false;
		}
	}

	private final JPanel mainPanel = new JPanel(new CardLayout());
	private final GraphicsDevice device;
	private final MMEvent[] events;
	/**
	 * Written by startAudio and closed by the Escape action, which stops playback that is still
	 * blocking in run().
	 */
	private Player player;
	private boolean stopFlag = false;

	/**
	 * The GIF entry is still media by extension; only the last entry is plain HTML text and waits
	 * for the switch.
	 */
	static private MMEvent[] visualPretestEvents = {
		new MMEvent("TOVA_Brochure_1.jpg", "Instructions1", false),
		new MMEvent("TOVA_Brochure_2.jpg", "Instructions2", true),
		new MMEvent("TOVA_Brochure_3.jpg", "Instructions3", false),
		new MMEvent("TOVA_Brochure_4.jpg", "Instructions4", false),
		new MMEvent("TOVA_Brochure_5.jpg", "Instructions5", false),
		new MMEvent("TOVA_Brochure_6.jpg", "Instructions6", false),
		new MMEvent("TOVA_Brochure_7.jpg", "Instructions7", false),
		new MMEvent("TOVA_animation.gif", "Instructions8", false),
		new MMEvent("TOVA_Brochure_8.jpg", "Instructions9", false),
		new MMEvent("<html><font size=+20>Press the Microswitch to begin a short practice session.</font></html>",
				"Instructions10", true) };

	static private MMEvent[] visualPracticeEvents = {
		new MMEvent("TOVA_Brochure_9.jpg", "Instructions11", false),
		new MMEvent("<html><font size=+20>Press the Microswitch to begin the TOVA visual test.</font></html>",
				"Instructions12", true) };

	/**
	 * On a single-monitor machine this is the only screen.
	 */
	private static GraphicsDevice getOutputDevice() {
		GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		return screens[screens.length - 1];
	}

	public static void beforePractice() {
		new MultimediaInstructions(getOutputDevice(), visualPretestEvents);
	}

	public static void afterPractice() {
		new MultimediaInstructions(getOutputDevice(), visualPracticeEvents);
	}
	
	@SuppressWarnings("serial")
	private MultimediaInstructions(GraphicsDevice device, final MMEvent[] events) {
		super(device.getDefaultConfiguration());
		this.device = device;
		this.events = events;
		setUndecorated(true);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		// Full-screen mode is entered before the display mode is changed, since a display change
		// generally takes effect only for the full-screen window.
		device.setFullScreenWindow(this);
		if (device.isDisplayChangeSupported()) {
			chooseBestDisplayMode(device);
		}
		System.out.println("Secondary monitor bounds: " + device.getDefaultConfiguration().getBounds());
		setLocation(device.getDefaultConfiguration().getBounds().getLocation());
		add(mainPanel);
		// Closing the player ends the blocking play() call early, and stopFlag stops the loop in
		// run() before it starts another step.
		AbstractAction cancelAction = new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				if (player != null)
					player.close();
				stopFlag = true;
				dispose();
			};
		};
		for (MMEvent e : events) {
			if (e.isMedia()) {
				String name = "media/" + e.label;
				URL resource = UI.class.getResource(name);
				// A missing image still gets a placeholder card, so the card count stays equal to
				// the event count.
				if (resource == null)
					mainPanel.add(new JLabel("[Insert " + name + " here]", JLabel.CENTER), "");
				else
					mainPanel.add(new JLabel(new ImageIcon(resource), JLabel.CENTER), "");
			} else {
				mainPanel.add(new JLabel(e.label, JLabel.CENTER), "");
			}
		}
		// WHEN_IN_FOCUSED_WINDOW lets Escape work no matter which component in the frame has
		// focus.
		InputMap imap = mainPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap amap = mainPanel.getActionMap();
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		amap.put("cancel", cancelAction);
		setVisible(true);
		// The constructor does not return until the whole sequence has finished or been cancelled.
		run();
	}

	/**
	 * Player.play() blocks until the clip ends or the player is closed. If audio() returned null,
	 * openStream throws and the exception is shown in an ExceptionDialog.
	 */
	private void startAudio(URL soundFile) {
		try {
			InputStream in = new BufferedInputStream(soundFile.openStream());
			AudioDevice out = FactoryRegistry.systemRegistry().createAudioDevice();
			player = new Player(in, out);
			player.play();
		} catch (Exception e) {
			new ExceptionDialog(e);
		}
	}

	/**
	 * After waitForButtonPress, it polls getStatus repeatedly until the status is no longer
	 * WAITING.
	 */
	private void waitMicroswitch() {
		try {
			USBD usbd = new USBD();
			usbd.waitForButtonPress();
			USBD.Status status;
			do
				status = usbd.getStatus();
			while (status == USBD.Status.WAITING);
		} catch (Exception e) {
			new ExceptionDialog(e);
		}
	}

	/**
	 * The outer loop runs over preferences, so the first preference the device offers wins. If
	 * none match, the current mode is kept.
	 */
	private static void chooseBestDisplayMode(GraphicsDevice device) {
		for (DisplayMode best : BEST_DISPLAY_MODES) {
			for (DisplayMode mode : device.getDisplayModes()) {
				if (mode.getWidth() == best.getWidth() && mode.getHeight() == best.getHeight()
						&& mode.getBitDepth() == best.getBitDepth()) {
					System.out.println("Setting " + mode.getWidth() + "x" + mode.getHeight() + "x" + mode.getBitDepth()
						+ " on " + device.getIDstring());
					device.setDisplayMode(mode);
					return;
				}
			}
		}
	}

	/**
	 * Example: for sound "Instructions3" the resource is "media/Instructions3.mp3", looked up
	 * relative to the UI class.
	 */
	private URL audio(int n) {
		String path = "media/" + events[n].sound + ".mp3";
		return UI.class.getResource(path);
	}

	private void run() {
		final CardLayout cl = (CardLayout) mainPanel.getLayout();
		// For the 10 pretest events, this plays 10 clips and advances the card 9 times. The last
		// step breaks out before calling next(), so CardLayout never wraps back to the first card.
		for (int step = 0; !stopFlag; step++) {
			startAudio(audio(step));
			if (events[step].waitForSwitch)
				waitMicroswitch();
			if (step + 1 >= events.length)
				break;
			try {
				// Card changes must happen on the event dispatch thread. invokeAndWait makes the
				// new slide appear before the next clip starts.
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						cl.next(mainPanel);
					}
				});
			} catch (Exception e) {
				new ExceptionDialog(e);
			}
		}
		dispose();
	}

	@Override
	public void dispose() {
		// Releasing full-screen mode first gives the device back to the desktop before the
		// window's resources are freed.
		device.setFullScreenWindow(null);
		super.dispose();
	}

	public static void main(String[] args) {
		beforePractice();
	}
}
