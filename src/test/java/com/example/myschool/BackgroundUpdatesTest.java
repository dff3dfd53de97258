/*
 * Tests the background update path end to end: Studentselect's repeating alarm and the receiver
 * that starts BackgroundService only while a network is up. It also covers the service's storage
 * of each registered child's updates and events, the notification it posts, and the screen that
 * tapping it reaches. Each test registers children against the stub server and then runs the
 * service, either directly or through the alarm. Results are read from the StudentDB tables, the
 * shadow NotificationManager and the Intents the notifications carry.
 */
package com.example.myschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.example.myschool.calendar.DetailEventActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class BackgroundUpdatesTest extends AppTest {

	// runs BackgroundService as the system runs it
	void runService() {
		// Calling onHandleIntent directly runs the service's work on the test thread instead of
		// the IntentService worker.
		Robolectric.buildService(BackgroundService.class).create().get().onHandleIntent(new Intent(app, BackgroundService.class));
		idle();
	}

	// the Intents that the posted notifications start when tapped
	List<Intent> notified() {
		List<Intent> taps = new ArrayList<Intent>();
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			taps.add(shadowOf(n.contentIntent).getSavedIntent());
		return taps;
	}

	Intent notifiedFor(String prn) {
		Intent found = null;
		for (Intent tap : notified())
			if (prn.equals(tap.getStringExtra("Sprn")) && (found == null || tap.getIntExtra("NId", 0) > found.getIntExtra("NId", 0)))
				found = tap;
		return found;
	}

	long updates(String prn) {
		return count("SELECT COUNT(*) FROM student_updates WHERE Prn=?", prn);
	}

	long events(String prn) {
		return count("SELECT COUNT(*) FROM CalendarEvents WHERE SPrn=?", prn);
	}

	@Test
	public void studentselectSetsOneAlarmThatStartsTheServiceWhenOnline() {
		registerFirstChild();
		start(new Intent(app, Studentselect.class));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The alarm repeats every 30 × 60 × 1000 = 1,800,000 ms, that is 30 minutes.
		assertEquals(30 * 60 * 1000, alarm.interval);
		assertTrue(shadowOf(alarm.operation).isBroadcast());
		assertEquals(StartServiceReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Starting Studentselect a second time must leave exactly one alarm, the same object as
		// before.
		start(new Intent(app, Studentselect.class));
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		assertSame(alarm, shadowOf(alarms).peekNextScheduledAlarm());

		// Firing delivers the alarm's broadcast; while the shadow network reports a connection,
		// the receiver starts BackgroundService.
		shadowOf(alarms).fireAlarm(alarm);
		idle();
		assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// With no active network, the next firing must start no service.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void serviceStoresEachChildsNewUpdatesAndNotifiesOnlyOfNewOnes() {
		register(PRN2, MOBILE2, 0);
		runService();
		assertEquals(3, updates(PRN2));
		assertEquals(1, events(PRN2));
		// One notification covers all three new updates; its Intent returns to Studentselect with
		// code 111 and names the child, the update and its type.
		assertEquals(1, notified().size());
		Intent tap = notified().get(0);
		assertEquals(Studentselect.class.getName(), tap.getComponent().getClassName());
		assertEquals(111, tap.getIntExtra("NotificationCode", 0));
		assertEquals(PRN2, tap.getStringExtra("Sprn"));
		assertEquals(13, tap.getIntExtra("NId", 0));
		assertEquals("EE", tap.getStringExtra("Ntype"));

		// A second run finds nothing new: both counts stay the same, so updates are neither stored
		// twice nor notified again.
		runService();
		assertEquals(3, updates(PRN2));
		assertEquals(1, notified().size());

		// a second child: its nine updates come in pages of five
		register(PRN, MOBILE, 1234);
		runService();
		assertEquals(9, updates(PRN));
		assertEquals(3, events(PRN));
		// PRN2 stays at 3 rows, so adding a child doesn't duplicate the first child's updates.
		assertEquals(3, updates(PRN2));
		assertEquals(10, notifiedFor(PRN).getIntExtra("NId", 0));
		assertEquals("HE", notifiedFor(PRN).getStringExtra("Ntype"));
	}

	@Test
	public void anUpdateThatCannotBeStoredEndsThatChildsRoundsAndTheServiceMovesOn() throws InterruptedException {
		register(PRN, MOBILE, 0);
		register(PRN2, MOBILE2, 1234);
		// events can't be stored: the first in each child's updates fails
		db().execSQL("DROP TABLE CalendarEvents");
		// The service is built on the test thread but run on a separate daemon thread, so a
		// service that never returns can't hang the test run.
		final BackgroundService service = Robolectric.buildService(BackgroundService.class).create().get();
		Thread worker = new Thread(new Runnable() {
			public void run() {
				service.onHandleIntent(new Intent(app, BackgroundService.class));
			}
		});
		worker.setDaemon(true);
		worker.start();
		// Waits at most 30 seconds; a worker that is still running fails the assertion below
		// instead of blocking.
		worker.join(30000);
		assertFalse("the service never ended", worker.isAlive());
		// Each child keeps fewer rows than the 9 and 3 stored when CalendarEvents exists, and PRN2
		// still gets rows after PRN's failure, which shows the service moved on.
		assertEquals(6, updates(PRN));
		assertEquals(2, updates(PRN2));
	}

	// starts Studentselect with the notification's Intent and then the screen it opens
	static Activity open(Intent tap) {
		// The first start handles the notification extras; the activity it then launches is the
		// update's own screen.
		Studentselect children = start(tap);
		return start(shadowOf(children).getNextStartedActivity());
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	Intent tapFor(int id, String type) {
		// Builds the Intent that a notification for one of PRN2's updates would carry, so a chosen
		// update can be opened without its own notification.
		return new Intent(app, Studentselect.class).putExtra("Sprn", PRN2).putExtra("NId", id).putExtra("Ntype", type)
				.putExtra("NotificationCode", 111);
	}

	@Test
	public void tappingTheNotificationOpensTheUpdate() {
		registerFirstChild();
		register(PRN2, MOBILE2, 1234);
		runService();
		// PRN2's latest notification is for an EE update, which opens DetailEventActivity.
		Activity event = open(notifiedFor(PRN2));
		assertEquals(DetailEventActivity.class, event.getClass());
		assertEquals("Drawing competition", text(event, R.id.textetitle));

		// A CW update opens HwWebview, which shows the title and, in the NotificationType view,
		// the subject.
		Activity homework = open(tapFor(11, "CW"));
		assertEquals(HwWebview.class, homework.getClass());
		assertEquals("English homework", text(homework, R.id.homeworktitle));
		assertEquals("English", text(homework, R.id.NotificationType));
		assertEquals(1, count("SELECT COUNT(*) FROM student_updates WHERE Id=11 AND ReadUnread='B'"));

		// A GA update opens NotifyMessage.
		Activity notice = open(tapFor(12, "GA"));
		assertEquals(NotifyMessage.class, notice.getClass());
		assertEquals(" Library week", text(notice, R.id.notifyTitle));
	}
}
