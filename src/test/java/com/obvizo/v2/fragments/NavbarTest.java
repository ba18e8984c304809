/*
 * Drives a section's SimpleNavbarFragment inside SwipeActivity, with a ContentServer running on
 * port 8087. Setup clicks the launcher grid's second cell, lets the main looper run for 500 ms and
 * then looks up the fragment in swipe_content. The tests click views inside the fragment's
 * mNavbar. They check that the back button returns to the home grid and is removed when hidden,
 * and that right buttons added with a listener pass their clicks to it. They also check that
 * sharing through SharingManagerActivity starts a chooser wrapping a plain-text send intent.
 */
package com.obvizo.v2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.activities.SharingManagerActivity;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.server.ContentServer;
import com.obvizo.v2.views.CommonNavbarButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The navbar of a section's screen: its back button and the buttons screens add, with their listeners. */
@RunWith(RobolectricTestRunner.class)
public class NavbarTest {

	private ContentServer server;
	private SwipeActivity activity;
	private SimpleNavbarFragment section;

	@Before
	public void openSection() {
		server = new ContentServer(8087);
		server.start();
		activity = Robolectric.buildActivity(SwipeActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.home_grid);
		// Position and id 1 select the second cell. The fragment it opens is only read after
		// settle has let the transaction run.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		settle();
		section = (SimpleNavbarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.swipe_content);
	}

	@After
	public void stop() {
		server.stop();
	}

	private static void settle() {
		// Runs the main-looper tasks due within the next 500 ms of simulated time, so delayed
		// transactions finish before any assertion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void backButtonActsAsTheBackKey() {
		section.showBackButton(true);
		((ViewGroup) section.mNavbar.findViewById(R.id.navbar_left)).getChildAt(0).performClick();
		settle();
		assertTrue(activity.findViewById(R.id.home_grid).isShown());
		section.showBackButton(false);
		// Hiding the back button removes its view rather than only making it invisible.
		assertEquals(0, ((ViewGroup) section.mNavbar.findViewById(R.id.navbar_left)).getChildCount());
	}

	@Test
	public void buttonsCallTheirListeners_shareStartsTheChooserWithTextAndUrl() {
		final List<CharSequence> heard = new ArrayList<CharSequence>();
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button's content description names it, so heard records the click order.
				heard.add(v.getContentDescription());
			}
		};
		CommonNavbarButton ok = CommonNavbarButton.createOkButton(activity, 1);
		CommonNavbarButton[] buttons = {CommonNavbarButton.createOverflowButton(activity, 1), CommonNavbarButton.createAddCalendarButton(activity, 1), ok};
		for (CommonNavbarButton b : buttons) {
			// Each button is added and then clicked before the next one is added. The expected
			// list therefore follows the array order.
			section.mNavbar.addRightButton(b, listener);
			b.performClick();
		}
		assertEquals("[overflow, add calendar, ok]", heard.toString());
		// The ok button is a TextView whose label reads OK.
		assertEquals("OK", ((TextView) ok).getText().toString());

		CommonNavbarButton share = CommonNavbarButton.createShareButton(activity, 1);
		section.mNavbar.addRightButton(share, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title and the URL end up joined by a newline in EXTRA_TEXT, as the last
				// assertion checks.
				SharingManagerActivity.startActivity(activity, 1, "Night show", "http://127.0.0.1:8087/live/2", "live2");
			}
		});
		share.performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual send intent in its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Night show\nhttp://127.0.0.1:8087/live/2", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
