/*
 * Starts a local ContentServer on port 8087, builds the launcher under Robolectric with native
 * graphics and, when the section property is set, taps that grid cell and builds whatever activity
 * the tap started. It then draws the shown window into target/launch.png and prints the class name
 * of the screen, followed by its visible texts. The server is stopped in the finally block, so the
 * port is freed even when a step throws.
 */
package com.obvizo.v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.server.ContentServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -q test -Dtest=Launch [-Dsection=N]`. Runs the content stand-in, opens the
 * launcher (and section N, as a tap on its cell), renders the screen to target/launch.png and
 * prints the texts seen on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		ContentServer server = new ContentServer(8087);
		server.start();
		try {
			Activity screen = Robolectric.buildActivity(SwipeActivity.class).setup().get();
			settle();
			// An empty default means no property was given, and the launcher itself is rendered; a
			// non-numeric value makes Integer.parseInt throw.
			String section = System.getProperty("section", "");
			if (!section.isEmpty()) {
				GridView grid = (GridView) screen.findViewById(R.id.home_grid);
				int n = Integer.parseInt(section);
				// n serves as position and id alike; getChildAt(n) is null when cell n has not
				// been laid out.
				grid.performItemClick(grid.getChildAt(n), n, n);
				settle();
				// The shadow only records the started intent; building its named class with the
				// same intent is what runs the detail screen, and the launcher stays the screen
				// when nothing was started.
				Intent detail = shadowOf(screen).getNextStartedActivity();
				if (detail != null && detail.getComponent() != null) {
					screen = Robolectric.buildActivity(Class.forName(detail.getComponent().getClassName()).asSubclass(Activity.class), detail).setup().get();
					settle();
				}
			}
			View decor = screen.getWindow().getDecorView();
			// The decor must already be laid out, since a zero width or height makes createBitmap
			// throw.
			Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bmp));
			try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println(screen.getClass().getSimpleName() + ":");
			printTexts(decor);
		} finally {
			server.stop();
		}
	}

	/** Runs the main looper, with the clock and short sleeps, until loads and slides are done. */
	private static void settle() throws InterruptedException {
		// 40 rounds of 25 ms real sleep plus 50 ms of looper clock: about 1 s for background
		// threads and 2 s of looper time for posted delays.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private static void printTexts(View v) {
		// A hidden or wholly off-screen view is skipped together with its whole subtree.
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
		// Only non-blank texts are printed, two spaces in, under the screen name.
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
	}
}
