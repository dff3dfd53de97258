/*
 * Checks the child's home screen and the homework, notices and web pages it opens, all working
 * from the updates stored for the registered child. Every test starts on home, opened from the
 * children's list. Later steps query student_updates directly through read and count to prove
 * which rows a tap marked. Rows are built by asking adapters for fresh views, and each started
 * screen is taken from the shadow's queue of started activities.
 */
package com.example.myschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends AppTest {

	/**
	 * Set by openHome before every test.
	 */
	Notifications home;

	// registers the first child, opens the children's list (which loads the updates) and taps the child
	@Before
	public void openHome() {
		registerFirstChild();
		Studentselect list = start(new Intent(app, Studentselect.class));
		ListView children = (ListView) list.findViewById(R.id.listView1);
		children.performItemClick(children.getAdapter().getView(0, null, children), 0, 0);
		home = start(shadowOf(list).getNextStartedActivity());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Takes the next intent the activity started off the queue and returns its target class name.
	 */
	static String nextScreen(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * True when the update with this Id is stored with ReadUnread 'B', the value these tests
	 * expect for read; unread rows carry 'A'.
	 */
	boolean read(int id) {
		return count("SELECT COUNT(*) FROM student_updates WHERE Id=? AND ReadUnread='B'", String.valueOf(id)) == 1;
	}

	// the time an update made days ago at hh:mm shows as, e.g. "13-05-2025 3:30PM"
	static String created(int days, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		// Seconds keep their current value, but the pattern drops them; a negative days counts
		// back, so -2 is two days ago. Upper-casing makes sure the AM/PM marker matches the
		// screen's capitals.
		return new SimpleDateFormat("dd-MM-yyyy h:mma").format(c.getTime()).toUpperCase();
	}

	@Test
	public void homeShowsTheChildAndItsMostRecentUpdatesWhichOpenAndMarkRead() {
		assertEquals("Asha Patil", text(home, R.id.textName));
		assertEquals(PRN, text(home, R.id.textPRN));
		assertTrue(((android.widget.ImageView) home.findViewById(R.id.imageView1)).getDrawable() instanceof RoundImage);
		// The badges count 2 unseen homework and 4 unseen notices; the alert badge is hidden.
		assertEquals("2", text(home, R.id.textunseenhw));
		assertEquals("4", text(home, R.id.textunseenmessage));
		assertEquals(View.GONE, home.findViewById(R.id.textunseenalert).getVisibility());

		ExpandableListView recent = (ExpandableListView) home.findViewById(R.id.lvExp);
		ExpandableListAdapter adapter = recent.getExpandableListAdapter();
		assertEquals("Most Recent", adapter.getGroup(0));
		assertEquals(3, adapter.getChildrenCount(0));
		// Children of the Most Recent group start with a space and stay bold while unread.
		String[] titles = { " Science homework", " Well done, Asha", " Well done, Asha" };
		for (int i = 0; i < 3; i++) {
			View row = adapter.getChildView(0, i, false, null, recent);
			assertEquals(titles[i], text(row, R.id.lblListItem));
			assertEquals(Typeface.BOLD, ((TextView) row.findViewById(R.id.lblListItem)).getTypeface().getStyle());
		}

		// Flat position 1 is the first child, because the group header takes position 0. The tap
		// must mark update 3 read, leave update 2 unread and open the homework list.
		recent.performItemClick(adapter.getChildView(0, 0, false, null, recent), 1, 0);
		assertTrue(read(3));
		assertFalse(read(2));
		assertEquals(NotifyHomework.class.getName(), nextScreen(home));

		String[] labels = { "Notice/Circular", "Alerts/Information" };
		for (int i = 1; i <= 2; i++) {
			// Update 7 is reset to unread before each tap, so both rows must mark it read again;
			// both show the same update but with different labels.
			db().execSQL("UPDATE student_updates SET ReadUnread='A' WHERE Id=7");
			recent.performItemClick(adapter.getChildView(0, i, false, null, recent), i + 1, i);
			assertTrue(read(7));
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals(labels[i - 1], ((TextView) dialog.findViewById(R.id.Eventlabel)).getText().toString());
			assertEquals("Well done, Asha", ((TextView) dialog.findViewById(R.id.NotificationTitle)).getText().toString());
			assertEquals("Student Alert", ((TextView) dialog.findViewById(R.id.NotificationType)).getText().toString());
			assertEquals("Asha won \"Best Reader\" this week.", ((TextView) dialog.findViewById(R.id.NotificationDesc)).getText().toString());
			dialog.dismiss();
		}
		// Neither tap may touch update 6.
		assertFalse(read(6));
	}

	@Test
	public void buttonsOpenEachSectionAndThePagesFollowTheirCode() {
		// Each plain button starts its own screen; no extras are checked.
		int[] plain = { R.id.button7, R.id.button8, R.id.button10, R.id.button13 };
		Class<?>[] screens = { NotifyHomework.class, NotifyMessage.class, com.example.myschool.calendar.CalendarActivity.class, CommunicatetoSchool.class };
		for (int i = 0; i < plain.length; i++) {
			home.findViewById(plain[i]).performClick();
			assertEquals(screens[i].getName(), nextScreen(home));
		}

		// These four buttons all start NotifyAttendance. Their Code and weblink extras pick the
		// page, and the started page must load exactly that link into its WebView.
		int[] pages = { R.id.button9, R.id.button11, R.id.button12, R.id.button14 };
		String[] codes = { "Schoolbag", "Attendance", "ExamResult", "Photogallery" };
		String[] links = { "androidbag.asp?PRN=1001", "androidattn.asp?PRN=1001", "androidresult.asp?PRN=1001", "androidgallary.asp?SC=SCH01" };
		String[] titles = { "  Schoolbag", "  Attendance", "  School-Bus Route", "  Photogallery" };
		Intent gallery = null;
		for (int i = 0; i < pages.length; i++) {
			home.findViewById(pages[i]).performClick();
			Intent page = shadowOf(home).getNextStartedActivity();
			assertEquals(NotifyAttendance.class.getName(), page.getComponent().getClassName());
			assertEquals(codes[i], page.getStringExtra("Code"));
			String link = page.getStringExtra("weblink");
			assertTrue(link, link.endsWith(links[i]));
			NotifyAttendance shown = start(page);
			assertEquals(titles[i], text(shown, R.id.texttitle));
			// Only the Photogallery page hides its refresh button.
			assertEquals(i == 3 ? View.INVISIBLE : View.VISIBLE, shown.findViewById(R.id.refreshbtn).getVisibility());
			assertEquals(link, shadowOf((WebView) shown.findViewById(R.id.webView1)).getLastLoadedUrl());
			// Keeps the last intent, the gallery's, for the offline run below.
			gallery = page;
		}

		// With no active network, the page shows an alert instead of loading, so its WebView
		// records no loaded URL.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		NotifyAttendance offline = start(gallery);
		assertEquals("No Internet Connectivity.", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		assertNull(shadowOf((WebView) offline.findViewById(R.id.webView1)).getLastLoadedUrl());
		offline.findViewById(R.id.refreshbtn).performClick(); // nothing to reload, must not crash
	}

	@Test
	public void homeworkListsNewestFirstAndATapOpensItReadAndLowersTheCount() {
		NotifyHomework hw = start(new Intent(app, NotifyHomework.class));
		ListView list = (ListView) hw.findViewById(R.id.notifylistView);
		assertEquals(2, list.getAdapter().getCount());
		// Expected rows, newest first: Science from two days ago at 15:30, then Maths from three
		// days ago at 16:00, each with title, subject and time created.
		String[][] rows = { { "Science homework", "Science", created(-2, 15, 30) }, { "Maths homework", "Maths", created(-3, 16, 0) } };
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i][0], text(row, R.id.notifyTitle));
			assertEquals(rows[i][1], text(row, R.id.notifyDetail));
			assertEquals(rows[i][2], text(row, R.id.notifyDateTime));
		}

		// Tapping the second row marks update 2 read and opens HwWebview with that row id and the
		// name of the list it came from.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertTrue(read(2));
		Intent open = shadowOf(hw).getNextStartedActivity();
		assertEquals(HwWebview.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("hwrowid", 0));
		assertEquals("NotifyHomework", open.getStringExtra("comingfrom"));
		HwWebview page = start(open);
		assertEquals("Maths", text(page, R.id.NotificationType));
		assertEquals("Maths homework", text(page, R.id.homeworktitle));
		assertEquals(created(-3, 16, 0), text(page, R.id.hwdate));
		// The homework body reaches the WebView through loadData, so the HTML string itself is
		// compared.
		assertEquals("<p>Exercise 4.2, questions 1 to 10.</p>", shadowOf((WebView) page.findViewById(R.id.HWwebView)).getLastLoadData().data);

		// A freshly started home now counts one unseen homework where before it counted two.
		assertEquals("1", text(start(new Intent(app, Notifications.class)), R.id.textunseenhw));
	}

	@Test
	public void noticesListNewestFirstExpandOrMarkAllReadAndTheFloatingMenuNavigates() {
		NotifyMessage notices = start(new Intent(app, NotifyMessage.class));
		ExpandableListView list = (ExpandableListView) notices.findViewById(R.id.notifyexlistView);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(4, adapter.getGroupCount());
		// Four groups, newest first, each with its title and type label; a group's child row holds
		// the description.
		String[][] groups = { { " Well done, Asha", "Student Alert" }, { " Uniform notice", "School Notice" }, { " Fee reminder", "Student Notice" }, { " Class test on Friday", "Class Notice" } };
		for (int i = 0; i < 4; i++) {
			View row = adapter.getGroupView(i, false, null, list);
			assertEquals(groups[i][0], text(row, R.id.notifyTitle));
			assertEquals(groups[i][1], text(row, R.id.notifytype));
		}
		assertEquals("Winter uniform is compulsory from Monday.", text(adapter.getChildView(1, 0, true, null, list), R.id.Ndesc));

		// Expanding group 1 marks update 6 read, after which 3 notice-type rows stay unread.
		list.expandGroup(1);
		assertTrue(read(6));
		assertEquals(3, count("SELECT COUNT(*) FROM student_updates WHERE ReadUnread='A' AND NType IN ('CA','SA','GA','ST')"));

		// Mark all read clears only the notice types: the two homework-type rows stay unread, and
		// the screen starts itself again.
		shadowOf(notices).clickMenuItem(R.id.markallread);
		assertEquals(0, count("SELECT COUNT(*) FROM student_updates WHERE ReadUnread='A' AND NType IN ('CA','SA','GA','ST')"));
		assertEquals(2, count("SELECT COUNT(*) FROM student_updates WHERE ReadUnread='A' AND NType IN ('CW','SW')"));
		assertEquals(NotifyMessage.class.getName(), nextScreen(notices));

		// The first click turns the button's text red, and the second turns it back to the
		// attendance colour with fbtn1 not clickable. The third click makes the items clickable
		// again.
		Button fab = (Button) notices.findViewById(R.id.fbtn);
		fab.performClick();
		assertEquals(app.getColor(R.color.RedColor), fab.getCurrentTextColor());
		fab.performClick();
		assertEquals(app.getColor(R.color.attendancecolor), fab.getCurrentTextColor());
		assertFalse(notices.findViewById(R.id.fbtn1).isClickable());
		fab.performClick();
		assertTrue(notices.findViewById(R.id.fbtn1).isClickable());
		int[] items = { R.id.fbtn1, R.id.fbtn2, R.id.fbtn3, R.id.fbtn4 };
		Class<?>[] screens = { NotifyHomework.class, NotifyMessage.class, NotifyAttendance.class, Studentselect.class };
		for (int i = 0; i < 4; i++) {
			notices.findViewById(items[i]).performClick();
			Intent next = shadowOf(notices).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// The third item leads to the Schoolbag page with the same Code and link as the home's
			// first page button.
			if (i == 2) {
				assertEquals("Schoolbag", next.getStringExtra("Code"));
				assertTrue(next.getStringExtra("weblink").endsWith("androidbag.asp?PRN=1001"));
			}
		}
	}

	@Test
	public void emptySectionsSayNoUpdatesAndLeadHome() {
		// Removes every homework and notice type for the child, so only its other updates remain.
		db().delete("student_updates", "Prn=? AND NType IN ('CW','SW','CA','SA','GA','ST')", new String[] { PRN });
		NotifyHomework homework = start(new Intent(app, NotifyHomework.class));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("No Updates.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The OK handler's work runs on the main looper, so the looper is drained before looking
		// for the started screen.
		idle();
		assertEquals(Notifications.class.getName(), nextScreen(homework));

		NotifyMessage notices = start(new Intent(app, NotifyMessage.class));
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("No Updates.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Notifications again = start(shadowOf(notices).getNextStartedActivity());

		// With nothing unseen, both badges are hidden, and the recent list shows the updates that
		// remain: the welcome line and the registration notice.
		assertEquals(View.GONE, again.findViewById(R.id.textunseenhw).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.textunseenmessage).getVisibility());
		ExpandableListView recent = (ExpandableListView) again.findViewById(R.id.lvExp);
		assertEquals(" Welcome to MySchool.", text(recent.getExpandableListAdapter().getChildView(0, 0, false, null, recent), R.id.lblListItem));
		assertEquals(" PRN:1001 registered.", text(recent.getExpandableListAdapter().getChildView(0, 1, false, null, recent), R.id.lblListItem));
	}
}
