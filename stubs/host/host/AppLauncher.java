/*
 * The start command's host, in the Android launcher's place: under Robolectric it serves
 * stubs/portal (PortalServer), starts StartActivity as the launcher does and follows each activity
 * that the app starts, then prints the activity and any dialog it reached and writes a PNG of that
 * screen to target/screen.png. Run by the README's start command.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import net.draranix.StartActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	/** How long the app may stay on one screen before that screen counts as reached. */
	private static final long SETTLE_MILLIS = 8000;

	private static final int WIDTH = 480;
	private static final int HEIGHT = 800;

	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		PortalServer.start();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
		long settled = System.currentTimeMillis();
		while (System.currentTimeMillis() - settled < SETTLE_MILLIS) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			// Only intents naming a component are followed; an implicit intent such as
			// ACTION_VIEW, which Android would resolve to an activity, is skipped here.
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				// The previous activity is never paused or stopped, unlike on Android, where
				// starting a new screen pauses the one before it.
				activity = Robolectric.buildActivity(type, next).setup().get();
				settled = System.currentTimeMillis();
			}
			Thread.sleep(100);
		}

		Bitmap screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		draw(activity.getWindow().getDecorView(), canvas, View.MeasureSpec.EXACTLY);
		System.out.println("Activity: " + activity.getClass().getName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + (dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle() : dialog));
			draw(dialog.getWindow().getDecorView(), canvas, View.MeasureSpec.AT_MOST);
		}
		try (OutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/screen.png");
	}

	/**
	 * Lays the view out within the screen and draws it centred.
	 */
	private static void draw(View view, Canvas canvas, int mode) {
		view.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, mode), View.MeasureSpec.makeMeasureSpec(HEIGHT, mode));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		canvas.save();
		canvas.translate((WIDTH - view.getMeasuredWidth()) / 2f, (HEIGHT - view.getMeasuredHeight()) / 2f);
		view.draw(canvas);
		canvas.restore();
	}
}
