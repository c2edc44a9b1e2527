/*
 * Checks StartActivity, the splash, against the served portal: the push question on first run, the
 * version and maintenance checks that stop the game list from loading, the network error and its
 * retry, and the screen that opens for one game or for several. The splash does its work in
 * AsyncTasks, so tests wait with waitFor and with a marker task queued on the serial executor.
 * Each test changes one portal file with servePortalWith before the activity is built. The
 * activity is paused after every test.
 */
package net.draranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.sun.net.httpserver.HttpServer;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.draranix.userwidget.BasicAuthTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends PortalTestCase {

	private ActivityController<StartActivity> controller = null;

	/**
	 * Pausing cancels the splash's DelayTask, which otherwise waits on.
	 */
	@After
	public void pause() {
		if (controller != null) {
			controller.pause();
		}
	}

	/**
	 * peekNextStartedActivity waits without taking the intent; getNextStartedActivity then takes
	 * it, so each intent is handed out once.
	 */
	private Intent launched() throws Exception {
		waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
		return shadowOf(controller.get()).getNextStartedActivity();
	}

	@Test
	public void firstRunAsksForPushThenOpensThePortalForTwoGames() throws Exception {
		// "init" is unset, so this is a first run and the push question is expected before the
		// game list.
		controller = Robolectric.buildActivity(StartActivity.class).setup();
		waitFor(() -> shownAlert() != null);
		assertEquals(context().getString(R.string.push_title_dialog), title(shownAlert()));
		press(shownAlert(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(NetUtils.getPrefBoolean(context(), "push", false));
		// Both "push" and "old_push" are stored as true when the question is answered yes.
		assertTrue(NetUtils.getPrefBoolean(context(), "old_push", false));

		Intent intent = launched();
		assertEquals(PortalActivity.class.getName(), intent.getComponent().getClassName());
		// The served games.xml holds two games, so the portal screen opens instead of a single
		// game's page.
		assertEquals(2, ((Object[]) intent.getSerializableExtra("GameListXmlObject")).length);
		assertEquals(HOST_URL, NetUtils.getPrefString(context(), "host_url", ""));
	}

	@Test
	public void oneGameOpensItsMyPage() throws Exception {
		// With "init" already true, the test waits for no push question and expects the game list
		// to be read straight away.
		NetUtils.putPrefBoolean(context(), "init", true);
		servePortalWith("mb/games.xml", "<GameList><Games><Game><Title>My Page</Title><URL>" + HOST_URL
				+ "lang.html</URL></Game></Games></GameList>");
		controller = Robolectric.buildActivity(StartActivity.class).setup();

		Intent intent = launched();
		assertEquals(MyPageActivity.class.getName(), intent.getComponent().getClassName());
		// The test expects the My Page URL to be HOST_URL plus "ja/", not the lang.html URL given
		// in the game list.
		assertEquals(HOST_URL + "ja/", intent.getStringExtra("MyPageUrl"));
	}

	/**
	 * The dialog shown, after the game list would have been read had it been asked for.
	 */
	private AlertDialog blockingDialog() throws Exception {
		controller = Robolectric.buildActivity(StartActivity.class).setup();
		// The marker task is queued behind the AsyncTasks that setup started on the default serial
		// executor, so it counts down only after all of them have run.
		CountDownLatch tasksDone = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
		assertTrue(tasksDone.await(20, TimeUnit.SECONDS));
		waitFor(() -> shownAlert() != null);
		// "init" is still false, which shows that the game list was never read while the dialog
		// blocked it.
		assertFalse("game list loaded", NetUtils.getPrefBoolean(context(), "init", false));
		assertFalse(shadowOf(shownAlert()).isCancelable());
		return shownAlert();
	}

	@Test
	public void aNewerMinorVersionForcesTheUpdateAndKeepsTheGameListFromLoading() throws Exception {
		// A served version of 1.1.0 is expected to count as newer than the app's version.
		servePortalWith("mb/version-android.xml", "<VersionList><Version>1.1.0</Version></VersionList>");
		AlertDialog dialog = blockingDialog();
		assertEquals(context().getString(R.string.version_dialog_title), title(dialog));

		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// The positive button opens an ACTION_VIEW intent, stores "end" as true and finishes the
		// splash.
		assertEquals(Intent.ACTION_VIEW, shadowOf(controller.get()).getNextStartedActivity().getAction());
		assertTrue(NetUtils.getPrefBoolean(context(), "end", false));
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void versionsCompareByTheNumberOfEachPart() throws Exception {
		// Each pair would compare the other way as text: "1.9.0" is greater as a string because
		// '9' comes after '1', but 9 < 10 by number; "2.1" must count as newer than "2", so a
		// missing part is lower than any given part.
		for (String[] versions : new String[][] { { "1.9.0", "1.10.0" }, { "2", "2.1" } }) {
			// Sets the app's own versionName that the splash compares against.
			shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionName = versions[0];
			servePortalWith("mb/version-android.xml", "<VersionList><Version>" + versions[1] + "</Version></VersionList>");
			AlertDialog dialog = blockingDialog();
			assertEquals(context().getString(R.string.version_dialog_title), title(dialog));
			dialog.dismiss();
			// Dismissing and pausing clears the way for the next round, so shownAlert finds only
			// that round's dialog and the earlier splash's DelayTask stops.
			controller.pause();
		}
	}

	@Test
	public void anUnreachablePortalShowsTheNetworkError() throws Exception {
		// An empty folder means every portal file is missing, which is expected to give the
		// network error.
		server.serve(folder.newFolder());
		controller = Robolectric.buildActivity(StartActivity.class).setup();
		waitFor(() -> shownAlert() != null);
		assertEquals(context().getString(R.string.net_error_title_dialog), title(shownAlert()));
	}

	@Test
	public void maintenanceKeepsTheGameListFromLoadingAndEnds() throws Exception {
		// A maintenance value of 1 blocks the game list; yes stores "end" and finishes the splash.
		servePortalWith("mb/maintenance.xml", "<MaintenanceList><Maintenance>1</Maintenance></MaintenanceList>");
		AlertDialog dialog = blockingDialog();
		assertEquals(context().getString(R.string.maintenance_dialog_title), title(dialog));

		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(NetUtils.getPrefBoolean(context(), "end", false));
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void aGameListThatCannotBeReadShowsTheNetworkErrorAndItsButtonRetries() throws Exception {
		NetUtils.putPrefBoolean(context(), "init", true);
		// Removing games.xml makes the game list unreadable, while the version and maintenance
		// files are still served.
		servePortalWith("mb/games.xml", null);
		controller = Robolectric.buildActivity(StartActivity.class).setup();
		waitFor(() -> shownAlert() != null);
		assertEquals(context().getString(R.string.net_error_title_dialog), title(shownAlert()));

		// The full portal is served again before the error's positive button is pressed, so the
		// retry is expected to reach the portal screen.
		server.serve(host.PortalServer.PORTAL);
		press(shownAlert(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(PortalActivity.class.getName(), launched().getComponent().getClassName());
	}

	@Test
	public void theSignInForAPortalThatAsksForItAnswersThatHostOnly() throws Exception {
		// Port 0 lets the system pick a free port; every request gets a 401 with no body, -1 being
		// the length.
		HttpServer guarded = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		guarded.createContext("/", exchange -> {
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
		});
		guarded.start();
		try {
			// get() waits for the task to finish; the task is expected to leave a default
			// Authenticator that answers only for the host it was given.
			new BasicAuthTask().execute("http://localhost:" + guarded.getAddress().getPort() + "/mb/games.xml").get();
			assertNotNull(Authenticator.requestPasswordAuthentication("localhost", null, 80, "http", "portal", "basic"));
			assertNull(Authenticator.requestPasswordAuthentication("other.example", null, 80, "http", "portal", "basic"));
		} finally {
			guarded.stop(0);
			// The default Authenticator is global to the JVM, so it is cleared here whatever the
			// result, or it would answer in other tests.
			Authenticator.setDefault(null);
		}
	}
}
