/*
 * Runs a loopback test between FTDI USB-serial devices. When the action fires, it opens the second
 * listed device as a receiver on its own thread and the first as a sender on another thread. Both
 * are set to 115200 baud, 8N1, no flow control. The sender writes a 20000-character line four
 * times, then a short final line, and stores in sentCRC the CRC32 of the line the receiver should
 * expect. The receiver counts lines whose CRC differs from it, and results are shown in dialogs
 * posted to the Swing event thread.
 */
package ui;

import com.ftdichip.ftd2xx.DataBits;
import com.ftdichip.ftd2xx.Device;
import com.ftdichip.ftd2xx.FTD2xxException;
import com.ftdichip.ftd2xx.FlowControl;
import com.ftdichip.ftd2xx.Parity;
import com.ftdichip.ftd2xx.Port;
import com.ftdichip.ftd2xx.Service;
import com.ftdichip.ftd2xx.StopBits;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.PrintWriter;
import java.util.zip.CRC32;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Sends and receives data from the USB.
 */
@SuppressWarnings("serial")
public class TestUSBAction extends AbstractAction {
	
	private final Component parent;
	/**
	 * The constructor fills this with exactly 20000 printable characters cycling through codes 32
	 * to 127; for example, index 100 gives 100%96+32 = 36, which is '$'.
	 */
	StringBuffer big = new StringBuffer(20000);

	public TestUSBAction(Component parent, String label) {
		this.putValue(NAME, label);
		this.parent = parent;
		for(int i = 0, cap = big.capacity(); i < cap; i++)
			big.append((char)(i%96+32));
	}

	public void actionPerformed(ActionEvent ev) {
		try {
			Device[] d = Service.listDevices();

			// The receiver is started before the sender so that it is already reading when data
			// arrives; with one device only the sender runs, and with none the exception is shown
			// in a dialog.
			if(d.length > 1)
				suck(d[1]);
			if(d.length <= 0)
				throw new Exception("No FTDI devices found.");
			spew(d[0]);
		} catch(UnsatisfiedLinkError ule) {
			// A missing native library is reported together with the library path and the working
			// directory, to show where it was looked for.
			new ExceptionDialog(ule,
				System.getProperty("java.library.path") +"\n"
				+ System.getProperty("user.dir"));
		} catch(Throwable t) {
			new ExceptionDialog(t);
		}
	}

	/**
	 * Prepare the Device d to send/receive USB data.
	 */
	void open(Device d) throws FTD2xxException {
		d.open();
		d.setUSBParameters(0x1000, 0x1000);
		d.purgeTransmitBuffer();
		d.purgeReceiveBuffer();
		Port p = d.getPort();
		p.setBaudRate(115200);
		p.setDataCharacteristics(
			DataBits.DATA_BITS_8,
			StopBits.STOP_BITS_1,
			Parity.NONE);
		p.setFlowControl(FlowControl.NONE);
	}

	final String data = "Hello, World!";
	/**
	 * The sending thread writes this and the receiving thread reads it: the CRC32 of the line
	 * currently expected, its bytes plus "\r\n".
	 */
	long sentCRC;

	void spew(final Device send) {
		new Thread(new Runnable() {
			public void run() {
				String desc = "";
				try {
					open(send);
					desc = send.
						getDeviceDescriptor().
						getProductDescription();

					// This pause gives the receiving thread time to open its device.
					Thread.sleep(250);
					PrintWriter p = new PrintWriter(
						send.getOutputStream());
					String s = big.toString();
					CRC32 crc = new CRC32();
					crc.update(s.getBytes());
					// The CRC includes the "\r\n" terminator, because the receiver hashes every
					// byte up to and including '\n'.
					crc.update('\r');
					crc.update('\n');
					sentCRC = crc.getValue();
					for(int i = 0; i < 4; i++) {
						System.out.println(
							"sent CRC = " +sentCRC);
						p.print(big.toString() +"\r\n");
						p.flush();
					}
					Thread.sleep(250);
					crc.reset();
					crc.update((data +"\r\n").getBytes());
					sentCRC = crc.getValue();
					System.out.println(
						"sent CRC = " +sentCRC);
					p.print(data +"\r\n");
					p.flush();
					send.close();
				} catch(Throwable t) {
					new ExceptionDialog(t);
					try { send.close(); } catch(FTD2xxException e) { }
					return;
				}
				showMessage(desc + " was successfully tested.");
			}
		}).start();
	}

	void suck(final Device recv) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// length of the final line including "\r\n"
					final int LL = data.length() +2;
					int failures = 0;
					StringBuffer b = new StringBuffer(80);
					CRC32 crc = new CRC32();

					System.out.println("Trying loopback test...");
					open(recv);
					do {
						while(recv.getReceiveQueueStatus() <= 0)
						{
							;
						}
						int c = recv.read();
						if(c > 0) {
							b.append((char)c);
							crc.update(c);
							if(c == '\n') {
								if(crc.getValue() != sentCRC)
									failures++;
		System.out.println("recv CRC = " +crc.getValue());
								// Only the final line ends the loop, at 13 data characters plus
								// "\r\n" = 15; each big line is 20002 long, so it is cleared after
								// its CRC check.
								if(b.length() == LL
								&& b.substring(0, LL-2).equals(data))
								{
									recv.close();
									if(failures == 0)
										showMessage("Loopback succeeded.");
									else
										showMessage("Loopback had "
											+failures +" failures.");
									break;
								}
								b.setLength(0);
								crc.reset();
							}
						}
					} while(true);
				} catch(Throwable t) {
					new ExceptionDialog(t);
					try { recv.close(); } catch(FTD2xxException e) { }
				}
			}
		}).start();
	}

	void showMessage(final String message) {
		// update the UI from the EDT
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(parent, message);
			}
		});
	}
}
