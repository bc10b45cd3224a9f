/*
 * Builds a help window with the logo and installed version at the top, device details or a
 * no-device notice on the left, and manual and update buttons on the right. Device data is read
 * once, at construction. The update button checks for a newer version on a background thread and
 * offers to download it.
 */
package ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import usbd.USBD;

import util.DownloadUpdate;

/**
 * A frame that shows the installed version
 * and an update button.  Displays the connected device
 * and the number of credits (tests) remaining.
 */
public class HelpFrame extends JFrame {

    public HelpFrame() {
        super("Help");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        
        // The image is resolved relative to the package of the UI class.
        URL url = UI.class.getResource("tova_desktop_logo.png");
        String installedVersion = DownloadUpdate.getCurrentVersion();
        add(new JLabel("Version " + installedVersion + "  ", new ImageIcon(url), SwingConstants.CENTER), BorderLayout.NORTH);

        // All device values are read before the box is added. An exception from opening the device
        // or from any read therefore replaces the whole panel with the single notice, so partial
        // device data never appears.
        try {
            USBD usbd = new USBD();
            String serial = usbd.getSerialNumber();
            String type = usbd.getUserType();
            String version = usbd.getVersion();
            long credits = usbd.getRemainingCredits();
            Box device = Box.createVerticalBox();
            device.setBorder(new EmptyBorder(6, 6, 6, 6));
            device.add(new JLabel(type + " T.O.V.A. device "
                    + version 
                    + " (SN:" + serial + ")"));
            device.add(new JLabel(credits + " credits remaining"));
            device.add(new JButton(new TestUSBAction(this, "Test device")));
            add(device, BorderLayout.WEST);
        } catch (Exception e) {
            add(new JLabel(" No T.O.V.A. device connected."),
                    BorderLayout.WEST);
        }

        // In the button panel's BorderLayout, the manual button sits at the top and the update
        // button at the bottom.
        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(new JButton("User's Manual"), BorderLayout.NORTH);
        buttonPanel.add(new JButton(new AbstractAction("Update") {
            public void actionPerformed(ActionEvent e) {
                // Run this on a separate thread
                // so the UI can be responsive
                // to the user doing other things while
                // waiting for the blocking operations.
                new Thread() {
                    public void run() {
                        try {
                            DownloadUpdate du
                                    = DownloadUpdate.check(HelpFrame.this);
                            // A null result means no newer version exists. Otherwise du carries
                            // the available version shown in the prompt, and du.download runs only
                            // after the user answers Yes.
                            if (du == null)
                                JOptionPane.showMessageDialog(HelpFrame.this,
                                        "Your T.O.V.A. is up-to-date. No update is required.",
                                        "Version Confirmed",
                                        JOptionPane.INFORMATION_MESSAGE);
                            else {
                            	
                            	String prompt = "A new version of the TOVA, "
                            		+ du.getAvailableVersion()
                            		+ ", is available. Would you like to download it?";
                            	
                            	String promptTitle = "Download T.O.V.A. update?";
                            	
                                if (JOptionPane.showConfirmDialog(HelpFrame.this,
                                          prompt,
                                          promptTitle,
                                          JOptionPane.YES_NO_OPTION)
                                            == JOptionPane.YES_OPTION) {
                                    du.download();
   	                            }
                            }
                        } catch (IOException e) {
                            // An IOException from either the check or the download is shown with a
                            // header naming the failed check. The background thread then ends.
                            new ExceptionDialog(e, "Check for update failed");
                        }
                    }
                }.start();
            }
        }),
                BorderLayout.SOUTH);
        add(buttonPanel, BorderLayout.EAST);

        // The frame is packed after all regions are filled so it fits their preferred sizes; a
        // null reference component centers it on the screen.
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }
}
