/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which is not served here.
 * Only the members that FCMService calls; Firebase calls onMessageReceived for each push and
 * onNewToken for each new registration token (tests play Firebase's part).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage message) {
	}

	public void onNewToken(String token) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
