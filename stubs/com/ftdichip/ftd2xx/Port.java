/* Stand-in for the FTDI D2XX Java library, which is not served: the serial settings, which the simulated device needs none of. */
package com.ftdichip.ftd2xx;

public class Port {
	public void setBaudRate(int rate) {
	}

	public void setDataCharacteristics(DataBits dataBits, StopBits stopBits, Parity parity) {
	}

	public void setFlowControl(FlowControl flowControl) {
	}

	public void setRTS(boolean on) {
	}

	public void setDTR(boolean on) {
	}
}
