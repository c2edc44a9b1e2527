/*
 * Checks push handling: FCMService turns a message into notification 0, whose pending intent opens
 * the screen below PushActivity in the task list, and it keeps new registration tokens.
 * PushActivity shows the message in an alert, and its negative button opens the screen named in
 * the "ActivityName" extra.
 */
package net.draranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends PortalTestCase {

	/**
	 * Only topActivity is set, since that is all these tests read from the task info.
	 */
	private static ActivityManager.RunningTaskInfo task(String topActivity) {
		ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
		info.topActivity = new ComponentName("net.draranix", topActivity);
		return info;
	}

	@Test
	public void aPushBecomesNotification0ThatOpensTheTopScreen() {
		// PushActivity is on top of the first task and MyPageActivity of the second; since the
		// notification is expected to open MyPageActivity, a PushActivity on top is skipped.
		shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(
				task("net.draranix.PushActivity"), task("net.draranix.MyPageActivity")));
		FCMService service = Robolectric.buildService(FCMService.class).create().get();
		service.onMessageReceived(new RemoteMessage("sender", "Event", "The winter event has begun."));

		Notification notification = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0);
		assertEquals("Event", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("The winter event has begun.", notification.extras.getString(Notification.EXTRA_TEXT));
		// The intent saved in the notification's PendingIntent is the one a tap would start.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("net.draranix.MyPageActivity", opens.getComponent().getClassName());
	}

	@Test
	public void aNewTokenIsKeptForTheGrant() {
		// Before any token has arrived, the stored token reads "empty".
		assertEquals("empty", FCMService.getRegistrationToken(context()));
		Robolectric.buildService(FCMService.class).create().get().onNewToken("token-1");
		assertEquals("token-1", FCMService.getRegistrationToken(context()));
	}

	@Test
	public void thePushScreenShowsTheMessageAndDisplayOpensTheNamedScreen() {
		Intent intent = new Intent(context(), PushActivity.class).putExtra("gcm_msg", "Hello")
				.putExtra("ActivityName", "net.draranix.OptionActivity");
		PushActivity push = Robolectric.buildActivity(PushActivity.class, intent).setup().get();
		assertEquals(context().getString(R.string.app_name), title(shownAlert()));
		assertEquals("Hello", ((TextView) shownAlert().findViewById(R.id.PushTv)).getText().toString());

		// The negative button starts the activity named in "ActivityName" and finishes the push
		// screen.
		press(shownAlert(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("net.draranix.OptionActivity", shadowOf(push).getNextStartedActivity().getComponent().getClassName());
		assertTrue(push.isFinishing());
	}
}
