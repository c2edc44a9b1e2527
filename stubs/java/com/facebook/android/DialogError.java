/*
 * Stand-in for the Facebook SDK (com.facebook.android): the error of the sign-in dialog.
 */
package com.facebook.android;

public class DialogError extends Exception {

	public DialogError(String message) {
		super(message);
	}
}
