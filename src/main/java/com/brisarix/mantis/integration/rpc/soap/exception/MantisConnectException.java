package com.brisarix.mantis.integration.rpc.soap.exception;

/**
 * @see This exception tells that a call to Mantis has failed
 *
 *
 */
public class MantisConnectException extends Exception {
	private static final long serialVersionUID = 1L;

	public MantisConnectException(String errorMessage, Throwable cause) {
		super(errorMessage, cause);
	}

	/**
	 * Same text as getMessage(): the SOAP fault string or the cause's toString().
	 */
	public String getErrorMessage() {
		return getMessage();
	}
}
