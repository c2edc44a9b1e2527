/*
 * Checks PortalActivity's game list: portalFor hands the activity a Game array through the
 * "GameListXmlObject" extra and opens it. Tests then click list rows and the enter button and read
 * which activity was started or which dialog is shown. One test takes the active network away to
 * check the error path.
 */
package net.draranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import net.draranix.xml.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PortalActivityTest extends PortalTestCase {

	/**
	 * Game i gets the title "Game i" and urls[i], so the list rows follow the order of the
	 * arguments.
	 */
	private PortalActivity portalFor(String... urls) {
		Game[] games = new Game[urls.length];
		for (int i = 0; i < urls.length; i++) {
			games[i] = new Game();
			games[i].title = "Game " + i;
			games[i].url = urls[i];
		}
		Intent intent = new Intent(context(), PortalActivity.class).putExtra("GameListXmlObject", games);
		return Robolectric.buildActivity(PortalActivity.class, intent).setup().get();
	}

	@Test
	public void enterOpensThePlatformPageOfTheChosenGame() {
		PortalActivity portal = portalFor(HOST_URL + "lang.html", BASE_URL + "plat/index.html");
		ListView list = (ListView) portal.findViewById(R.id.PortalListView);
		// Picks row 1; idling lets the rows redraw, after which row 0's check box is expected to
		// be hidden, so only the picked row stays marked.
		list.performItemClick(list.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.ListViewCheckBox).getVisibility());
		portal.findViewById(R.id.PortalEnterBtn).performClick();

		Intent intent = shadowOf(portal).getNextStartedActivity();
		assertEquals(PlatSelectActivity.class.getName(), intent.getComponent().getClassName());
		// Enter passes the picked game's URL, here the second one, in the "PlatSelectUrl" extra.
		assertEquals(BASE_URL + "plat/index.html", intent.getStringExtra("PlatSelectUrl"));
	}

	@Test
	public void enterWithoutNetworkShowsTheNetworkError() {
		PortalActivity portal = portalFor(HOST_URL + "lang.html", BASE_URL + "plat/index.html");
		// With no active network info, enter must start nothing and show the network error
		// instead.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		portal.findViewById(R.id.PortalEnterBtn).performClick();

		assertNull(shadowOf(portal).getNextStartedActivity());
		assertEquals(context().getString(R.string.net_error_title_dialog), title(shownAlert()));
	}
}
