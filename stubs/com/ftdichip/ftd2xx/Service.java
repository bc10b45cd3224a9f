/* Stand-in for the FTDI D2XX Java library, which is not served. */
package com.ftdichip.ftd2xx;

/**
 * Lists the connected devices: the simulated T.O.V.A. USB device, unless the
 * system property ftd2xx.devices is 0 (no device connected).
 */
public class Service {
	public static Device[] listDevices() throws FTD2xxException {
		if (Integer.getInteger("ftd2xx.devices", 1) == 0) return new Device[0];
		return new Device[] { new Device(TovaDevice.get()) };
	}
}
