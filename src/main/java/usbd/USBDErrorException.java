package usbd;

/** Exception dealing with an error from the USBD. */
public class USBDErrorException extends USBDRetryableException {
	/**
	 * The message keeps the device's "Error: " prefix.
	 */
	public USBDErrorException(String s) {
		super(s);
	}
}
