/*
 * A stand-in written for this project for the sign-in and posting service's Android SDK
 * (com.facebook.android): the error type its listeners receive.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
