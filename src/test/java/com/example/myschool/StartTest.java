/*
 * Tests where the splash screen leads. With no child stored it must start RegActivity. Once a
 * child is stored, the RegActivity it starts must forward straight to Studentselect. The skip
 * button must take the same route without waiting. passSplash is also used by StartExample to
 * reach the screen after the splash.
 */
package com.example.myschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTest {

	// Lets the splash time pass. On days divisible by 5 the splash asks for a newer version first:
	// the service runs and the upgrade dialog is put off with Remind Later.
	static Intent passSplash(SplashScreen splash) {
		// Calendar.getInstance() reads the real date, so this branch runs only on days 5, 10, 15,
		// 20, 25 and 30. For example, on day 10, 10 % 5 == 0, and the version-check service must
		// be the next service started.
		if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) % 5 == 0) {
			Intent service = shadowOf(splash.getApplication()).getNextStartedService();
			assertEquals(UpdateVersionWebService.class.getName(), service.getComponent().getClassName());
			// The service is created and onHandleIntent is called directly, because Robolectric
			// only records started services and does not run them. idle() then delivers the reply
			// so that the dialog can appear.
			Robolectric.buildService(UpdateVersionWebService.class).create().get().onHandleIntent(service);
			idle();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		}
		// Four seconds cover the splash's own delay with a margin.
		idleFor(4);
		// Returns null if nothing was started. The call also removes the intent, so a later call
		// sees only later starts.
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void splashOpensRegistrationThenTheChildrenOnceOneIsStored() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertNotNull(splash.findViewById(R.id.schoollogo));
		Intent next = passSplash(splash);
		assertEquals(RegActivity.class.getName(), next.getComponent().getClassName());

		registerFirstChild();
		splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// With a child stored, the logo view must also hold an image, not merely be present.
		assertNotNull(((ImageView) splash.findViewById(R.id.schoollogo)).getDrawable());
		// Even with a child stored the splash goes through RegActivity. Starting it here checks
		// that it then forwards to Studentselect.
		RegActivity reg = start(passSplash(splash));
		assertEquals(Studentselect.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void skipGoesStraightOn() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		splash.findViewById(R.id.skipbutton).performClick();
		assertEquals(RegActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		registerFirstChild();
		splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		splash.findViewById(R.id.skipbutton).performClick();
		assertEquals(Studentselect.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
