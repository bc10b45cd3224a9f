/* Stand-in for the FTDI D2XX Java library, which is not served: a device whose other end is the simulated T.O.V.A. USB device. */
package com.ftdichip.ftd2xx;

import java.io.OutputStream;

public class Device {
	private final TovaDevice tova;

	Device(TovaDevice tova) {
		this.tova = tova;
	}

	public void open() throws FTD2xxException {
	}

	public void close() throws FTD2xxException {
	}

	public void setUSBParameters(int inSize, int outSize) throws FTD2xxException {
	}

	public void purgeTransmitBuffer() throws FTD2xxException {
		tova.purgeInput();
	}

	public void purgeReceiveBuffer() throws FTD2xxException {
		tova.purgeOutput();
	}

	public Port getPort() {
		return new Port();
	}

	public DeviceDescriptor getDeviceDescriptor() {
		return new DeviceDescriptor();
	}

	public int getTransmitQueueStatus() throws FTD2xxException {
		return 0;
	}

	public int getReceiveQueueStatus() throws FTD2xxException {
		return tova.available();
	}

	public void write(int b) throws FTD2xxException {
		tova.receive((char) b);
	}

	/** The next byte from the device, or -1 when it has sent nothing. */
	public int read() throws FTD2xxException {
		return tova.send();
	}

	public OutputStream getOutputStream() {
		return new OutputStream() {
			@Override
			public void write(int b) {
				tova.receive((char) b);
			}
		};
	}

	@Override
	public String toString() {
		return "Device[" + TovaDevice.SERIAL + "]";
	}
}
