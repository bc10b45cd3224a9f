/* Stand-in for the FTDI D2XX Java library, which is not served: the values USBD uses. */
package com.ftdichip.ftd2xx;

public enum Parity {
	NONE, ODD, EVEN
}
