/* Stand-in for the Qoppa PDF viewer library, which is not served. */
package com.qoppa.pdf;

public class PDFException extends Exception {
	public PDFException(String message, Throwable cause) {
		super(message, cause);
	}
}
