/* Stand-in for the FTDI D2XX Java library, which is not served. */
package com.ftdichip.ftd2xx;

public class DeviceDescriptor {
	public String getManufacturer() {
		return "FTDI";
	}

	public String getSerialNumber() {
		return TovaDevice.SERIAL;
	}

	public String getProductDescription() {
		return "T.O.V.A. USB Device";
	}
}
