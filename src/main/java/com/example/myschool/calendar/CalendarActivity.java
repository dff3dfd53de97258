/*
 * Shows one month of calendar events for the stored student, read from the local StudentDB. The
 * month Calendar is the shared state: onCreate sets it to now, the previous and next buttons move
 * it by one month, and each change calls refreshCalendar. That method rebuilds rowItems and sets a
 * fresh adapter for the month. Taps and long presses index into the same rowItems list, so it must
 * stay in the order the adapter shows.
 */
package com.example.myschool.calendar;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myschool.DatabaseHelper;
import com.example.myschool.R;
import com.example.myschool.SharedPreference;
import com.example.myschool.Studentselect;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The current student's events of one month, read from CalendarEvents by EventMonth. A tap shows
 * the event; a long press sets a reminder at its start.
 */
public class CalendarActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private SharedPreference sharedPreference;
	SQLiteDatabase sdb;
	private String sprnpref;
	Activity context = this;
	/**
	 * Only its month and year are used; its day and time carry along unchanged.
	 */
	Calendar month;
	TextView title;
	Button previous, next;
	ListView eventlist;
	List<EventListRow> rowItems = new ArrayList<EventListRow>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_activity);
		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1976D2")));

		sharedPreference = new SharedPreference();
		sprnpref = sharedPreference.getPrnValue(context);
		// Spaces are stripped from the PRN before it is matched against SPrn.
		sprnpref = sprnpref.replaceAll(" ", "");
		sdb = new DatabaseHelper(this, "StudentDB", null, 1).getWritableDatabase();

		title = (TextView) findViewById(R.id.title);
		previous = (Button) findViewById(R.id.previous);
		previous.setOnClickListener(this);
		next = (Button) findViewById(R.id.next);
		next.setOnClickListener(this);
		eventlist = (ListView) findViewById(R.id.listView1);
		eventlist.setOnItemClickListener(this);
		eventlist.setOnItemLongClickListener(this);

		month = Calendar.getInstance();
		refreshCalendar();
	}

	// EventMonth is stored as "<month name> <year>"
	public void refreshCalendar() {
		// The pattern gives the full month name and a four-digit year in the default locale, so a
		// stored EventMonth must match that text exactly for its rows to be found.
		String eventmonth = new SimpleDateFormat("MMMM yyyy").format(month.getTime());
		title.setText(eventmonth);

		// The list is emptied before refilling, so the previous month's rows don't remain.
		rowItems.clear();
		Cursor c = sdb.rawQuery("SELECT * FROM CalendarEvents WHERE EventMonth=? AND SPrn=? ORDER BY StartDate",
				new String[] { eventmonth, sprnpref });
		while (c.moveToNext()) {
			rowItems.add(new EventListRow(c.getString(c.getColumnIndex("EventName")),
					c.getString(c.getColumnIndex("EventTime")),
					c.getInt(c.getColumnIndex("EventId")),
					c.getString(c.getColumnIndex("StartDate")),
					c.getString(c.getColumnIndex("EventType"))));
		}
		c.close();
		eventlist.setAdapter(new EventListCustomAdapter(this, R.layout.calendar_list_adapter, rowItems));
	}

	@Override
	public void onClick(View v) {
		// Calendar.add carries into the year, e.g. one month back from January gives December of
		// the year before.
		if (v == previous)
			month.add(Calendar.MONTH, -1);
		if (v == next)
			month.add(Calendar.MONTH, 1);
		refreshCalendar();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(this, DetailEventActivity.class);
		// The event's Id, not the list position, tells DetailEventActivity which event to show.
		i.putExtra("eventid", rowItems.get(position).geteventid().intValue());
		startActivity(i);
	}

	// Studentselect started with AlarmCode 123 shows the events at the stored "date" and "time"
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		EventListRow event = rowItems.get(position);
		// The date and time are written before the alarm is set, so they are there when it fires;
		// a later long press overwrites them.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putString("date", event.geteventdate());
		editor.putString("time", event.geteventtime());
		editor.commit();
		try {
			// The text must be a day-month-year date, a space and a 12-hour time with no space
			// before AM or PM, such as 9:30AM. Any other form throws ParseException, and no alarm
			// is set, though the preferences are already written.
			Date start = new SimpleDateFormat("dd-MM-yyyy h:mma").parse(event.geteventdate() + " " + event.geteventtime());
			Intent alarmIntent = new Intent(this, Studentselect.class);
			alarmIntent.putExtra("AlarmCode", 123);
			alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 and an equal Intent each time give the same PendingIntent, so
			// AlarmManager replaces the previous reminder instead of adding one.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP uses wall-clock time and wakes the device; a start time already past
			// fires at once.
			alarmManager.set(AlarmManager.RTC_WAKEUP, start.getTime(), pendingIntent);
			Toast.makeText(this, "Reminder set for " + event.geteventname(), Toast.LENGTH_LONG).show();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Returning true consumes the long press, so onItemClick does not run for it as well.
		return true;
	}
}
