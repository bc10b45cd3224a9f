/*
 * Builds a window for choosing how to run a T.O.V.A. session, then drives that session. On OK it
 * checks credits and saves or updates the TestInfo. If the USB device is chosen, a background
 * thread runs a chain of calls: calibration for visual tests, the pre-practice instructions, a
 * practice loop that scores the run and asks whether to continue, the post-practice instructions,
 * and then the real test. The real test's decoded events are stored on the TestInfo and written to
 * the database. For other choices it only starts a service frame on Windows and then closes both
 * windows.
 */
package ui;

import data.EventType;
import data.TestEvent;
import data.TestInfo;
import data.TovaEvent;

import db.Transactional;
import db.TransactionalAspect;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.hibernate.Query;
import org.hibernate.Session;

import usbd.USBD;

public class LaunchTovaFrame extends JFrame {
	/**
	 * Shared by every stage: save gives it a session number before any device call, and
	 * getSessionEvents later checks the device's reply against that number and the subject.
	 */
	private final TestInfo test;
	
	private final JRadioButton grLoaderTest = new JRadioButton("Test grloader"); 
	private final JRadioButton usbTest = new JRadioButton("T.O.V.A. USB Device"); 
	private final JRadioButton pteTest = new JRadioButton("T.O.V.A. Precision Test Environment"); 
	private final JCheckBox bootCD = new JCheckBox("Use Boot CD");
	private final JCheckBox rebootLater = new JCheckBox("Reboot later"); 
	
	public LaunchTovaFrame(JFrame parent, TestInfo testInfo) {
		super("Launch T.O.V.A Session");
		test = testInfo;
		
		// Hide the parent jframe
		if(parent != null)
			parent.setVisible(false);
		
		// Test fields
		Box fields = Box.createVerticalBox();
		fields.setBorder(new EmptyBorder(6,6,6,6));
		fields.add(new JLabel("Launch T.O.V.A. session using:"));
		
		fields.add(grLoaderTest);
		fields.add(usbTest);
		fields.add(pteTest);
		
		// The left inset of 24 pixels indents the boot options under the radio buttons.
		Box pteOptions = Box.createVerticalBox();
		pteOptions.setBorder(new EmptyBorder(0,24,0,0));
		pteOptions.add(bootCD);
		pteOptions.add(rebootLater);
		
		fields.add(pteOptions);

		// The group makes the three radio buttons mutually exclusive, and usbTest starts selected,
		// so exactly one choice is always active.
		ButtonGroup types = new ButtonGroup();
		types.add(grLoaderTest);
		types.add(usbTest);
		types.add(pteTest);
		
		usbTest.setSelected(true);

		// Bottom button panel
		JPanel buttons = new JPanel();

		// Create the back button
		if(parent != null) {
			// Back shows the parent again and disposes only this frame, whereas Cancel disposes
			// both.
			buttons.add(new JButton(new AbstractAction("<<Back") {
				public void actionPerformed(ActionEvent e) {
					parent.setVisible(true);
					dispose();
				}			
			}));
		}
		
		buttons.add(new JButton(new AbstractAction("OK") {
			public void actionPerformed(ActionEvent e) {
				// Check credits
				if(TestEntryFrame.checkCredits() == null)
					return;
				
				// Need to save before we can test
				try {
					// A session value of 0 means the test is not yet stored; save assigns the
					// number that getSessionEvents later requires the device to report back.
					if(test.getSession() == 0)
						save(test);
					else
						update(test);
				}
				catch (Exception ex) {
					System.err.print("Saving test caused error - " + ex.getMessage());
					showMessage("Saving test caused error - " + ex.getMessage());
					return;
				}
				
				// Branch depending on which type of test
				if(usbTest.isSelected()) {
					// Start the test in a new thread
					new Thread() {
						public void run() {
							// Calibration required?
							if(test.isVisual())
								startCalibration();
							else
								startBeforeInstructions();
						}
					}.start();
				}
				else {
					// Determine OS specific functionality
					String sys = System.getProperty("os.name");
					
					// Does this require administrator priveleges?
					if(!sys.equals("Mac OS X")) {
						if(sys.startsWith("Windows")) {
							new ServiceConnectFrame("PREPARE", "Preparing for Test mode...");
						}
						else if(sys.equals("Linux")) {
						}
					}	
					
					// that was all we could do
					if(parent != null)
						parent.dispose();

					dispose();
				}
			}
		}));
		buttons.add(new JButton(new AbstractAction("Cancel") {
			public void actionPerformed(ActionEvent e) {
				if(parent != null)
					parent.dispose();

				dispose();
			}
		}));
		
		// Initialize and layout the window
		setLayout(new BorderLayout(5,5));
		add(fields, BorderLayout.NORTH);
		add(buttons, BorderLayout.SOUTH);
				
		// Display the window in the center
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}
	
	/**
	 * Start the calibration procedure
	 */
	private void startCalibration() {
		try {
			// Connect to the device
			USBD device = new USBD();
			
			// Display workflow
    		ProgressMonitor p = new ProgressMonitor(null, 
    				"Monitor calibration, hit Cancel to abort.", 
    				"<html>Please align the TOVA microswitch to the image on the screen<br>and click the microswitch.",
    				0,3);
			// Zero delays make the monitor pop up at once instead of waiting for its default
			// decision time.
			p.setMillisToDecideToPopup(0);			
			p.setMillisToPopup(0);
			p.setProgress(1);					

    		// Start the calibration procedure
    		device.startCalibration();
    		p.setProgress(2);					
    		// Polls once a second while the status stays CALIBRATING; cancel stops the device and
    		// an error reports it, and only a normal exit from the loop goes on to the
    		// instructions.
    		while(true) {
    			if(p.isCanceled()) {
    				device.stop();
    				device.getStatus();
    		    	return;
    			}
    			
    			Thread.sleep(1000);
    			USBD.Status status = device.getStatus();
    			if(status == USBD.Status.ERROR) {
    				p.close();
       				showMessage("Hardware error");
    				return;
    			}
    			
    			if(status != USBD.Status.CALIBRATING)
    				break;			
    		}
    		
			p.setProgress(3);					
    		p.close();

    		// Start practice test
       		startBeforeInstructions();
		}
		catch(Exception ex) {
	    	// Any exception from the device, including an interrupted sleep, ends the chain here
	    	// with this message.
	    	showMessage("Failed to download test specification to the T.O.V.A. device!\n" + ex.getMessage());
		}		
	}
	
	private void startBeforeInstructions() {
		MultimediaInstructions.beforePractice();
		startPracticeTest();
	}
	
	private void startPracticeTest() {
		try {
			// Connect to the device
			USBD device = new USBD();
			
			// Send the test to the device
			if(String.valueOf(test.getComments()).contains("FAKE") || String.valueOf(test.getTester()).contains("FAKE"))
				device.fakeResponses(true);
			else
				device.fakeResponses(false);
			
			// The practice session is sent once, and each retake only restarts it.
			device.newPracticeSession(test);
			
			// Each pass is one practice run with its own monitor; the maximum of 102 matches
			// monitorUsbdTest, which sets the progress to the status code plus 1.
			while(true) {
				ProgressMonitor p = new ProgressMonitor(null, 
						"TOVA in progress, hit Cancel to quit early",
						"Downloading test to USBD...", 0, 102);
				p.setMillisToDecideToPopup(0);			
				p.setMillisToPopup(0);
				p.setProgress(1);					
				
				device.startPracticeSession("usbd");

				p.setNote("Practice test...");
    			monitorUsbdTest(p, device);
    			
				p.setNote("Finished practice test.");
    			
    			// Expects at least seven ';'-separated "name,value" pairs. For example
    			// "A,1;B,20;C,18;…" prints "A: 1" and then "C: 18 out of 20", followed by pairs 3
    			// to 6.
    			String data = device.getPracticeSession();
    			
    			// Comma separated "name,value"'s
    			String[] results = data.split(";");
    			
    			StringBuffer message = new StringBuffer();
    			
    			String[] stat = results[0].split(",");
    			message.append(stat[0]).append(": ").append(stat[1]).append("\n");
    			
    			stat = results[2].split(",");
    			message.append(stat[0]).append(": ").append(stat[1]);
    			
    			stat = results[1].split(",");
    			message.append(" out of ").append(stat[1]).append("\n");
    			
    			for(int i = 3; i < 7; i++) {
    				stat = results[i].split(",");
       				message.append(stat[0]).append(": ").append(stat[1]).append("\n");
    			}
    			
    			// Get practice test results
				List<TestEvent> events = getSessionEvents(device);			
				
				int targets = 0;
				int responses = 0;
				int commissions = 0;
				int omissions = 0;
				long lastStim = 0;
				long sum = 0;
				
				boolean wasTarget = false;
				boolean hadResponse = false;

				// Each stimulus settles the one before it: a target with no press is an omission,
				// and a non-target with a press is a commission. For example, target then
				// non-target with no press in between counts 1 omission. Only presses after a
				// target add to the response sum, and several presses after one target each count.
				for(TestEvent te : events) {
					if(te.getEvent().equals(TovaEvent.TOVA_AUDITORY_TARGET) ||
							te.getEvent().equals(TovaEvent.TOVA_VISUAL_TARGET)) {
						if(wasTarget && !hadResponse)
							omissions++;
						if(!wasTarget && hadResponse)
							commissions++;
						
						targets++;
						wasTarget = true;
						hadResponse = false;
						lastStim = te.getTime();
					}
					else if(te.getEvent().equals(TovaEvent.TOVA_AUDITORY_NONTARGET) ||
							te.getEvent().equals(TovaEvent.TOVA_VISUAL_NONTARGET)) {
						if(wasTarget && !hadResponse)
							omissions++;
						if(!wasTarget && hadResponse)
							commissions++;
						
						wasTarget = false;
						hadResponse = false;
						lastStim = te.getTime();
					}
					else if(te.getEvent().equals(TovaEvent.TOVA_SWITCH1_DOWN)) {
						// Compute the response time
						long resp = te.getTime() - lastStim;
						
						// Include this in the average response time
						if (wasTarget) {
							System.out.print("Correct ");
							sum += resp;
							responses++;
						}
						
						// Flag the response
						hadResponse = true;
						System.out.println("Response: " + resp + "µs");
					}
				}
				
				// The last stimulus has no later stimulus to settle it, so it is scored here.
				if(wasTarget && !hadResponse)
					omissions++;
				if(!wasTarget && hadResponse)
					commissions++;

				// finish message
				if(responses == 0)
					responses = 1;
				message.append("  Avg response: ").append(sum / responses).append("µs\n");
				message.append("  Targets: ").append(targets).append("\n");
				message.append("  Omissions: ").append(omissions).append("\n");
				message.append("  Commissions: ").append(commissions).append("\n");
				
				message.append("\nYes to continue, No to retake the practice test, Cancel to abort");

				p.close();

				// Ask for verification to keep going
				int r = JOptionPane.showConfirmDialog(null, message.toString());
				if (r == JOptionPane.CANCEL_OPTION)
					return;
    			
				if (r != JOptionPane.NO_OPTION)
					break;
			}
			
    		// Start the real test
       		startAfterInstructions();
		}
		catch(Exception ex) {
	    	showMessage("Failed to download test specification to the T.O.V.A. device!\n" + ex.getMessage());
		}		
	}
	
	private void startAfterInstructions() {
		MultimediaInstructions.afterPractice();
		startTest();
	}
	
	private void startTest() {
		try {
			ProgressMonitor p = new ProgressMonitor(null, 
					"TOVA in progress, hit Cancel to quit early",
					"Downloading test to USBD...", 0, 102);
			
			// Connect to the device
			USBD device = new USBD();
			
			p.setMillisToDecideToPopup(0);			
			p.setMillisToPopup(0);
			p.setProgress(1);					

			// Send the test to the device
			device.newSession(test);
			
			device.startUsbdSession();
			p.setNote("TOVA test...");					
			monitorUsbdTest(p, device);

			p.setNote("Finished TOVA test. Downloading results...");					

			List<TestEvent> events = getSessionEvents(device);			

			p.setNote("Writing to database...");					
			// The events replace those on the TestInfo and are persisted through the transactional
			// update.
			test.setEvents(events);
			update(test);
			    		
			p.close();
		}
		catch(Exception ex) {
	    	showMessage("Failed to download test specification to the T.O.V.A. device!\n" + ex.getMessage());
		}
	}
	
	private List<TestEvent> getSessionEvents(USBD device) throws Exception {
		// Read the data from the USBD
		Vector<String> results = device.getSession();
		
		// Process
		if(!results.get(0).equals("1"))
			throw new Exception("Bad getsession version " + results.get(0));
		
		if(results.size() != 6)
			throw new Exception("Bad getsession format, should be 6 lines, got " + results.size());
			
		/*
		 * 0: Header
		 * 1: Info
		 * 2: Report
		 * 3: Event List
		 * 4: Counters
		 * 5: Events
		 */
		
		// Check info header
		String[] fields = results.get(1).split(",");
		// The info line needs exactly five fields; only fields 0, 1 and 4 (subject, session and
		// sex) are compared.
		if(fields.length != 5)
			throw new Exception("Second line format incorrect: " + results.get(1));			
		
		// Match to this subject?
		if(Integer.parseInt(fields[0]) != test.getSubject().getSubject())
			throw new Exception("Wrong subject id " + fields[0]);
		
		// Match this session id
		if(Integer.parseInt(fields[1]) != test.getSession())
			throw new Exception("Wrong session id " + fields[1]);
		
		// Matching gender
		if(!fields[4].equals(test.getSubject().isMale() ? "m" : "f"))
			throw new Exception("Subject sex doesn't match: " + fields[4]);
		
		// Interpret event types
		fields = results.get(3).split(",");
		List<EventType> eventTypes = new ArrayList<EventType>();
		for(String code : fields)
			eventTypes.add(TestInfo.findEvent(code));
	
		// Read event stream
		List<TestEvent> events = new ArrayList<TestEvent>();
		
		fields = results.get(5).split(";");
		
		// Parse each event piece
		long time = 0;
		// Each piece is "seconds,index", with seconds measured from the previous event.
		// "0.5,2;0.25,0" gives times of 500000 and 750000 µs.
		for(String strEvent : fields) {
			// Break the pair apart
			String[] pair = strEvent.split(",");
			
			// Compute the time
			long delta = (long) (Float.parseFloat(pair[0]) * 1000000);
			time += delta;
			
			// Translate the type
			try {
				// An index that cannot be parsed or is out of range is skipped, but the time has
				// already advanced, so later events keep correct times.
				events.add(new TestEvent(time, eventTypes.get(Integer.parseInt(pair[1]))));
			}
			catch (Exception e) {
				System.out.println("Unknown event ignored: " + pair[1] + "@" + time);
			}
		}
		
		return events;
	}
	
	/**
	 * Polls once a second and returns the status on cancel (after stopping the device), on ERROR
	 * or on FINISHED; any other status keeps polling. PROGRESS sets the bar to the code plus 1, so
	 * a code of 101 fills the 0 to 102 range.
	 */
	private USBD.Status monitorUsbdTest(ProgressMonitor p, USBD device) throws Exception, InterruptedException {
		// Monitor progress
		while(true) {
			if(p.isCanceled()) {
				device.stop();
				return device.getStatus();
			}

			Thread.sleep(1000);

			USBD.Status status = device.getStatus();
			if(status == USBD.Status.ERROR) {
   				showMessage("Hardware error");
				return status;
			}

			if(status == USBD.Status.PROGRESS)
				p.setProgress(device.getStatusCode() + 1);
			
			if(status == USBD.Status.FINISHED)
				return status;
		}		
	}

	void showMessage(final String message) {
		// invokeLater lets background threads call this safely; it returns without waiting for the
		// dialog to close.
		SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
				JOptionPane.showMessageDialog(null, message);
		    }
		});
	}
	
	@Transactional
	private void save(TestInfo testInfo) {
		// The @Transactional aspect supplies this session and handles the transaction around the
		// method.
		Session session = TransactionalAspect.getCurrentSession();
		
		// The next session number is the highest stored number plus 1, or 1 when max returns null
		// because no rows exist yet.
		Query q = session.createQuery("select max(session) from SessionInfo");
		Integer maxSession = (Integer) q.uniqueResult();
		if(maxSession != null)
			testInfo.setSession(maxSession + 1);
		else
			testInfo.setSession(1);
		
		session.save(testInfo);
	}

	@Transactional
	private void update(TestInfo testInfo) {
		Session session = TransactionalAspect.getCurrentSession();
		session.update(testInfo);
	}
}
