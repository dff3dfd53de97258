/*
 * Drives the calendar screen reached through the children's list and the child's home. It checks
 * month paging, row contents, the event detail page and long-press reminders. The setup leaves
 * calendar on the current month with events bound to its list. The helpers read that list by
 * asking its adapter for a fresh view per position, so rows are checked without being laid out.
 */
package com.example.myschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.myschool.calendar.CalendarActivity;
import com.example.myschool.calendar.DetailEventActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CalendarTest extends AppTest {

	/**
	 * Set by openCalendar before every test; events is the calendar's event list, which every
	 * helper reads through its adapter.
	 */
	CalendarActivity calendar;
	ListView events;

	// registers the first child, opens the children's list (which loads the updates), taps the
	// child and presses Calendar on its home
	@Before
	public void openCalendar() {
		registerFirstChild();
		Studentselect list = start(new Intent(app, Studentselect.class));
		ListView children = (ListView) list.findViewById(R.id.listView1);
		// performItemClick needs a row view, so the adapter builds one for position 0; the screen
		// this starts is taken from the shadow's queue of started activities on the next line.
		children.performItemClick(children.getAdapter().getView(0, null, children), 0, 0);
		Notifications home = start(shadowOf(list).getNextStartedActivity());
		home.findViewById(R.id.button10).performClick();
		calendar = start(shadowOf(home).getNextStartedActivity());
		events = (ListView) calendar.findViewById(R.id.listView1);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Uses a new SimpleDateFormat in the default locale on each call, e.g. "MMMM yyyy" for the
	 * month title the screen is expected to show.
	 */
	static String day(Calendar c, String pattern) {
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	/**
	 * Collects each row's eventName in adapter order; a null convertView makes getView inflate a
	 * new row every time.
	 */
	List<String> shownEvents() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < events.getAdapter().getCount(); i++)
			names.add(text(events.getAdapter().getView(i, null, events), R.id.eventName));
		return names;
	}

	int position(String name) {
		return shownEvents().indexOf(name);
	}

	/**
	 * Reads the date badge's GradientDrawable fill as an ARGB int, via the default colour of its
	 * ColorStateList.
	 */
	static int badge(View row) {
		return ((GradientDrawable) row.findViewById(R.id.textviewdate).getBackground()).getColor().getDefaultColor();
	}

	@Test
	public void monthsListTheirEventsAndNextPreviousMove() {
		Calendar today = Calendar.getInstance();
		TextView title = (TextView) calendar.findViewById(R.id.title);
		assertEquals(day(today, "MMMM yyyy"), title.getText().toString());
		List<String> now = shownEvents();
		assertEquals(2, now.size());
		assertTrue(now.contains("Sports Day") && now.contains("Parents meeting"));
		View row = events.getAdapter().getView(position("Parents meeting"), null, events);
		assertEquals(day(today, "dd-MM-yyyy"), text(row, R.id.textviewdate));
		assertEquals("4:30PM", text(row, R.id.eventTime));
		// each row's date badge keeps its own type's colour
		assertEquals(0xFF66BB6A, badge(events.getAdapter().getView(position("Sports Day"), null, events)));
		assertEquals(0xFF1E88E5, badge(row));

		Calendar fair = Calendar.getInstance();
		fair.add(Calendar.DAY_OF_MONTH, 35);
		// Counts the months between today and 35 days ahead across a year end: today in month 11
		// and the fair in month 0 of the next year gives 1 * 12 + 0 - 11 = 1. Depending on the day
		// of month, 35 days crosses one or two month boundaries, so the loop runs once or twice.
		int months = (fair.get(Calendar.YEAR) - today.get(Calendar.YEAR)) * 12 + fair.get(Calendar.MONTH) - today.get(Calendar.MONTH);
		Button next = (Button) calendar.findViewById(R.id.next), previous = (Button) calendar.findViewById(R.id.previous);
		for (int i = 1; i <= months; i++) {
			next.performClick();
			// Months passed on the way must be empty, and only the fair's month shows exactly one
			// event.
			assertEquals(i == months ? 1 : 0, events.getAdapter().getCount());
		}
		assertEquals(day(fair, "MMMM yyyy"), title.getText().toString());
		assertEquals("Science fair", shownEvents().get(0));

		// The same number of steps back must restore the current month and both its events; one
		// step further shows an empty month.
		for (int i = 0; i < months; i++)
			previous.performClick();
		assertEquals(day(today, "MMMM yyyy"), title.getText().toString());
		assertEquals(2, events.getAdapter().getCount());
		previous.performClick();
		assertEquals(0, events.getAdapter().getCount());
	}

	@Test
	public void aTapShowsTheEventColouredByTypeWithAllDayOnlyForMidnight() {
		Calendar today = Calendar.getInstance();
		int sports = position("Sports Day");
		// The click must start DetailEventActivity with an eventid extra of 8.
		events.performItemClick(events.getAdapter().getView(sports, null, events), sports, 0);
		Intent open = shadowOf(calendar).getNextStartedActivity();
		assertEquals(DetailEventActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(8, open.getIntExtra("eventid", 0));
		DetailEventActivity detail = start(open);
		View page = detail.getWindow().getDecorView();
		assertEquals(day(today, "dd MMMM yyyy"), text(page, R.id.textedate));
		// Sports Day runs from 12:00AM to 11:59PM, so its time line reads "All Day", while the
		// details line still gives both ends.
		assertEquals("All Day", text(page, R.id.textetime));
		assertEquals("Sports Day", text(page, R.id.textetitle));
		assertEquals("Annual sports day, all day.", text(page, R.id.textedesc));
		assertEquals(day(today, "dd-MM-yyyy") + " 12:00AM to " + day(today, "dd-MM-yyyy") + " 11:59PM", text(page, R.id.textdetails));
		assertEquals(app.getColor(R.color.calendargreencolor), ((ColorDrawable) detail.findViewById(R.id.rl1).getBackground()).getColor());

		int meeting = position("Parents meeting");
		events.performItemClick(events.getAdapter().getView(meeting, null, events), meeting, 0);
		detail = start(shadowOf(calendar).getNextStartedActivity());
		assertEquals("Parents meeting", text(detail.getWindow().getDecorView(), R.id.textetitle));
		// The 4:30PM meeting gets no time line at all, and its header takes the blue colour
		// resource instead of the green one.
		assertEquals(View.GONE, detail.findViewById(R.id.textetime).getVisibility());
		assertEquals(app.getColor(R.color.calendarbluecolor), ((ColorDrawable) detail.findViewById(R.id.rl1).getBackground()).getColor());
	}

	@Test
	public void aLongPressSetsAReminderThatShowsTheEventWhenItFires() {
		int meeting = position("Parents meeting");
		// Calls the long-click listener directly, passing the inflated row and its position.
		events.getOnItemLongClickListener().onItemLongClick(events, events.getAdapter().getView(meeting, null, events), meeting, 0);

		// The expected trigger is today at 16:30 with seconds and milliseconds cleared, the
		// instant shown as 4:30PM on the row.
		Calendar start = Calendar.getInstance();
		start.set(Calendar.HOUR_OF_DAY, 16);
		start.set(Calendar.MINUTE, 30);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals(day(start, "dd-MM-yyyy"), prefs.getString("date", null));
		assertEquals("4:30PM", prefs.getString("time", null));
		assertEquals("Reminder set for Parents meeting", ShadowToast.getTextOfLatestToast());

		ShadowAlarmManager.ScheduledAlarm reminder = null;
		// Other alarms may be scheduled too, so only one whose PendingIntent starts an activity is
		// kept; if several do, the last one wins.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (shadowOf(alarm.operation).isActivityIntent())
				reminder = alarm;
		assertEquals(start.getTimeInMillis(), reminder.getTriggerAtMs());
		assertEquals(AlarmManager.RTC_WAKEUP, reminder.getType());
		// An interval of 0 makes it a one-shot alarm.
		assertEquals(0, reminder.getIntervalMs());
		Intent fired = shadowOf(reminder.operation).getSavedIntent();
		assertEquals(Studentselect.class.getName(), fired.getComponent().getClassName());
		// The saved intent is what firing would deliver: the children's list, carrying AlarmCode
		// 123.
		assertEquals(123, fired.getIntExtra("AlarmCode", 0));

		start(fired);
		String message = null;
		// the screen's loading dialog comes after the reminder's
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && "Event Details".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				message = shadowOf((AlertDialog) d).getMessage().toString();
		// String.valueOf puts "null" in the failure text when no dialog matched; the message must
		// name the child and this event and leave out the other one.
		assertTrue(String.valueOf(message), message != null && message.contains("Asha Patil") && message.contains("Event: Parents meeting") && !message.contains("Sports Day"));
	}
}
