package usbd;

/** Super class for all retryable USBD exceptions. */
public abstract class USBDRetryableException extends Exception {
	/**
	 * commandGeneral retries these for up to three attempts; other exceptions are not retried.
	 */
	public USBDRetryableException() {
	}

	public USBDRetryableException(String s) {
		super(s);
	}
}
