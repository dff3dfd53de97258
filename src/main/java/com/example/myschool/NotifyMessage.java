/*
 * Shows the logged-in student's updates whose NType is CA, SA, GA or ST as an expandable list,
 * read from the local SQLite database. onCreate reads the PRN from shared preferences, opens the
 * database, shows the student's photo, and then fills parallel lists with setGroupParents and
 * setChildData before building the adapter. Both methods walk the same query from the last row
 * back to the first, so Id, parentItems and childItems share one index per row. Expanding a group
 * closes the floating menu, collapses the group expanded before it and flips that row's ReadUnread
 * flag from "A" to "B". The floating button toggles four more buttons that open other screens, and
 * the options menu can mark every such update read and then reopen this screen.
 */
package com.example.myschool;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ParseException;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NotifyMessage extends Activity implements View.OnClickListener{
	/**
	 * Opened in onCreate and closed in onDestroy; every query and update in this class goes
	 * through this handle.
	 */
	SQLiteDatabase sdb;
	private SharedPreference sharedPreference;
	private String snamepref, sprnpref;
	/**
	 * Added as the last line of every child string that setChildData builds.
	 */
	private String Ntype="Message";
	private ArrayList<String> parentItems = new ArrayList<String>();
	private ArrayList<Object> childItems = new ArrayList<Object>();
	/**
	 * Row ids stored in the same order as parentItems, so a group position picks out the matching
	 * database row when it is marked read.
	 */
	private ArrayList<Integer> Id = new ArrayList<Integer>();
	ExpandableListView expandableList;
	private Animation fab_open, fab_close, rotate_forward, rotate_backward;
	private Button fab,fab1,fab2,fab3,fab4,spareButton1,spareButton2,spareButton3,spareButton4;
	/**
	 * Shared by the expand and collapse listeners and by FABanimation, which all decide from it
	 * whether the menu must be closed.
	 */
	private Boolean isFabOpen = false;
	RelativeLayout refab;
	Activity context=this;
	RoundImage roundedImage;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifyeuser);
		
		ActionBar bar = getActionBar();  
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E98B39")));
		
		//GET PRN OF CURRENTLY LOGGED IN STUDENT
		sharedPreference = new SharedPreference();
		// This PRN is the bind argument of every query and update below, so each one is limited to
		// the current student.
		sprnpref = sharedPreference.getPrnValue(context);
		//TO OPEN/CREATE THE DATABASE
		DatabaseHelper ob=new DatabaseHelper(this, "StudentDB", null, 1);
		sdb = ob.getWritableDatabase();
		
		//FLOATING BUTTON
		fab = (Button)  findViewById(R.id.fbtn);
		fab1 = (Button) findViewById(R.id.fbtn1);
		fab2 = (Button) findViewById(R.id.fbtn2);
		fab3 = (Button) findViewById(R.id.fbtn3);
		fab4 = (Button) findViewById(R.id.fbtn4);
		fab.setOnClickListener(this);
		fab1.setOnClickListener(this);
		fab2.setOnClickListener(this);
		fab3.setOnClickListener(this);
		fab4.setOnClickListener(this);
		fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
		fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
		rotate_forward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
		rotate_backward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);
		refab = (RelativeLayout) findViewById(R.id.Refb);
		
		//COLOR THE LAYOUT BACKGROUND
		RelativeLayout allnotice = (RelativeLayout) findViewById(R.id.Re);
		allnotice.setBackgroundResource(R.color.messagecolor);
		
		//STUDENT PHOTO
		ImageView studentimage = (ImageView) findViewById(R.id.studentimage);

		//DISPLAY IMAGE
		String qryrslt="SELECT * FROM student WHERE Prn=?";
		// Reads the Image blob from the first row for this PRN and decodes it into a bitmap that
		// RoundImage wraps for the ImageView.
		Cursor simage=sdb.rawQuery(qryrslt, new String[]{sprnpref});
		if(simage!=null)
		{
			simage.moveToFirst();
			byte[] byteImage=simage.getBlob(simage.getColumnIndex("Image"));
			Bitmap bmimage=BitmapFactory.decodeByteArray(byteImage, 0, byteImage.length);
			roundedImage=new RoundImage(bmimage);
			studentimage.setImageDrawable(roundedImage);
		}
		simage.close();
		
		TextView NotificationType = (TextView) findViewById(R.id.NotificationType);
		NotificationType.setText("NOTICE/CIRCULAR");

		expandableList = (ExpandableListView) findViewById(R.id.notifyexlistView);
		expandableList.setDividerHeight(2);
		expandableList.setGroupIndicator(null);
		expandableList.setClickable(true);
		
		// Both lists must be filled before the adapter is created. They are built in the same
		// reverse order, so child list i belongs to group i.
		setGroupParents();
		setChildData();
		
		MyExpandableAdapter adapter = new MyExpandableAdapter(parentItems,childItems);
		
		adapter.setInflater(
				(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE), this);
		expandableList.setAdapter(adapter);
		expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){
			// -1 means that no group has been expanded yet, so the first expansion has nothing to
			// collapse.
			private int lastExpandedPosition = -1;
			@Override
			public void onGroupExpand(int groupPosition) {
				// Closes the open floating menu with the same steps as the closing branch of
				// FABanimation.
				if (isFabOpen) {
					refab.setBackgroundColor(Color.TRANSPARENT);
					fab.setTextColor(getApplication().getResources().getColor(R.color.attendancecolor));
					fab.startAnimation(rotate_backward);
					fab1.startAnimation(fab_close);
					fab2.startAnimation(fab_close);
					fab3.startAnimation(fab_close);
					fab4.startAnimation(fab_close);
					fab1.setClickable(false);
					fab2.setClickable(false);
					fab3.setClickable(false);
					fab4.setClickable(false);
					isFabOpen = false;
				}
				// Keeps at most one group open: expanding group 3 while group 1 is open collapses
				// group 1 first, which also runs the collapse listener.
				if ((lastExpandedPosition != -1)
						&& (groupPosition != lastExpandedPosition)) {
					expandableList.collapseGroup(lastExpandedPosition);
				}
				lastExpandedPosition = groupPosition;

				//MARK THE EXPANDED UPDATE AS READ
				Integer Row_Id= Id.get(groupPosition);
				Log.i("Row_Id", String.valueOf(Row_Id));

				Cursor c=sdb.rawQuery("SELECT * FROM student_updates WHERE Id=?"
						+ "  AND Prn=?", new String[]{String.valueOf(Row_Id), sprnpref});
				if(c!=null)
				{
					c.moveToFirst();
					String value=null;
					// After this loop, value holds the ReadUnread flag of the last row that
					// matched the id and PRN.
					do
					{
						value=c.getString(c.getColumnIndex("ReadUnread"));
					}while(c.moveToNext());
					// Only rows still flagged "A" are rewritten to "B"; a row that is already "B"
					// gets no update.
					if(value.equals("A")){
					ContentValues values = new ContentValues();
					values.put("ReadUnread", "B");

					sdb.update("student_updates", values, "Id=?"
							+ " AND Prn=?", new String[]{String.valueOf(Row_Id), sprnpref});
					}
				}
				c.close();
			}
		});
		expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener(){
			@Override
			public void onGroupCollapse(int groupPosition) {
				if (isFabOpen) {
					refab.setBackgroundColor(Color.TRANSPARENT);
					fab.setTextColor(getApplication().getResources().getColor(R.color.attendancecolor));
					fab.startAnimation(rotate_backward);
					fab1.startAnimation(fab_close);
					fab2.startAnimation(fab_close);
					fab3.startAnimation(fab_close);
					fab4.startAnimation(fab_close);
					fab1.setClickable(false);
					fab2.setClickable(false);
					fab3.setClickable(false);
					fab4.setClickable(false);
					isFabOpen = false;
				}
			}
		});	
	}
	public void setGroupParents() {
		// Uses the same NType filter as setChildData and the mark-all-read update, so the three
		// stay aligned.
		String qryrslt="SELECT * FROM student_updates WHERE (NType='CA'" +
				" OR NType='SA' OR NType='GA' OR NType='ST') AND Prn=?";
		Cursor c=sdb.rawQuery(qryrslt, new String[]{sprnpref});
		Log.i("cm count",String.valueOf(c.getCount()));
		// When there are no rows, a dialog is shown instead, and its OK button leads back to
		// Notifications.
		if(c.getCount()==0)
		{
			showMessage("Messages", "No Updates.");
		}
		if(c!=null && c.getCount()>0)
		{
			// Walks the cursor backwards from the last row, so the list shows rows in the reverse
			// of the query's order.
			c.moveToLast();
			while(true)
			{
				Integer rid=c.getInt(c.getColumnIndex("Id"));
				Id.add(rid);
				String nTitle=c.getString(c.getColumnIndex("Title_Notification"));
				String readunread=c.getString(c.getColumnIndex("ReadUnread"));
				String Type=c.getString(c.getColumnIndex("NType"));
				String gnTitle;
				String relativetime = null;
				long now = System.currentTimeMillis();

				try {
					String dateString=c.getString(c.getColumnIndex("createdat"));
					Log.i("dateString", dateString);

					// Expects day-month-year with the 12-hour time that updateJSONdata stores, parsed with the
					// English locale.
					SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mmaa", Locale.ENGLISH);

					// The pattern expects day-month-year, then a 12-hour time with no space before
					// the AM/PM marker.
					Date limitdate = sdf.parse(dateString);

					// DateUtils compares the stored time with now at second granularity and gives
					// phrases such as "2 hours ago".
					relativetime = String.valueOf(DateUtils.getRelativeTimeSpanString(limitdate.getTime(),now, DateUtils.SECOND_IN_MILLIS)); 
					Log.d("Time in 1 day", relativetime);
					
					// Falls back to the raw stored date text when no relative text was produced.
					if(relativetime==null||relativetime.length()==0||relativetime=="null")
						relativetime=dateString;
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (java.text.ParseException e) {
					e.printStackTrace();
				}

				// Titles longer than 40 characters are cut down to their first 40; for example, a
				// 55-character title keeps characters 0 to 39.
				if(nTitle.length()>40)
				{
					gnTitle=nTitle.substring(0, 40);
				}
				else
				{
					gnTitle=nTitle;
				}
				// Packs five newline-separated fields in a fixed order: the title with a leading
				// space, the read flag, the relative time, the literal word Notice and the NType.
				parentItems.add(" "+gnTitle+"\n"+readunread+"\n"+relativetime+"\nNotice"+"\n"+Type);
				Log.i("parentItems size", String.valueOf(parentItems.size()));
				
				// moveToPrevious returns false once it moves past the first row, which ends the
				// loop.
				if(c.moveToPrevious()==false)
					break;
			}
			c.close();
		}
	}


	/**
	 * Builds one single-entry child list per row, walking the rows in the same backward order as
	 * setGroupParents, so childItems.get(i) belongs to parentItems.get(i).
	 */
	public void setChildData() {
		String qryrslt="SELECT * FROM student_updates WHERE (NType='CA'" +
				" OR NType='SA' OR NType='GA' OR NType='ST') AND Prn=?";
		Cursor c=sdb.rawQuery(qryrslt, new String[]{sprnpref});
		Log.i("cm count",String.valueOf(c.getCount()));
		if(c!=null && c.getCount()>0)
		{
			c.moveToLast();
			while(true)
			{
				String nTitle=c.getString(c.getColumnIndex("Title_Notification"));
				String nmessage=c.getString(c.getColumnIndex("Description"));
				String relativetime = null;
				long now = System.currentTimeMillis();
				// Declared outside the try, so the raw date text read from the row still goes into
				// the child string even if parsing it fails.
				String dateString = null;

				try {
					dateString=c.getString(c.getColumnIndex("createdat"));
					Log.i("dateString", dateString);

					SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mmaa", Locale.ENGLISH);

					Date limitdate = sdf.parse(dateString);

					relativetime = String.valueOf(DateUtils.getRelativeTimeSpanString(limitdate.getTime(),now, DateUtils.SECOND_IN_MILLIS)); 
					Log.d("Time in 1 day", relativetime);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (java.text.ParseException e) {
					e.printStackTrace();
				}

					ArrayList<String> child = new ArrayList<String>();
					// Four newline-separated fields: the full untruncated title, the raw date
					// text, the description and Ntype.
					child.add(nTitle+"\n"+dateString+"\n"+nmessage+"\n"+Ntype);
					childItems.add(child);
					if(c.moveToPrevious()==false)
						break;
			}
			c.close();
		}
	}
	/**
	 * Builds a cancelable dialog whose OK button dismisses it and then opens Notifications; it is
	 * used when there are no updates to show.
	 */
	public void showMessage(String title, String message)
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setIcon(R.drawable.noticeexp);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(context, Notifications.class);				              
				startActivity(intent);
			}
		});
		builder.show();
	}
	
	@Override
	protected void onDestroy() {
		// Closes the shared database handle when the activity is destroyed, so no code may use sdb
		// after this point.
		sdb.close();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Starts Notifications without calling super, so the default back handling does not run.
		Intent intent = new Intent(this, Notifications.class);				              
		startActivity(intent);
	}
	//See the implemented onClick() method for behavior when each button is clicked:
	@Override
	public void onClick(View v) {
		// The checks are independent ifs, and a view can match only one of them.
		if (v == fab)
			FABanimation();
		if(v == fab1)
		{
			Intent i = new Intent(this, NotifyHomework.class);
			startActivity(i);
		}
		if(v == fab2)
		{
			Intent i = new Intent(this, NotifyMessage.class);
			startActivity(i);
		}
		if(v == fab3)
		{
			Intent ischoolbag = new Intent(this, NotifyAttendance.class);
			// Passes the schoolbag page address with the student's PRN as a query parameter,
			// together with a Code extra that names the page.
			ischoolbag.putExtra("weblink", "http://schoolportal.example/androidbag.asp?PRN="+sprnpref);
			ischoolbag.putExtra("Code", "Schoolbag");
			startActivity(ischoolbag);
		}
		if(v == fab4)
		{
			Intent i = new Intent(this, Studentselect.class);
			startActivity(i);
		}
	}
	/**
	 * Toggles the menu. Closing makes the background transparent, plays the close animations and
	 * makes the four buttons unclickable; opening sets the highlight background, plays the open
	 * animations and makes them clickable again.
	 */
	public void FABanimation(){
		if (isFabOpen) {
			refab.setBackgroundColor(Color.TRANSPARENT);
			fab.setTextColor(getApplication().getResources().getColor(R.color.attendancecolor));
			fab.startAnimation(rotate_backward);
			fab1.startAnimation(fab_close);
			fab2.startAnimation(fab_close);
			fab3.startAnimation(fab_close);
			fab4.startAnimation(fab_close);
			fab1.setClickable(false);
			fab2.setClickable(false);
			fab3.setClickable(false);
			fab4.setClickable(false);
			isFabOpen = false;
		} else {
			refab.setBackgroundResource(R.drawable.flotingbk);
			fab.setTextColor(getApplication().getResources().getColor(R.color.RedColor));
			fab.startAnimation(rotate_forward);
			fab1.startAnimation(fab_open);
			fab2.startAnimation(fab_open);
			fab3.startAnimation(fab_open);
			fab4.startAnimation(fab_open);
			// Clickability is set explicitly here, since the menu uses the clickable flags rather
			// than the animations to control whether the four buttons respond to taps.
			fab1.setClickable(true);
			fab2.setClickable(true);
			fab3.setClickable(true);
			fab4.setClickable(true);
			isFabOpen = true;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		this.getMenuInflater().inflate(R.menu.notifylistactionbar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		// Each case opens another screen, and the method returns true whichever item was chosen.
		switch(item.getItemId())
		{

		case android.R.id.home:
			Intent Ei = new Intent(this, Notifications.class);
			startActivity(Ei);
			break;
		case R.id.profile:
			Intent i = new Intent(this, profile.class);
			startActivity(i);
			break;
		case R.id.helpdesk:
			Intent icontact = new Intent(this, Contact.class);
			startActivity(icontact);
			break;
		case R.id.about:
			Intent iabout = new Intent(this, About.class);
			startActivity(iabout);
			break;
		case R.id.markallread:
			ContentValues values1 = new ContentValues();
			values1.put("ReadUnread", "B");
			// Marks every matching update for this student read in one statement, then starts this
			// activity again so the list is rebuilt with the new flags.
			sdb.update("student_updates", values1, "(NType='CA' OR NType='SA' OR NType='GA' OR NType='ST')"
					+ " AND Prn=?", new String[]{sprnpref});
			Intent iunseen = new Intent(this, NotifyMessage.class);
			startActivity(iunseen);
			break;
		}
		return true;
	}
}
