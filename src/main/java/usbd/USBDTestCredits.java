/*
 * Reads the credit count, sends resetoffsets, orders 10 credits, prints the device's messages,
 * then accepts two messages and reads the credit count after each one.
 */
package usbd;

import java.util.Vector;

public class USBDTestCredits {
	public static void main(String[] args) throws Exception {
		USBD usbd = new USBD();

		long remainingCredits = usbd.getRemainingCredits();
		System.out.println("Remaining credits is " + remainingCredits);

		// debugCommandVoid is the public way to send an arbitrary command with no data.
		usbd.debugCommandVoid("resetoffsets");

		int requestCount = 10;
		System.out.println("Requesting credits...");
		usbd.normalOrder(requestCount);

		System.out.println("Messages for server...");
		Vector<String> v = usbd.getMessages(0);
		for (int i = 0; i < v.size(); i++) {
			System.out.println("v[i]=" + v.get(i));
		}

		System.out.println("Updating credits...");
		// With requestCount 10 this gives msg 21.
		int msg = 2 * requestCount + 1;
		int tag = 712201468;
		usbd.acceptMessage(tag, msg);

		remainingCredits = usbd.getRemainingCredits();
		System.out.println("Remaining credits after normal order is done " + remainingCredits);

		tag = 870088490;
		msg = 20;
		usbd.acceptMessage(tag, msg);
		remainingCredits = usbd.getRemainingCredits();
		System.out.println("Remaining credits after spontanious is done " + remainingCredits);
	} // main
}// class
