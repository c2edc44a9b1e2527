/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: a push as it arrives, with its sender and
 * its notification's title and body. A push with neither title nor body is data only and has no
 * notification.
 */
package com.google.firebase.messaging;

public class RemoteMessage {

	private final String from;
	private final Notification notification;

	public RemoteMessage(String from, String title, String body) {
		// Built here from sender, title and body, where Firebase builds a RemoteMessage from a
		// Bundle.
		this.from = from;
		this.notification = (title == null && body == null) ? null : new Notification(title, body);
	}

	public String getFrom() {
		return from;
	}

	public Notification getNotification() {
		return notification;
	}

	public static class Notification {
		private final String title;
		private final String body;

		Notification(String title, String body) {
			this.title = title;
			this.body = body;
		}

		public String getTitle() {
			return title;
		}

		public String getBody() {
			return body;
		}
	}
}
