/*
 * Polls a web service for new notices for each student stored locally, saves them to SQLite and
 * posts a system notification when new rows arrive. onHandleIntent opens the database into a
 * shared field, then runs MyTask's loop, which calls updateJSONdata for each student again and
 * again while the server reports success. updateJSONdata reads the highest saved update Id and
 * posts it with the school code and mobile number. It inserts each returned row into
 * student_updates, and rows of event types into CalendarEvents as well. Results travel back
 * through fields: success drives the loop, previous_id and update_id decide whether
 * sendNotification fires, and Prn and Ntype become notification extras.
 */
package com.example.myschool;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundService extends IntentService {
	JSONParser jsonParser = new JSONParser();
	/**
	 * Last "success" flag read from the server; 1 makes doInBackground ask again for the same
	 * student, any other value or an exception ends that student's rounds.
	 */
	int success;
	SQLiteDatabase sdb;
	DatabaseHelper sob;
	String Prn,Ntype;
	private String lastupdate_id,institute_code,mobile_no,etime,edate,etime1,edate1,EventMonth;
	/**
	 * Id the current request started from, so update_id > previous_id means at least one new row
	 * was saved in this round.
	 */
	private int previous_id;
	private JSONArray Updates = null;
	/**
	 * Id of the last row saved in the latest round; doInBackground resets it to 0 after notifying
	 * so a later empty round does not notify again.
	 */
	private int update_id=0;
	private static final String TAG_UPDATES = "updates";

	public BackgroundService()
	{
		super(BackgroundService.class.getName());
		// With redelivery on, an intent whose handling was cut short by the process being killed
		// is delivered again after restart.
		setIntentRedelivery(true);
	}

	private static final String UPDATES_URL="https://schoolnotes.example/services/NewSendupdates.php";
	private static final String TAG_SUCCESS="success";
	private static final String TAG_ID="Id";
	private static final String TAG_PRN="SPrn";
	private static final String TAG_NOTIFICATION_TITLE="notification_title";
	private static final String TAG_NOTIFICATION_TYPE="N_Type";
	private static final String TAG_N_SUBJECTHEAD="N_subjecthead";
	private static final String TAG_DESCRIPTION="N_description";
	private static final String TAG_LOCATION="N_location";
	private static final String TAG_DATE="N_date";
	private static final String TAG_EVENTSTIME="E_stime";
	private static final String TAG_EVENTETIME="E_etime";
	private static final String TAG_STATUS="N_status";
	private static final String TAG_CREATEDAT="N_createdat";
	private static final String TAG_MESSAGE="message";


	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i("BackgroundSevice","BackgroundSevice");
		// sdb must be set before MyTask runs, because both doInBackground and updateJSONdata query
		// it directly.
		sob= new DatabaseHelper(this, "StudentDB", null, 1);
		sdb=sob.getWritableDatabase();
		// The queries and requests run here on the service's worker thread, so the service stays
		// until that work finishes.
		new MyTask().doInBackground();
	}


private void sendNotification(Context context) {
	Log.i("sendNotification","sendNotification");

	Date now = new Date();
	// The same truncated timestamp serves as the PendingIntent request code, the unique intent
	// action and the notification id, so each notification gets its own PendingIntent and does not
	// replace an earlier one.
	int requestID = (int) System.currentTimeMillis();
	Intent notificationIntent = new Intent(context, Studentselect.class);
	notificationIntent.putExtra("Sprn",Prn);
	// NId and Ntype come from the last row of the batch just saved, so one notification stands for
	// the whole batch.
	notificationIntent.putExtra("NId",update_id);
	notificationIntent.putExtra("Ntype",Ntype);
	Log.i("Notificationtype",Ntype);
	notificationIntent.putExtra("NotificationCode",111);
	notificationIntent.setAction("ndata"+requestID);

	PendingIntent contentIntent = PendingIntent.getActivity(
			context, requestID, notificationIntent, 0);

	NotificationManager notificationMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	Notification myNotification= new NotificationCompat.Builder(context)

	.setContentTitle("Notification from SchoolNotes.")
	.setContentText("SchoolNotes")
	.setTicker("SchoolNotes")
	.setWhen(System.currentTimeMillis())
	.setContentIntent(contentIntent)
	.setSound(Uri.parse("android.resource://com.example.myschool/" + R.raw.notificationsound))
	.setAutoCancel(true)
	.setSmallIcon(R.drawable.classmetlogo2)
	.build();
	notificationMgr.notify(requestID, myNotification);
}

private class MyTask extends AsyncTask<String, Void, Boolean> {

	@Override
	protected Boolean doInBackground(String... strings) {

		Cursor cprn= sdb.rawQuery("SELECT Prn FROM student", null);

		if(cprn!=null&&cprn.getCount()>0)
		{
			cprn.moveToFirst();
			do {

				Prn=cprn.getString(cprn.getColumnIndex("Prn"));
				Log.i("BackgroundSevice",Prn);
				// Each round re-reads the highest saved Id inside updateJSONdata, so the next
				// request asks only for rows after those just stored.
				do {
					updateJSONdata(Prn);
					Log.i("previous_id",String.valueOf(previous_id));
					Log.i("update_id",String.valueOf(update_id));
					if(update_id>previous_id)
					{
						sendNotification(getBaseContext());
						update_id=0;
					}
				} while(success==1);

			} while (cprn.moveToNext());
		}
		cprn.close();
		return null;
	}
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}

}

public void updateJSONdata(String Prn) {

	// Takes only the newest saved update for this student, together with the student's school code
	// and mobile number.
	Cursor c= sdb.rawQuery("SELECT student_updates.Id,student_updates.Prn,student.SchoolCode,student.Mobileno FROM student_updates INNER JOIN student ON student_updates.Prn = student.Prn WHERE student_updates.Prn = ? ORDER BY student_updates.Id DESC LIMIT 1", new String[]{String.valueOf(Prn)});
	JSONParser jParser = new JSONParser();
	List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

	// A student with no saved updates yet falls back to the student row and starts from Id "1".
	if(c.getCount()==0)
	{
		Cursor firstc = sdb.rawQuery("SELECT Prn,SchoolCode,Mobileno FROM student WHERE Prn=?", new String[]{String.valueOf(Prn)});
		if(firstc!=null) {
			firstc.moveToFirst();
			do
			{
				institute_code = firstc.getString(firstc.getColumnIndex("SchoolCode"));
				mobile_no = firstc.getString(firstc.getColumnIndex("Mobileno"));
				lastupdate_id="1";

			}while(firstc.moveToNext());
			firstc.close();
		}

	}

	if (c != null && c.getCount() == 1) {
		c.moveToFirst();
		do {
			lastupdate_id = c.getString(c.getColumnIndex("Id"));
			institute_code = c.getString(c.getColumnIndex("SchoolCode"));
			mobile_no = c.getString(c.getColumnIndex("Mobileno"));
		} while (c.moveToNext());

	}
	c.close();

	// lastupdate_id always comes from an Id column or the literal "1", and parseInt throws if that
	// text is not a whole number.
	previous_id=Integer.parseInt(lastupdate_id); //latest id from previous table.
	nameValuePair.add(new BasicNameValuePair("SPrn", Prn));
	nameValuePair.add(new BasicNameValuePair("LastUpdateId", lastupdate_id));
	nameValuePair.add(new BasicNameValuePair("InstituteCode", institute_code));
	nameValuePair.add(new BasicNameValuePair("MobileNo", mobile_no));


	try {
		JSONObject json = jParser.makeHttpRequest(UPDATES_URL, "POST", nameValuePair);
		success = json.getInt(TAG_SUCCESS);

		if (success == 1) {
			Updates = json.getJSONArray(TAG_UPDATES);

			for (int i = 0; i < Updates.length(); i++) {
				JSONObject jc = Updates.getJSONObject(i);
				int updateid = jc.getInt(TAG_ID);
				String sprn = jc.getString(TAG_PRN);
				String ntitle = jc.getString(TAG_NOTIFICATION_TITLE);
				Ntype=jc.getString(TAG_NOTIFICATION_TYPE);
				String nsubjecthead=jc.getString(TAG_N_SUBJECTHEAD);
				String ndescription=jc.getString(TAG_DESCRIPTION);
				String nlocation=jc.getString(TAG_LOCATION);
				String ndate= jc.getString(TAG_DATE);
				String estime=jc.getString(TAG_EVENTSTIME);
				String eetime=jc.getString(TAG_EVENTETIME);
				String nstatus=jc.getString(TAG_STATUS);
				String ncreatedat=jc.getString(TAG_CREATEDAT);

				Log.i("JSON updateid", String.valueOf(updateid));
				Log.i("JSON Ntitle", String.valueOf(ntitle));
				Log.i("JSON Ncreatedat",String.valueOf(ncreatedat));

				//Do for Date and Time of Notification Creation
				// Date TIME Conversions
				String ndate2=ncreatedat.substring(0,10);
				String ntime=ncreatedat.substring(11,19);
				String[] date=ndate2.split("-");
				// Reverses the date parts into dd-MM-yyyy order.
				ndate2=date[2]+"-"+date[1]+"-"+date[0];
				DateFormat f1 = new SimpleDateFormat(
						"kk:mm");
				try {
					// parse reads only as far as the pattern needs, so "14:05:30" yields 14:05 and
					// formats as "2:05PM"; if parsing fails, ntime keeps the raw "HH:mm:ss" text.
					Date d2 = f1.parse(ntime);
					DateFormat f2 = new SimpleDateFormat(
							"h:mma");
					ntime = f2.format(d2).toUpperCase();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (java.text.ParseException e) {
					e.printStackTrace();
				}

				ncreatedat=ndate2 + " "+ntime;

				Log.i("Updated Ncreatedat",String.valueOf(ncreatedat));
				int Ncolorcode;
				// For Notification Color Code
				String temp=ntitle.replace(" ","");
				try
				{
					char first=temp.charAt(0);
					char second=temp.charAt(1);
					char third=temp.charAt(2);
					Random rnd = new Random();
					Ncolorcode = Color.argb(255, rnd.nextInt(125)+ first, rnd.nextInt(100)+second, rnd.nextInt(100)+third);
				}
				catch (Exception e)
				{
					// A title shorter than three characters makes charAt throw, so the colour is
					// picked from the random parts alone.
					e.printStackTrace();
					Random rnd = new Random();
					Ncolorcode= Color.argb(255, rnd.nextInt(125), rnd.nextInt(100), rnd.nextInt(100));
					Log.i("Ncolorcode", String.valueOf(Ncolorcode));
				}

				// Only the start date and time are cleared for each row, so a row that is not an
				// event stores them as the text "null" in student_updates.
				edate=null;
				etime=null;
				if (Ntype.equals("EE") || Ntype.equals("GE") || Ntype.equals("HE")) {

					if(estime!=null) {
						Log.i("JSON Etime", String.valueOf(estime));
						//For EventDate and time division

						//Event Date and time division
						edate = estime.substring(0,10);
						etime = estime.substring(11,18);
						String[]Adate = edate.split("/");
						String ds[]=etime.split(":");
						String ds1[]=ds[1].split(" ");
						edate = Adate[0]+"-"+Adate[1]+"-"+Adate[2];
						DateFormat f4 = new SimpleDateFormat(
								"kk:mm");
						try {
							Date d3 = f4.parse(etime);
							DateFormat f5 = new SimpleDateFormat(
									"h:mma");
							etime = f5.format(d3).toUpperCase();


						} catch (ParseException e) {
							e.printStackTrace();
						} catch (java.text.ParseException e) {
							e.printStackTrace();
						}

						Log.i("Updated edate", String.valueOf(edate));
						Log.i("Updated etime", String.valueOf(etime));
						// The middle date part is the month number, so "04" becomes 4 and getMonth
						// gives the fourth month's name; EventMonth is that name followed by the
						// year part.
						int monthint = Integer.parseInt(Adate[1]);
						String eventmonthname = getMonth(monthint);
						EventMonth = eventmonthname + " " + Adate[2];
					}

					if(eetime!=null) {
						Log.i("JSON Eetime", String.valueOf(eetime));
						//For endEventDate and time division

						//End Event Date and time division
						edate1 = eetime.substring(0,10);
						etime1 = eetime.substring(11,18);
						String[]Adate2 = edate1.split("/");
						String ds[]=etime1.split(":");
						String ds1[]=ds[1].split(" ");
						edate1 = Adate2[0]+"-"+Adate2[1]+"-"+Adate2[2];
						DateFormat f4 = new SimpleDateFormat(
								"kk:mm");
						try {
							Date d3 = f4.parse(etime1);
							DateFormat f5 = new SimpleDateFormat(
									"h:mma");
							etime1 = f5.format(d3).toUpperCase();
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (java.text.ParseException e) {
							e.printStackTrace();
						}
						Log.i("Updated eedate", String.valueOf(edate1));
						Log.i("Updated eetime", String.valueOf(etime1));
					}
					// Event rows are written to CalendarEvents before the general insert below,
					// and both use the server Id.
					sdb.execSQL("INSERT INTO CalendarEvents (EventId,SPrn,EventType,EventName,Location,StartDate,EventTime,EndDate,EventEndTime,Description,EventMonth,createdat) VALUES(?,?,?,?,?,?,?,?,?,?,?,?);", new Object[]{String.valueOf(updateid), String.valueOf(sprn), String.valueOf(Ntype), String.valueOf(ntitle), String.valueOf(nlocation), String.valueOf(edate), String.valueOf(etime), String.valueOf(edate1), String.valueOf(etime1), String.valueOf(ndescription), String.valueOf(EventMonth), String.valueOf(ncreatedat)});
					Log.i("Calendar Db", String.valueOf(updateid));
				}
				sdb.execSQL("INSERT INTO student_updates (Id,Prn,Title_Notification,Subjecthead,Description,NType,EventLocation,EventDate,EventTime,Status,NColor,createdat)VALUES(?,?,?,?,?,?,?,?,?,?,?,?);", new Object[]{String.valueOf(updateid), String.valueOf(sprn), String.valueOf(ntitle), String.valueOf(nsubjecthead), String.valueOf(ndescription), String.valueOf(Ntype), String.valueOf(nlocation), String.valueOf(edate), String.valueOf(etime), String.valueOf(nstatus), String.valueOf(Ncolorcode), String.valueOf(ncreatedat)});
				Log.i("DB saved", String.valueOf(updateid));
				// update_id ends as the Id of the batch's last row, which doInBackground compares
				// with previous_id.
				update_id=updateid;
			}
		}
	}catch (JSONException e) {
		// A failed request or row ends this student's rounds.
		success=0;
		e.printStackTrace();
	}
	catch (Exception e) {
		success=0;
		e.printStackTrace();
	}
}

	public String getMonth(int month) {
		// Months are 1-based here, so 1 maps to index 0; 0 or a negative value throws
		// ArrayIndexOutOfBoundsException.
		return new DateFormatSymbols().getMonths()[month - 1];
	}

	}
