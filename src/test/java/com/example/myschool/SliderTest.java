/*
 * Checks the slide pager on the Studentselect screen, each test after registering a child. Online,
 * the pager must hold an ImageSlideAdapter with three pages whose first image is already drawn,
 * and idleFor(5) must move it one page. Offline, there is no adapter; instead the pager background
 * must change from drawable a to drawable b as real time passes. Repeated pause and resume must
 * leave exactly one new timer thread.
 */
package com.example.myschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.example.myschool.imageslider.ImageSlideAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SliderTest extends AppTest {

	@Test
	public void theServersSlidesShowAndMoveOnEveryFiveSeconds() {
		registerFirstChild();
		Studentselect list = start(new Intent(app, Studentselect.class));
		ViewPager pager = (ViewPager) list.findViewById(R.id.view_pager);
		assertEquals(ImageSlideAdapter.class, pager.getAdapter().getClass());
		assertEquals(3, pager.getAdapter().getCount());
		// The first page's image_display must already carry a drawable when start returns, not
		// merely exist.
		assertNotNull(((ImageView) pager.getChildAt(0).findViewById(R.id.image_display)).getDrawable());
		assertEquals(0, pager.getCurrentItem());
		// Five seconds of idle time take the pager from item 0 to item 1, one slide per period.
		idleFor(5);
		assertEquals(1, pager.getCurrentItem());
	}

	/**
	 * Collects threads by the "Timer-" prefix, which java.util.Timer gives its unnamed threads by
	 * default. Timers from other screens or tests also match, which is why callers compare against
	 * a snapshot.
	 */
	static List<Thread> timers() {
		List<Thread> timers = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Timer-"))
				timers.add(t);
		return timers;
	}

	@Test
	public void offlineTheLocalImagesTakeTurns() throws InterruptedException {
		registerFirstChild();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Snapshot taken before the screen exists, so only timers the screen itself starts are
		// counted at the end.
		List<Thread> before = timers();
		ActivityController<Studentselect> screen = Robolectric.buildActivity(Studentselect.class, new Intent(app, Studentselect.class)).setup();
		idle();
		ViewPager pager = (ViewPager) screen.get().findViewById(R.id.view_pager);
		assertNull(pager.getAdapter());
		// Real time must pass here, so the test sleeps and then runs idle() so that posted work
		// reaches the pager. The first image shows after 1.5 s, and the second after a further 4
		// s.
		Thread.sleep(1500);
		idle();
		assertEquals(R.drawable.a, shadowOf(pager.getBackground()).getCreatedFromResId());
		Thread.sleep(4000);
		idle();
		assertEquals(R.drawable.b, shadowOf(pager.getBackground()).getCreatedFromResId());

		// each pause stops the turns and each resume starts them once again
		screen.pause().resume().pause().resume();
		// A cancelled java.util.Timer's thread ends on its own shortly after, not at once, so the
		// half second lets stopped timers drop out of the thread list.
		Thread.sleep(500);
		List<Thread> running = timers();
		// After removing the snapshot only timers created by this screen remain. Two pause/resume
		// rounds leaving one means each pause must have ended the previous resume's timer.
		running.removeAll(before);
		assertEquals(1, running.size());
	}
}
