package usbd;

/** Exception dealing with a <code>null</code> response. */
public class USBDNullResponseException extends USBDRetryableException {

}
