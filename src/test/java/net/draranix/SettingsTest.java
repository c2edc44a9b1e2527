/*
 * Checks OptionActivity's settings list and the account screen it opens. Tapping a row stands for
 * the user's choice, and the results are read back from the preferences that NetUtils stores.
 */
package net.draranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends PortalTestCase {

	private OptionActivity openSettings() {
		OptionActivity settings = Robolectric.buildActivity(OptionActivity.class).setup().get();
		// Idling runs anything the list posted while being set up, before any row is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	private static void tap(OptionActivity settings, int position) {
		ListView list = settings.getListView();
		// performItemClick needs a row view, so the adapter builds a new one for the position,
		// with the position also given as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void thePushCheckboxTurnsPushOn() {
		OptionActivity settings = openSettings();
		// Row 0 is the push check box; one tap stores "push" as true.
		tap(settings, 0);
		assertTrue(NetUtils.getPrefBoolean(context(), "push", false));
	}

	@Test
	public void theAccountScreenKeepsIdAndPasswordOnBack() {
		OptionActivity settings = openSettings();
		tap(settings, 1);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(SettingAccountActivity.class.getName(), intent.getComponent().getClassName());

		// The id is stored before the account screen is built, so the screen shows it in its id
		// field.
		NetUtils.putPrefString(context(), "id", "player1");
		SettingAccountActivity account = Robolectric.buildActivity(SettingAccountActivity.class, intent).setup().get();
		assertEquals("player1", ((EditText) account.findViewById(R.id.SettingIdEt)).getText().toString());
		((EditText) account.findViewById(R.id.SettingIdEt)).setText("player2");
		((EditText) account.findViewById(R.id.SettingPwEt)).setText("secret");
		// Back saves both fields to the "id" and "password" preferences and finishes the screen.
		account.onBackPressed();

		assertEquals("player2", NetUtils.getPrefString(context(), "id", ""));
		assertEquals("secret", NetUtils.getPrefString(context(), "password", ""));
		assertTrue(account.isFinishing());
	}
}
