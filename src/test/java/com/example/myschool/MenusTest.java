/*
 * Walks the options menus and buttons of the screens and records where each click leads: a class
 * name, a viewed address, "finish" or "nothing". check clicks one menu item and compares what
 * after reports, so each screen's expectations read as a list of item and target pairs.
 */
package com.example.myschool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.myschool.calendar.DetailEventActivity;

import java.util.ArrayList;

import org.junit.Test;

public class MenusTest extends AppTest {

	// what a screen did after a click: the screen it opened, the address it viewed, or "finish"
	static String after(Activity a) {
		// Drains the main looper first, so any screen start or finish posted by the click has
		// already happened.
		idle();
		Intent next = shadowOf(a).getNextStartedActivity();
		if (next == null)
			return a.isFinishing() ? "finish" : "nothing";
		// An intent with no component is reported by its data URI, as when a link is opened for
		// viewing.
		return next.getComponent() != null ? next.getComponent().getClassName().replace("com.example.myschool.", "") : next.getDataString();
	}

	static void check(Activity a, int item, String expected) {
		shadowOf(a).clickMenuItem(item);
		// The failure text names the screen class and the item id.
		assertEquals(a.getClass().getSimpleName() + " item " + item, expected, after(a));
	}

	// profile, help desk and about as every child's screen has them, then its own items
	static void common(Activity a, String home) {
		check(a, R.id.profile, "profile");
		check(a, R.id.helpdesk, "Contact");
		check(a, R.id.about, "About");
		// android.R.id.home is the action bar's Up item, whose target differs per screen.
		check(a, android.R.id.home, home);
	}

	@Test
	public void aboutOpensFromTheButtonsAndTheHelpDeskShowsItsLinks() {
		// The registration form's buttons open About and the help desk even before any child is
		// registered.
		RegActivity reg = start(new Intent(app, RegActivity.class));
		reg.findViewById(R.id.button4).performClick();
		assertEquals("About", after(reg));
		reg.findViewById(R.id.button3).performClick();
		Contact contact = start(shadowOf(reg).getNextStartedActivity());
		assertEquals("www.portal.example", ((TextView) contact.findViewById(R.id.textView7)).getText().toString());
		assertEquals("help@portal.example", ((TextView) contact.findViewById(R.id.textView9)).getText().toString());
		// The FAQ item views the portal's address, and Up just finishes the help desk.
		check(contact, R.id.faq, "http://portal.example");
		check(contact, android.R.id.home, "finish");

		registerFirstChild();
		Studentselect list = start(new Intent(app, Studentselect.class));
		list.findViewById(R.id.button4).performClick();
		About about = start(shadowOf(list).getNextStartedActivity());
		ArrayList<View> shown = new ArrayList<View>();
		// The About text must appear in exactly one view.
		about.getWindow().getDecorView().findViewsWithText(shown, app.getString(R.string.AboutUs), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());
		check(about, android.R.id.home, "finish");
	}

	@Test
	public void eachScreensMenuItemsOpenTheirScreens() {
		registerFirstChild();
		// A CODE extra of 1234 is the value the children's list sends with Add student.
		RegActivity reg = start(new Intent(app, RegActivity.class).putExtra("CODE", 1234));
		check(reg, R.id.helpdesk, "Contact");
		check(reg, R.id.about, "About");

		Studentselect list = start(new Intent(app, Studentselect.class));
		check(list, R.id.helpdesk, "Contact");
		check(list, R.id.about, "About");
		check(list, R.id.addStudent, "RegActivity");

		common(start(new Intent(app, Notifications.class)), "Studentselect");
		common(start(new Intent(app, NotifyMessage.class)), "Notifications");
		common(start(new Intent(app, NotifyHomework.class)), "Notifications");
		common(start(new Intent(app, HwWebview.class).putExtra("hwrowid", 2).putExtra("comingfrom", "NotifyHomework")), "NotifyHomework");
		common(start(new Intent(app, NotifyCommunication.class)), "CommunicatetoSchool");
		common(start(new Intent(app, NotifyAttendance.class).putExtra("Code", "Attendance").putExtra("weblink", "http://myschool.example/androidattn.asp?PRN=1001")), "Notifications");
		// On the event detail page, Up finishes the screen rather than opening another one.
		common(start(new Intent(app, DetailEventActivity.class).putExtra("eventid", 8)), "finish");

		CommunicatetoSchool write = start(new Intent(app, CommunicatetoSchool.class));
		check(write, R.id.allCommunication, "NotifyCommunication");
		common(write, "Notifications");

		profile p = start(new Intent(app, profile.class));
		check(p, R.id.helpdesk, "Contact");
		check(p, R.id.about, "About");
		check(p, android.R.id.home, "finish");
	}
}
