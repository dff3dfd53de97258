/*
 * Each test either registers through the base class helpers or starts a screen directly, then
 * checks both the screen and the SQLite tables it should have written. Loading and sending happen
 * in background tasks, so results are read only after idling the main looper or, in one test,
 * after joining real worker threads.
 */
package com.example.myschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering, loading updates, writing to the school and syncing the profile, against the stub
 * server.
 */
public class SchoolServicesTest extends AppTest {

	/**
	 * Inflates a fresh row view for the position without laying out the list.
	 */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void registeringStoresTheChildWithPhotoAndLogoAndListsIt() {
		// The form leads to the children's list, and the child is stored with a name, a class, and
		// blobs for the photo and the school logo.
		Intent next = register(PRN, MOBILE, 0);
		assertEquals(Studentselect.class.getName(), next.getComponent().getClassName());
		Cursor c = db().rawQuery("SELECT Name, Class, Image, SchoolLogo FROM student WHERE Prn=?", new String[] { PRN });
		c.moveToFirst();
		assertEquals("Asha Patil", c.getString(0));
		assertNotNull(c.getBlob(2));
		assertNotNull(c.getBlob(3));
		c.close();

		Studentselect list = start(next);
		View row = row((ListView) list.findViewById(R.id.listView1), 0);
		assertEquals("Asha Patil", text(row, R.id.Sname));
		assertEquals(PRN, text(row, R.id.Sprn));
		assertEquals("Green Valley High School", text(row, R.id.Sschool));

		// Add student: a second child, whose missing photo falls back to unknown.jpg
		shadowOf(list).clickMenuItem(R.id.addStudent);
		Intent add = shadowOf(list).getNextStartedActivity();
		// Add student passes a CODE of 1234 to the form.
		assertEquals(1234, add.getIntExtra("CODE", 0));
		RegActivity reg = start(add);
		fillAndSubmit(reg, PRN2, MOBILE2, SCHOOL);
		list = start(shadowOf(reg).getNextStartedActivity());
		assertEquals(2, ((ListView) list.findViewById(R.id.listView1)).getAdapter().getCount());
		assertEquals(1, count("SELECT COUNT(*) FROM student WHERE Prn=? AND Image IS NOT NULL", PRN2));
	}

	@Test
	public void aDeviceWithoutAnIdRegistersToo() {
		// A null device id must not stop registration.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		assertEquals(Studentselect.class.getName(), register(PRN, MOBILE, 0).getComponent().getClassName());
	}

	@Test
	public void registrationFormErrorsAndTheServersRefusal() {
		RegActivity reg = start(new Intent(app, RegActivity.class));
		// Each submission leaves one field wrong: an empty PRN, a five-digit mobile number, then
		// an empty school code. Each sets an error on its own field, and none starts a screen.
		fillAndSubmit(reg, "", MOBILE, SCHOOL);
		assertEquals("Enter Correct Student PRN.", ((EditText) reg.findViewById(R.id.editText1)).getError().toString());
		fillAndSubmit(reg, PRN, "98765", SCHOOL);
		assertEquals("Enter Correct Mobile Number.", ((EditText) reg.findViewById(R.id.editText2)).getError().toString());
		fillAndSubmit(reg, PRN, MOBILE, "");
		assertEquals("Enter Correct School Code", ((EditText) reg.findViewById(R.id.editText3)).getError().toString());
		assertEquals(null, shadowOf(reg).getNextStartedActivity());

		// These fields pass the form's checks, but the server rejects this PRN and mobile pair, so
		// a toast is shown and no student row is stored.
		fillAndSubmit(reg, PRN, MOBILE2, SCHOOL);
		assertEquals("Invalid PRN, mobile number or school code.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("SELECT COUNT(*) FROM student"));
	}

	@Test
	public void updatesLoadOnOpenAndAgainOnRefreshWithoutRepeats() {
		registerFirstChild();
		Studentselect list = start(new Intent(app, Studentselect.class));
		// Opening the list loads 9 updates and 3 calendar events for the child.
		assertEquals(9, count("SELECT COUNT(*) FROM student_updates WHERE Prn=?", PRN));
		assertEquals(3, count("SELECT COUNT(*) FROM CalendarEvents WHERE SPrn=?", PRN));
		// homework and notices count as unseen, events don't
		assertEquals("6", text(row((ListView) list.findViewById(R.id.listView1), 0), R.id.unseenmsgcount));

		// A refresh fetches the same updates again; the counts must stay at 9 and 3, so rows
		// already stored aren't added twice.
		shadowOf(list).clickMenuItem(R.id.refresh);
		idleFor(1);
		assertEquals(9, count("SELECT COUNT(*) FROM student_updates WHERE Prn=?", PRN));
		assertEquals(3, count("SELECT COUNT(*) FROM CalendarEvents WHERE SPrn=?", PRN));
	}

	@Test
	public void anUpdateThatCannotBeStoredEndsLoadingForThatChild() throws InterruptedException {
		registerFirstChild();
		register(PRN2, MOBILE2, 1234);
		// events can't be stored: the first in each child's updates fails
		db().execSQL("DROP TABLE CalendarEvents");
		final List<Thread> workers = new ArrayList<Thread>();
		// Runs each background task on its own daemon thread instead of the paused scheduler, so a
		// task that never ends is caught by the join below.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable command) {
				Thread worker = new Thread(command);
				worker.setDaemon(true);
				workers.add(worker);
				worker.start();
			}
		});
		start(new Intent(app, Studentselect.class));
		for (Thread worker : workers) {
			// Waits up to 30 seconds for each task.
			worker.join(30000);
			assertFalse("a task never ended", worker.isAlive());
		}
		// Delivers the results the tasks posted back to the main looper.
		idle();
		// Updates stored before the failure remain: 6 for the first child and 2 for the second.
		// After that, no progress dialog may still be showing.
		assertEquals(6, count("SELECT COUNT(*) FROM student_updates WHERE Prn=?", PRN));
		assertEquals(2, count("SELECT COUNT(*) FROM student_updates WHERE Prn=?", PRN2));
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof ProgressDialog && d.isShowing());
	}

	@Test
	public void aMessageToTheSchoolIsSentStoredListedAndShown() {
		registerFirstChild();
		CommunicatetoSchool write = start(new Intent(app, CommunicatetoSchool.class));
		((Spinner) write.findViewById(R.id.title)).setSelection(1);
		// Subject index 1 is expected to read "Leave Application"; idle lets the spinner's
		// selection listener run before the message is typed and sent.
		idle();
		((EditText) write.findViewById(R.id.message)).setText("Asha will be absent on Monday.");
		write.findViewById(R.id.bsend).performClick();
		idle();
		assertEquals("Your message has been sent to the school.", ShadowToast.getTextOfLatestToast());
		// After a successful send, the screen finishes.
		assertTrue(write.isFinishing());

		NotifyCommunication sent = start(new Intent(app, NotifyCommunication.class));
		ListView list = (ListView) sent.findViewById(R.id.notifylistView);
		assertEquals("Leave Application", text(row(list, 0), R.id.notifyTitle));
		list.performItemClick(row(list, 0), 0, 0);
		DetailCommunicationActivity detail = start(shadowOf(sent).getNextStartedActivity());
		assertEquals("Leave Application", text(detail.getWindow().getDecorView(), R.id.Ctitle));
		assertEquals("Asha will be absent on Monday.", text(detail.getWindow().getDecorView(), R.id.Cmessage));
		// a message that isn't stored leaves the page empty
		detail = start(new Intent(app, DetailCommunicationActivity.class).putExtra("RowId", 99));
		assertEquals("", text(detail.getWindow().getDecorView(), R.id.Ctitle));
	}

	@Test
	public void aMessageNeedsSubjectAndContent() {
		registerFirstChild();
		// With nothing sent yet, the list shows an alert whose OK leads to the writing screen.
		NotifyCommunication sent = start(new Intent(app, NotifyCommunication.class));
		AlertDialog none = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("No communication available.", shadowOf(none).getMessage().toString());
		none.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		CommunicatetoSchool write = start(shadowOf(sent).getNextStartedActivity());

		// Sending with no subject gives the "No subject" alert. A subject with an empty message
		// gives "No content", and nothing is stored in either case.
		write.findViewById(R.id.bsend).performClick();
		assertEquals("No subject", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		((Spinner) write.findViewById(R.id.title)).setSelection(2);
		idle();
		write.findViewById(R.id.bsend).performClick();
		assertEquals("No content", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(0, count("SELECT COUNT(*) FROM SchoolCommunication"));
	}

	@Test
	public void profileShowsTheChildAndSyncBringsBackTheServersDetails() {
		registerFirstChild();
		// The local name and class are changed first, so the profile shows them and the sync's
		// effect is visible.
		db().execSQL("UPDATE student SET Name='Old name', Class='4' WHERE Prn=?", new Object[] { PRN });
		profile p = start(new Intent(app, profile.class));
		View v = p.getWindow().getDecorView();
		assertEquals("Old name", text(v, R.id.textname));
		assertEquals("Class - 4 (A)", text(v, R.id.textclass));
		assertTrue(((android.widget.ImageView) p.findViewById(R.id.imageView1)).getDrawable() instanceof RoundImage);

		// Sync overwrites the stored name and class with the server's values and returns to the
		// children's list.
		shadowOf(p).clickMenuItem(R.id.syncdata);
		idle();
		assertEquals(1, count("SELECT COUNT(*) FROM student WHERE Prn=? AND Name='Asha Patil' AND Class='5'", PRN));
		assertEquals(Studentselect.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
	}
}
