/*
 * Common base of the app's Robolectric tests: before each test it starts host.PortalServer, and it
 * builds the URLs that the tests and the splash preferences point at. It also holds helpers that
 * the subclasses share. These run the main looper until background work shows a result, find and
 * press the showing alert, record the answer to an HTTP sign-in request, and serve a copy of the
 * portal files with one file changed. JUnit 4 runs this class's @Before before any subclass
 * @Before, so the server is up when a subclass opens its activity.
 */
package net.draranix;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import host.PortalServer;

/**
 * The portal stand-in for each test, and waiting as the app's background tasks need.
 */
public abstract class PortalTestCase {

	protected static final String BASE_URL = "http://localhost:" + PortalServer.PORT + "/";
	/**
	 * The "mb/" folder of the served portal; the splash preferences store it as "host_url".
	 */
	protected static final String HOST_URL = BASE_URL + "mb/";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected PortalServer server = null;

	@Before
	public void startPortal() throws IOException {
		server = PortalServer.start();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs the main looper until the condition holds, while background tasks go on.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The limit is 20 seconds of wall time, not looper time, because the awaited work runs on
		// real background threads.
		long end = System.currentTimeMillis() + 20000;
		// Idling once first lets a condition that is already met by posted work pass without any
		// sleep.
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Every 50 ms the looper is drained again, so results that background threads posted
			// meanwhile reach the condition.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * The alert dialog on show, or null.
	 */
	protected static AlertDialog shownAlert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only the most recently created alert counts; if that one was dismissed, this gives null
		// even if an older alert is still showing.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/**
	 * Presses a button of the dialog; its listener runs on the main looper.
	 */
	protected static void press(AlertDialog dialog, int which) {
		// getButton gives null for a button that the dialog does not have, so which must name one
		// it shows.
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String title(AlertDialog dialog) {
		// A dialog with no title gives the string "null" rather than null.
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	/**
	 * What the web view client answers when host asks for a sign-in: "cancel" or "proceed NAME".
	 */
	protected static String authAnswer(WebViewClient client, WebView webView, String host) {
		// An array, because the anonymous handler can only write to an effectively final local;
		// "none" is left when the client neither cancels nor proceeds before returning.
		final String[] answer = { "none" };
		client.onReceivedHttpAuthRequest(webView, new HttpAuthHandler() {
			@Override
			public void cancel() {
				answer[0] = "cancel";
			}

			@Override
			public void proceed(String name, String password) {
				answer[0] = "proceed " + name;
			}
		}, host, "portal");
		return answer[0];
	}

	/**
	 * Serves a copy of stubs/portal with one file replaced, or removed when content is null.
	 */
	protected void servePortalWith(String path, String content) throws IOException {
		Path copy = folder.newFolder().toPath();
		Path portal = PortalServer.PORTAL.toPath();
		// Files.walk lists each directory before its contents, so createDirectories always runs
		// before the copies into it.
		try (Stream<Path> files = Files.walk(portal)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				// The relative path is resolved as a string, so the copy also works if the two
				// paths belong to different file systems.
				Path target = copy.resolve(portal.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					Files.copy(file, target);
				}
			}
		}
		// Files.delete throws if the file is missing, so path must name a file that exists in the
		// portal.
		Files.delete(copy.resolve(path));
		if (content != null) {
			// The replacement is written as UTF-8 bytes.
			Files.write(copy.resolve(path), content.getBytes(StandardCharsets.UTF_8));
		}
		// Every test that calls this serves its own fresh copy.
		server.serve(copy.toFile());
	}

	/**
	 * The preferences that the splash leaves for the screens after it.
	 */
	protected static void splashDone(String language) {
		// These four keys are what the screens after the splash read; "init" set to true marks the
		// splash as already run.
		NetUtils.putPrefString(context(), "base_url", BASE_URL);
		NetUtils.putPrefString(context(), "host_url", HOST_URL);
		NetUtils.putPrefString(context(), "language", language);
		NetUtils.putPrefBoolean(context(), "init", true);
	}
}
