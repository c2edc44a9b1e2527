/*
 * Stand-in for the Facebook SDK (com.facebook.android): an error that Facebook answered.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
