/*
 * A stand-in written for this project for the sign-in and posting service's Android SDK
 * (com.facebook.android): the sign-in dialog's error type its listeners receive.
 */
package com.facebook.android;

public class DialogError extends Exception {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
