/*
 * Reads lines typed on standard input, sends each one raw to the first FTDI device found, and
 * prints its single reply line, or null after waiting 30 seconds.
 */
package usbd;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Test Class for interacting with the USBD.
 *
 */
public class USBDTestCmd {

	public static void main(String[] args) throws Exception {
		USBD usbd = new USBD();

		BufferedReader bis = new BufferedReader(new InputStreamReader(System.in));
		while (true) {
			System.out.print("Enter a line: ");
			String l = bis.readLine();
			System.out.println(l);
			usbd.myTransmit(l);

			String rl = usbd.myReadline(30000);
			System.out.println("Other side sent back: " + rl);
		}
	}
}
