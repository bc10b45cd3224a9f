package usbd;

/** Exception raised when a different than expected response comes back. */
public class USBDUnexpectedResponseException extends USBDRetryableException {

	public USBDUnexpectedResponseException(String s) {
		super(s);
	}
}
