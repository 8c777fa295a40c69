/*
 * Checked exception holding a server error code and message; the message also becomes the standard
 * exception detail.
 */
package com.zalmeto.crm.exception;

public class ServerBusinessException extends Exception {
	
	public String errorCode = "";
	public String errorMessage = "";
	
	public ServerBusinessException(String errorCode, String errorMessage) {
		super(errorMessage);
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
	
}
