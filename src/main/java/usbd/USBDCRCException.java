package usbd;

/** Exception dealing with a mismatched checksum. */
public class USBDCRCException extends USBDRetryableException {
	/**
	 * expected is the checksum the device sent; got is the one computed here.
	 */
	public USBDCRCException(long expected, long got) {
		super("Warning: checksum not valid, expected " + expected + ", got " + got);
	}
}
